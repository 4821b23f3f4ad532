/*
 * Binds one URL string by having Glide load it as a bitmap, center-cropped with a cross-fade, into
 * the row view. The view must be an ImageView, as GoodsDetailsListAdapter creates.
 */
package com.syratia.app.ui.details

import android.view.View
import android.widget.ImageView

import com.syratia.app.ui.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions

class GoodsDetailsListViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {

    override fun initView(itemView: View) {
    }

    override fun bindData(t: String?, position: Int) {
        println("loadImageView")
        // A null URL starts no load and leaves the view untouched.
        if (t == null) return
        // The cast throws if itemView is not an ImageView.
        Glide.with(itemView.context).asBitmap()
                .apply(RequestOptions.centerCropTransform())
                .transition(BitmapTransitionOptions().crossFade())
                .load(t)
                .into(itemView as ImageView)
    }

}
