/*
 * Fills a category cell with the category's picture and name. initView finds the image and text
 * views once. bindData loads pic through Glide as a centre-cropped bitmap with a cross-fade and
 * sets the name.
 */
package com.syratia.app.ui.main.index.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syratia.app.R
import com.syratia.app.data.models.Category
import com.syratia.app.ui.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions

class IndexCategoryViewHolder(viewItem: View) : BaseViewHolder<Category>(viewItem){

    lateinit var categoryImage: ImageView

    lateinit var categoryName: TextView

    override fun initView(itemView: View) {
        categoryImage = itemView.findViewById(R.id.category_iv)
        categoryName = itemView.findViewById(R.id.category_tv)
    }

    override fun bindData(t: Category?, position: Int) {
        // A null category leaves both views untouched, so a recycled cell keeps whatever it showed
        // last.
        t?.let {
            Glide.with(itemView.context)
                    .asBitmap()
                    .apply(RequestOptions.centerCropTransform())
                    .transition(BitmapTransitionOptions().crossFade())
                    .load(it.pic)
                    .into(categoryImage)

            categoryName.text = it.name
        }
    }
}
