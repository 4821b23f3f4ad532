package com.syratia.app.ui.main.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.ui.base.BaseVlayoutListAdapter

class FilterCategoryAdapter (
    helper: LayoutHelper,
) :
    BaseVlayoutListAdapter<String, FilterCategoryListViewHolder>(helper) {

    /**
     * Starts at 0, so the first row shows as selected before any click.
     */
    private var lastSelectPos:Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterCategoryListViewHolder {
        var view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_filter_category_list, parent, false)
        return FilterCategoryListViewHolder(view)
     }

    override fun convert(
        holder: FilterCategoryListViewHolder,
        item: String?
    ) {
        // The click records the row and rebinds every row, so only one indicator is visible.
        // The recorded row is reported, as adapterPosition reads -1 once the rebind is pending.
        // item!! throws if the item is null.
        holder.itemView.setOnClickListener {
            lastSelectPos = holder.adapterPosition
            notifyDataSetChanged()
            mItemClickListener?.onItemClick(holder.itemView, lastSelectPos, item!!)
        }
         holder.bindData(item, holder.adapterPosition)
        // Must follow bindData, which records the position that showStatus compares.
        holder.showStatus(lastSelectPos)
    }


}
