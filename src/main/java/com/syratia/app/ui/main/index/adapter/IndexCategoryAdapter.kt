/*
 * Binds Category items to holders inflated from item_index_category and makes each row clickable.
 * A click reports the row view, its adapter position and the Category to the base adapter's item
 * click listener.
 */
package com.syratia.app.ui.main.index.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.Category
import com.syratia.app.ui.base.BaseVlayoutListAdapter
import com.syratia.app.ui.main.index.viewholder.IndexCategoryViewHolder

/**
 * @Title: IndexCategoryAdapter
 * @Package com.syratia.app.ui.main.index.adapter
 * @Description: 首页控件分类
 */

class IndexCategoryAdapter(layoutHelper: LayoutHelper, viewType: Int) :
        BaseVlayoutListAdapter<Category, IndexCategoryViewHolder>(layoutHelper, viewType = viewType) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexCategoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_index_category, parent, false)

        return IndexCategoryViewHolder(view)
    }

    override fun convert(holder: IndexCategoryViewHolder, item: Category?) {
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is read when the click happens. If no listener is set, the click
                // does nothing, and a null item raises a NullPointerException through !!.
                mItemClickListener?.onItemClick(holder.itemView, holder.adapterPosition, item!!)

            }
        })
        holder.bindData(item, holder.adapterPosition)
    }
}
