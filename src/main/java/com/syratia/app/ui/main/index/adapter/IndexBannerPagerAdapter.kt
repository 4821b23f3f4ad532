/*
 * Serves banner pages to a ViewPager through vlayout's RecyclablePagerAdapter, which builds page
 * holders with the given PagerItemAdapter and recycles them through the given pool. Each page
 * binds the pic of the banner at its position and, when clicked, passes that Banner to the
 * listener.
 */
package com.syratia.app.ui.main.index.adapter

import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.vlayout.RecyclablePagerAdapter
import com.syratia.app.data.models.Banner
import com.syratia.app.ui.main.index.viewholder.PagerViewHolder

/**
 * @Title: IndexBannerPagerAdapter
 * @Package com.syratia.app.ui.main.index.adapter
 * @Description:  使用 RecyclablePagerAdapter 适配 ItemView 和 PagerAdapter
 */

class IndexBannerPagerAdapter(val adapter: PagerItemAdapter,
                              val data: ArrayList<Banner>?,
                              val viewType: Int,
                              pool: RecyclerView.RecycledViewPool,
                              val itemClick: IndexBannerAdapter.IBannerItemClickListener) :
        RecyclablePagerAdapter<PagerViewHolder>(adapter, pool) {
    override fun getItemViewType(position: Int): Int = viewType

    /**
     * POSITION_NONE marks every page as changed, so after notifyDataSetChanged the pager rebuilds
     * all pages instead of keeping stale ones.
     */
    override fun getItemPosition(obj: Any?): Int = PagerAdapter.POSITION_NONE


    /**
     * A null list gives zero pages.
     */
    override fun getCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(viewHolder: PagerViewHolder, position: Int) {
        data?.run {

            // Each bind replaces the page's earlier listener, so a reused page reports the banner
            // it shows now.
            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(c: View) {
                    //获取广告位相关消息
                    val banner = this@run[position]
                    itemClick.onItemClickListener(banner)
                }

            })
            viewHolder.bindData(this[position].pic, viewHolder.adapterPosition)
        }

    }


}
