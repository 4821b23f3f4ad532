/*
 * Binds a ModuleEntity to a "hot" module card showing its name, its desctxt description and its
 * picture. initView caches the three views. bindData sets both texts, then has Glide load pic
 * centre-cropped with a cross-fade.
 */
package com.syratia.app.ui.main.index.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syratia.app.R
import com.syratia.app.data.models.ModuleEntity
import com.syratia.app.ui.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions

class IndexHotViewHolder(itemView: View) : BaseViewHolder<ModuleEntity>(itemView) {

    private lateinit var moduleImage: ImageView

    private lateinit var moduleName: TextView

    private lateinit var moduleDes: TextView

    override fun initView(itemView: View) {
        moduleImage = itemView.findViewById(R.id.module_img)
        moduleName = itemView.findViewById(R.id.module_name)
        moduleDes = itemView.findViewById(R.id.module_des)
    }

    override fun bindData(t: ModuleEntity?, position: Int) {
        // Nothing is bound for a null entity, so a reused card keeps its old text and image.
        t?.let {
            moduleName.text = it.name
            moduleDes.text = it.desctxt
            Glide.with(itemView.context)
                    .asBitmap()
                    .apply(RequestOptions.centerCropTransform())
                    .transition(BitmapTransitionOptions().crossFade())
                    .load(it.pic)
                    .into(moduleImage)
        }
    }
}
