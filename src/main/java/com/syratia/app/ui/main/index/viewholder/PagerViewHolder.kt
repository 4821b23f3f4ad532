/*
 * Shows one pager page as a full-size image loaded from a URL string. initView stretches the page
 * to fill its parent, and bindData loads the string into the view through Glide.
 */
package com.syratia.app.ui.main.index.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.syratia.app.ui.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions

class PagerViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {
    override fun initView(itemView: View) {
        // MATCH_PARENT in both directions makes the image fill the whole pager page.
        itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun bindData(t: String?, position: Int) {
        // The item view must be an ImageView, or the cast throws. The image is centre-cropped and
        // cross-faded in.
        Glide.with(itemView.context)
                .asBitmap()
                .apply(RequestOptions.centerCropTransform())
                .transition(BitmapTransitionOptions().crossFade())
                .load(t)
                .into(itemView as ImageView)
    }
}
