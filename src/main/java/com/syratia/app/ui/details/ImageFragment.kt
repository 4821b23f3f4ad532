/*
 * Shows one image on a pager page. newInstance stores the URL under the "url" argument key. When
 * the view is set up, Glide reads that key and loads the image center-cropped into the root view,
 * so the layout's root must be an ImageView.
 */
package com.syratia.app.ui.details

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.syratia.app.R
import com.syratia.app.ui.base.BaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ImageFragment : BaseFragment() {
    override fun getRootViewLayoutId(): Int = R.layout.item_goods_details_pager_item

    override fun parseArguments(extras: Bundle?) {
    }

    companion object {
        /**
         * Keeping the URL in the arguments Bundle lets a fragment that the system recreates read
         * it again.
         */
        fun newInstance(url: String): ImageFragment {
            val fragment = ImageFragment()
            val args = Bundle()
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Glide.with(this) ties the request to the fragment's lifecycle, so the load pauses or is
        // cleared along with the fragment.
        Glide.with(this).asBitmap()
                .apply(RequestOptions.centerCropTransform())
                .load(arguments.getString("url"))
                .into(view as ImageView)
    }


    override fun initializedData() {
    }

    override fun onClick(view: View?) {

    }
}
