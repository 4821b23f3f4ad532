/*
 * Shows a vlayout-driven list of image URL strings, one row per URL. Each row is a plain ImageView
 * built in code rather than inflated, and binding is handed to GoodsDetailsListViewHolder.
 */
package com.syratia.app.ui.details

import android.view.ViewGroup
import android.widget.ImageView

import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.ui.base.BaseVlayoutListAdapter

class GoodsDetailsListAdapter(helper: LayoutHelper) : BaseVlayoutListAdapter<String, GoodsDetailsListViewHolder>(helper) {


    override fun convert(holder: GoodsDetailsListViewHolder, item: String?) {
        // convert gets no position, so the holder's current adapter position is passed on.
        holder.bindData(item, holder.adapterPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsDetailsListViewHolder {
        var view = ImageView(parent.context)
        // The width fills the parent, and the height follows the ImageView's content.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return GoodsDetailsListViewHolder(view)
    }

}
