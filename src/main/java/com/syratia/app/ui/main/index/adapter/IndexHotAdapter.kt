/*
 * Binds ModuleEntity items to hot category rows inflated from item_index_hot_category. On every
 * bind it registers a click listener that reports the row view, adapter position and entity to the
 * base adapter's item click listener.
 */
package com.syratia.app.ui.main.index.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.ModuleEntity
import com.syratia.app.ui.base.BaseVlayoutListAdapter
import com.syratia.app.ui.main.index.viewholder.IndexHotViewHolder

/**
 * @Title: IndexHotAdapter
 * @Package com.syratia.app.ui.main.index.adapter
 * @Description: 首页热门分类
 */

class IndexHotAdapter(layoutHelper: LayoutHelper, viewType: Int) :
        BaseVlayoutListAdapter<ModuleEntity, IndexHotViewHolder>(layoutHelper, viewType = viewType) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexHotViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_index_hot_category, parent, false)
        return IndexHotViewHolder(view)
    }

    override fun convert(holder: IndexHotViewHolder, item: ModuleEntity?) {
        // Each bind replaces the row's previous listener, so a recycled holder reports only the
        // entity bound last.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Skipped when no listener is set; !! fails on a null entity.
                mItemClickListener?.onItemClick(holder.itemView, holder.adapterPosition, item!!)
            }

        })
        holder.bindData(item, holder.adapterPosition)
    }
}
