/*
 * Binds one shareable image item in a list. The check box icon follows the item's checked flag.
 * Glide loads the picture as a cross-faded bitmap: from the network when the url begins with http,
 * and otherwise from a file at that path. initView must run before bindData so that the image view
 * is set.
 */
package com.syratia.app.ui.details

import android.view.View
import android.widget.ImageView

import com.syratia.app.R
import com.syratia.app.data.models.ShareImageItem
import com.syratia.app.ui.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions

import java.io.File

class ShareGoodsViewHolder(itemView: View) : BaseViewHolder<ShareImageItem>(itemView) {
    private lateinit var itemImage: ImageView
    /**
     * Left null when the layout has no check_box view, and bindData then skips the icon through
     * the safe call.
     */
    var checkBox: ImageView? = null

    override fun initView(itemView: View) {
        itemImage = itemView.findViewById(R.id.item_img)
        checkBox = itemView.findViewById(R.id.check_box)
    }

    override fun bindData(t: ShareImageItem?, position: Int) {
        if (t == null) return
        checkBox?.setImageResource(if (t.checked) R.mipmap.ic_checked_selete else R.mipmap.ic_checked_unselete)
        if (t.url.startsWith("http")) {
            Glide.with(itemView.context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions().crossFade())
                    .load(t.url)
                    .into(itemImage)
        } else {
            Glide.with(itemView.context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions().crossFade())
                    .load(File(t.url))
                    .into(itemImage)
        }

    }

}
