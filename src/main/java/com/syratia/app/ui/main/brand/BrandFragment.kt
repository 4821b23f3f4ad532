/*
 * Shows a two-column, pull-to-refresh list of goods fetched through DataManager.brandTeam, with a
 * top tab group that picks the sort code and a right-hand drawer list that picks a category name
 * as a filter. Tab changes and drawer picks only update mSort or typeName and then call
 * autoRefresh on the SmartRefreshLayout, whose refresh and load-more listeners both lead into
 * loadGoodsData. loadGoodsData reads mSort, typeName and the shared mPagingModel, replaces or
 * appends adapter data on success, and advances the page only when a page comes back non-empty.
 * onLazyInitView starts the first load and fills the drawer from a list read with Paper.
 */
package com.syratia.app.ui.main.brand

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.Category
import com.syratia.app.data.models.GoodsEntity
import com.syratia.app.data.models.PagingBean
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.base.IOnItemClickListener
import com.syratia.app.ui.details.GoodsDetailsFragment
import com.syratia.app.ui.main.MainActivity
import com.syratia.app.ui.main.MainFragment
import com.syratia.app.ui.main.video.FilterCategoryAdapter
import com.syratia.app.util.MyRecyclerViewScrollListener
import com.syratia.app.util.dp2px
import com.syratia.app.views.CustomRadioGroup
import com.prilaria.feedel.data.DataManager
import com.jaeger.library.StatusBarUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.paperdb.Paper
import io.reactivex.android.schedulers.AndroidSchedulers

class BrandFragment : BaseFragment() {


    private lateinit var mListAdapter: BrandListAdapter
    private lateinit var mPagingModel: PagingBean
    private lateinit var mFilterCategoryAdapter: FilterCategoryAdapter

