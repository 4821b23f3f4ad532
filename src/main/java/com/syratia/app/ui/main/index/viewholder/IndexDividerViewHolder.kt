/*
 * Shows a module's picture as a full-width divider image. The single ImageView is found once in
 * initView. bindData loads pic as a centre-cropped bitmap that cross-fades in.
 */
package com.syratia.app.ui.main.index.viewholder

import android.view.View
import android.widget.ImageView
import com.syratia.app.R
import com.syratia.app.data.models.ModuleEntity
import com.syratia.app.ui.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions

class IndexDividerViewHolder(itemView: View): BaseViewHolder<ModuleEntity>(itemView) {

    private lateinit var recommend_iv: ImageView

    override fun initView(itemView: View) {
        recommend_iv = itemView.findViewById(R.id.recommend_divider_iv)
    }

    override fun bindData(t: ModuleEntity?, position: Int) {
        // A null entity skips the load, so a recycled view keeps its previous image.
        t?.let {
            Glide.with(itemView.context)
                    .asBitmap()
                    .apply(RequestOptions.centerCropTransform())
                    .transition(BitmapTransitionOptions().crossFade())
                    .load(it.pic)
                    .into(recommend_iv)
        }
    }
}
