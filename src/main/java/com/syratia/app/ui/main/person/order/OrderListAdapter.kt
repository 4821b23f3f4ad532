/*
 * Supplies one vlayout section of order rows: each row inflates item_order_list into an
 * OrderListViewHolder, and convert passes the item and the holder's current adapter position to
 * bindData.
 */
package com.syratia.app.ui.main.person.order

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.OrderEntity
import com.syratia.app.ui.base.BaseVlayoutListAdapter

class OrderListAdapter(helper: LayoutHelper) : BaseVlayoutListAdapter<OrderEntity, OrderListViewHolder>(helper) {
    override fun convert(holder: OrderListViewHolder, item: OrderEntity?) {
        holder.bindData(item, holder.adapterPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderListViewHolder {
        // attachToRoot is false so the parent's layout params apply while RecyclerView attaches
        // the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_list, parent, false)
        return OrderListViewHolder(view)
    }
}