    /**
     * Sort code sent to brandTeam, from 1 for the all tab up to 5 for commission; it starts at 1
     * to match the tab checked during view setup.
     */
    private var mSort = 1
    /**
     * Category filter passed as the last brandTeam argument; empty means no category is picked.
     */
    private var typeName = ""
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_brand
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslucentForImageViewInFragment(getHostActivity() as MainActivity, 0, findViewById(R.id.title_bar))
        //tab切换
        requireView().findViewById<CustomRadioGroup>(R.id.top_tab_group).check(R.id.item_type_all)
        // The initial check above is made before this listener is added, so it does not start a
        // refresh by itself.
        requireView().findViewById<CustomRadioGroup>(R.id.top_tab_group)
                .addOnCheckedChangeListener({ group, checkedId ->
                    when (checkedId) {
                        R.id.item_type_all -> mSort = 1
                        R.id.item_type_price -> mSort = 2
                        R.id.item_type_coupon -> mSort = 3
                        R.id.item_type_seals -> mSort = 4
                        R.id.item_type_commission -> mSort = 5
                    }

                    // An id not listed above leaves mSort unchanged but still refreshes;
                    // autoRefresh fires the refresh listener, which reloads from the first page.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                })

        val manager = VirtualLayoutManager(getHostActivity())
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = manager
        val mAdapter = DelegateAdapter(manager, true)
        val helper = GridLayoutHelper(2)
        helper.run {
            // One 10dp value serves as horizontal gap, vertical gap and left, right and bottom
            // padding, with no top padding.
            context!!.dp2px(10).run {
                hGap = this
                bgColor = getResColor(R.color.white)
                vGap = this
                setPadding(this, 0, this, this)

            }
        }
        //内容区域
        mListAdapter = BrandListAdapter(helper)
        mAdapter.addAdapter(mListAdapter)
        recyclerView.adapter = mAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            // Pull-to-refresh uses the default refresh = true and reloads the first page;
            // load-more passes false so the next page is appended.
            setOnRefreshListener { loadGoodsData() }
            setOnLoadmoreListener { loadGoodsData(false) }
        }

        //右侧筛选
        val filterLayoutManager = VirtualLayoutManager(getHostActivity())
        val filterRecyclerView = requireView().findViewById<RecyclerView>(R.id.mFilterCategoryRecyclerView)
        filterRecyclerView.layoutManager = filterLayoutManager
        val mFilterAdapter = DelegateAdapter(filterLayoutManager, true)
        val filterHelper = LinearLayoutHelper()
        filterHelper.run {
            // 1dp dividers between filter rows, drawn over the color_f5f5f5 background.
            context!!.dp2px(1).run {
                setDividerHeight(this)
                bgColor = getResColor(R.color.color_f5f5f5)

            }
        }
        mFilterCategoryAdapter = FilterCategoryAdapter(filterHelper)
        mFilterAdapter.addAdapter(mFilterCategoryAdapter)
        filterRecyclerView.adapter = mFilterAdapter
        requireView().findViewById<ImageView>(R.id.toolbar_right_btn).run {
            setOnClickListener {
                requireView().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(requireView().findViewById<LinearLayout>(R.id.right_filter_plan))
            }
        }
        // A drawer pick sets the category filter, reloads the list and then closes the drawer.
        mFilterCategoryAdapter.mItemClickListener = object : IOnItemClickListener<String> {
            override fun onItemClick(view: View, position: Int, t: String) {
                // The chosen label becomes the brandTeam filter. Picking the first entry, "全部",
                // clears it.
                typeName = if (position == 0) "" else t
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()

            }

        }
        mListAdapter.mItemClickListener = object : IOnItemClickListener<GoodsEntity> {
            // Opens the detail page through the parent fragment; the cast throws if the parent is
            // not a MainFragment, and tradeId!! throws if the id is null.
            override fun onItemClick(view: View, position: Int, t: GoodsEntity) {
                (parentFragment as MainFragment).start(GoodsDetailsFragment.newInstance(t.tradeId!!))
            }

        }
        val backToTop = requireView().findViewById<ImageView>(R.id.back2Top_iv)
        // The scroll listener is given the back-to-top button, and clicking that button scrolls
        // the list back to position 0.
        recyclerView.addOnScrollListener(MyRecyclerViewScrollListener(backToTop))
        requireView().findViewById<ImageView>(R.id.back2Top_iv).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).smoothScrollToPosition(0)
        }
    }

    override fun initializedData() {
        // loadGoodsData uses this lateinit field, so it must be set before any refresh fires.
        mPagingModel = PagingBean()

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts the first load; the drawer list is filled afterwards from the stored category
        // list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // If nothing is stored under this key, the read gives null and the drawer stays empty.
        // Otherwise a fixed first entry is placed before the names, so drawer position 0 means no
        // filter and position n means category n-1; for example, two stored categories give three
        // rows.
        Paper.book().read<ArrayList<Category>>("_category").run {
            if (this != null) {
                val temps = arrayListOf<String>()
                temps.add("全部")
                this.forEach {
                    // name!! throws if any stored category has a null name.
                    temps.add(it.name!!)
                }
                mFilterCategoryAdapter.setNewData(temps)
            }
        }


    }

    override fun onClick(view: View?) {
    }

    private fun loadGoodsData(refresh: Boolean = true) {
        if (refresh) {
            // On a refresh, restPageIndex runs first so the request asks for the first page again.
            mPagingModel.restPageIndex()
        }
        DataManager.ins.run {

            // Sends the sort code, a fixed "desc" order, the current page index and size, and the
            // category filter.
            brandTeam(mSort, "desc", mPagingModel.pageIndex, mPagingModel.pageSize, typeName)
                    .observeOn(AndroidSchedulers.mainThread()).doFinally {
                        if (refresh) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()

                        }

                    }
                    .subscribe({
                        // A response that fails either check changes nothing: the adapter keeps
                        // its data and the page does not advance.
                        if (it.isSuccessful() && it.dataIsNotNull()) {
                            if (refresh) {
                                mListAdapter.setNewData(it.data)
                            } else {
                                mListAdapter.addData(it.data)
                            }
                            // The index advances only on a non-empty page. An empty page leaves it
                            // in place, so the next load-more asks for the same page again; for
                            // example, after a refresh loads page one with items, the index moves
                            // once and load-more requests the page after it.
                            if (it.data!!.isNotEmpty()) {
                                mPagingModel.addIndex()
                            }

                        }
                    }, {
                        // Errors are only printed, and doFinally still stops the indicator.
                        it.printStackTrace()
                    }).run {

                        // The subscription is handed to addDisposable, which is defined in
                        // BaseFragment.
                        addDisposable(this)
                    }
        }

    }

    companion object {
        fun newInstance(): BrandFragment {
            return BrandFragment()
        }
    }
}
