/*
 * Produces the page views for the banner pagers. Each holder wraps a bare ImageView rather than an
 * inflated layout, and binding passes the String item and the holder's adapter position to
 * PagerViewHolder.
 */
package com.syratia.app.ui.main.index.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.ui.base.BaseVlayoutListAdapter
import com.syratia.app.ui.main.index.viewholder.PagerViewHolder

/**
 * @Title: PagerItemAdapter
 * @Package com.syratia.app.ui.main.index.adapter
 * @Description:  根据 list<string> 数据 生成 PagerViewHolder
 */

class PagerItemAdapter(helper: LayoutHelper, viewType: Int) :
        BaseVlayoutListAdapter<String, PagerViewHolder>(helper, viewType = viewType) {

    override fun convert(holder: PagerViewHolder, item: String?) = holder.bindData(item, holder.adapterPosition)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        val imageView = ImageView(parent.context)
        // CENTER_CROP fills the page and crops the overflow, while MATCH_PARENT in both directions
        // sizes each image to its whole page.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return PagerViewHolder(imageView)
    }


}
