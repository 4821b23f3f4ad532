/*
 * Turns a RecyclerView row into a looping, auto-scrolling banner carousel. initView sets up the
 * UltraViewPager once: horizontal paging, a bottom-centred dot indicator, an infinite loop and
 * auto-scroll. bindData copies the banner list into the held datas list. It then installs a new
 * IndexBannerPagerAdapter built from the constructor's pager adapter, the shared view pool and the
 * click listener. mPagerView is lateinit, so bindData fails unless initView has already set it.
 */
package com.syratia.app.ui.main.index.viewholder

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import com.syratia.app.data.models.Banner
import com.syratia.app.ui.base.BaseViewHolder
import com.syratia.app.ui.main.index.IndexFragment
import com.syratia.app.ui.main.index.adapter.IndexBannerAdapter
import com.syratia.app.ui.main.index.adapter.IndexBannerPagerAdapter
import com.syratia.app.ui.main.index.adapter.PagerItemAdapter
import com.syratia.app.util.dp2px
import com.tmall.ultraviewpager.UltraViewPager

class IndexBannerViewHolder(itemView: View,
                            val pagerAdapter: PagerItemAdapter,
                            private val viewPool: RecyclerView.RecycledViewPool,
                            val itemClick: IndexBannerAdapter.IBannerItemClickListener) : BaseViewHolder<ArrayList<Banner>>(itemView) {

    private lateinit var mPagerView: UltraViewPager

    private val datas: ArrayList<Banner> = ArrayList()

    override fun initView(itemView: View) {

        // The row's root view must itself be an UltraViewPager, or this cast throws.
        mPagerView = itemView as UltraViewPager
        mPagerView.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        mPagerView.initIndicator()
        mPagerView.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.RED)
                .setNormalColor(Color.WHITE)
                .setRadius(itemView.context.dp2px(5))
                .setMargin(itemView.context.dp2px(10), itemView.context.dp2px(10), itemView.context.dp2px(10), itemView.context.dp2px(10))
                .setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        // build() comes after all the setters so the indicator is built with the style configured
        // above.
        mPagerView.getIndicator()
                .build()
        mPagerView.setInfiniteLoop(true)
        // The auto-scroll interval is 5000 ms, which is one page every five seconds.
        mPagerView.setAutoScroll(5000)

    }



    override fun bindData(t: ArrayList<Banner>?, position: Int) {

        // datas is cleared on every bind so a recycled row never keeps the previous banners. A
        // null or empty list leaves it empty, and an adapter with no banners is still installed.
        datas.clear()
        t?.let {
            if (it.isNotEmpty()) {
                datas.addAll(it)
            }
        }
        // Every bind creates a new adapter over the same datas instance, passing BANNER_ITEM_IMG
        // as its item type.
        mPagerView.setAdapter(IndexBannerPagerAdapter(pagerAdapter,datas, IndexFragment.BANNER_ITEM_IMG, viewPool, itemClick))
        mPagerView.adapter.notifyDataSetChanged()
    }
}
