/*
 * Supplies the single clear-history row of the search list: it reports one item whatever the data,
 * inflates the footer layout and binds nothing.
 */
package com.syratia.app.ui.main.index.sarch

import android.view.LayoutInflater
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.ui.base.BaseVlayoutListAdapter

class SearchHistoryFooterAdapter(layoutHelper: LayoutHelper):BaseVlayoutListAdapter<String, SearchHistoryFooterViewHolder>(layoutHelper, viewType = 2) {

    override fun getItemCount(): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryFooterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_history_list_footer,parent,false)
        val holder = SearchHistoryFooterViewHolder(view)
        // the listener is captured when the holder is created
        mItemClickListener?.let { listener ->
            holder.itemView.setOnClickListener{
                listener.onItemClick(holder.itemView, holder.adapterPosition, "")
            }
        }
        return holder
    }

    override fun convert(holder: SearchHistoryFooterViewHolder, item: String?) {

    }

}
