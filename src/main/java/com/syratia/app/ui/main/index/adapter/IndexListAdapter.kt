/*
 * Binds GoodsEntity items to rows inflated from item_brand_list. Unlike the other index adapters
 * it passes no view type, so the base adapter's default is used. Each row reports clicks with its
 * view, position and goods entity.
 */
package com.syratia.app.ui.main.index.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.GoodsEntity
import com.syratia.app.ui.base.BaseVlayoutListAdapter
import com.syratia.app.ui.main.index.viewholder.IndexListViewHolder

class IndexListAdapter(helper: LayoutHelper) :
        BaseVlayoutListAdapter<GoodsEntity, IndexListViewHolder>(helper) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_brand_list, parent, false)
        return IndexListViewHolder(view)
    }

    override fun convert(holder: IndexListViewHolder, item: GoodsEntity?) {
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener is optional, and !! makes a null goods entity fail on click.
                mItemClickListener?.onItemClick(holder.itemView, holder.adapterPosition, item!!)

            }
        })
        holder.bindData(item, holder.adapterPosition)
    }
}
