/*
 * Binds saved search keywords to rows inflated from item_search_history_list. It forwards each row
 * tap to mItemClickListener with the row view, its adapter position and its keyword.
 */
package com.syratia.app.ui.main.index.sarch

import android.view.LayoutInflater
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.ui.base.BaseVlayoutListAdapter

class SearchHistoryAdapter(layoutHelper: LayoutHelper): BaseVlayoutListAdapter<String, SearchHistoryViewHolder>(layoutHelper, viewType = 1) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_history_list,parent,false)
        return SearchHistoryViewHolder(view)
    }

    override fun convert(holder: SearchHistoryViewHolder, item: String?) {
        // Reattached on every bind so the handler captures this binding's item, which must be
        // non-null because of item!!.
        holder.itemView.setOnClickListener{
            mItemClickListener?.onItemClick(holder.itemView, holder.adapterPosition, item!!)
        }
        holder.bindData(item,holder.adapterPosition)
    }
}
