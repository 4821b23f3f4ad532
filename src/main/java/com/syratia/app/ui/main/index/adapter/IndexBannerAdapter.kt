/*
 * Shows banner groups as vlayout rows, binding each ArrayList<Banner> to one IndexBannerViewHolder
 * inflated from item_index_banner. Every holder this adapter creates gets the same
 * PagerItemAdapter, the shared RecycledViewPool and the click listener, so the pages of all banner
 * rows draw from one pool. After new data is set, the pager item adapter is notified.
 */
package com.syratia.app.ui.main.index.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.Banner
import com.syratia.app.ui.base.BaseVlayoutListAdapter
import com.syratia.app.ui.main.index.IndexFragment
import com.syratia.app.ui.main.index.viewholder.IndexBannerViewHolder
import com.tmall.ultraviewpager.UltraViewPager

class IndexBannerAdapter(layoutHelper: LayoutHelper,
                         viewType: Int,
                         private val viewPool: RecyclerView.RecycledViewPool,
                         val itemClick: IBannerItemClickListener) :
        BaseVlayoutListAdapter<ArrayList<Banner>, IndexBannerViewHolder>(layoutHelper, viewType = viewType) {


    /**
     * Built on first access and then reused by every holder, with one SingleLayoutHelper and the
     * BANNER_ITEM_IMG view type.
     */
    private val pagerItemAdapter: PagerItemAdapter by lazy {
        val pagerItemHelper = SingleLayoutHelper()
        PagerItemAdapter(pagerItemHelper, IndexFragment.BANNER_ITEM_IMG)
    }

    override fun convert(holder: IndexBannerViewHolder, item: ArrayList<Banner>?) = holder.bindData(item, holder.adapterPosition)


    override fun onViewRecycled(holder: IndexBannerViewHolder) {
        super.onViewRecycled(holder)
        // When a row's root view is an UltraViewPager, its pager adapter is cleared as the row is
        // recycled; other root views are left as they are.
        if (holder.itemView is UltraViewPager) {
            (holder.itemView as UltraViewPager).adapter = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexBannerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_index_banner, parent, false)
        return IndexBannerViewHolder(view, pagerItemAdapter, viewPool, itemClick)
    }

    override fun setNewData(data: ArrayList<ArrayList<Banner>>?) {
        super.setNewData(data)
        // Runs after the base adapter has swapped in the new groups, so the shared page adapter
        // also reports a data change.
        pagerItemAdapter.notifyDataSetChanged()
    }


    interface IBannerItemClickListener {
        fun onItemClickListener(banner: Banner)
    }
}
