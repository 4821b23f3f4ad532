/*
 * Binds ModuleEntity items to divider rows inflated from item_index_divider. Even though each row
 * is a divider, it forwards clicks to the base adapter's item click listener with its view,
 * adapter position and entity.
 */
package com.syratia.app.ui.main.index.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.ModuleEntity
import com.syratia.app.ui.base.BaseVlayoutListAdapter
import com.syratia.app.ui.main.index.viewholder.IndexDividerViewHolder

/**
 * @Title: IndexDividerAdapter
 * @Package com.syratia.app.ui.main.index.adapter
 * @Description: 首页分割栏
 */


class IndexDividerAdapter(helper: LayoutHelper, viewType: Int) :
        BaseVlayoutListAdapter<ModuleEntity, IndexDividerViewHolder>(helper, viewType = viewType) {


    override fun convert(holder: IndexDividerViewHolder, item: ModuleEntity?) {
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing happens when no listener is set. The position comes from the holder at
                // click time, and !! turns a null entity into a NullPointerException.
                mItemClickListener?.onItemClick(holder.itemView, holder.adapterPosition, item!!)
            }

        })
        holder.bindData(item, holder.adapterPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexDividerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_index_divider, parent, false)

        return IndexDividerViewHolder(view)
    }
}
