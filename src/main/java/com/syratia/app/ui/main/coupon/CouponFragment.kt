/*
 * Shows a paged two-column grid of goods loaded from DataManager.chaoJiHuaSuan, with sort tabs
 * above it and a side drawer of category filters. The tab group and the drawer list only change
 * mSort or typeName and then start an automatic refresh, so every query change goes through the
 * refresh listener into loadGoodsData. Pull-to-refresh resets the page index and replaces the
 * grid, while load-more keeps the index and appends. The drawer entries come from categories
 * cached under the Paper key "_category". They are read when the fragment is first lazily shown,
 * which is also when the first refresh starts.
 */
package com.syratia.app.ui.main.coupon

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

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
import com.syratia.app.ui.main.brand.BrandListAdapter
import com.syratia.app.ui.main.video.FilterCategoryAdapter
import com.syratia.app.util.dp2px
import com.syratia.app.util.MyRecyclerViewScrollListener
import com.syratia.app.views.CustomRadioGroup
import com.prilaria.feedel.data.DataManager
import com.jaeger.library.StatusBarUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.paperdb.Paper
import io.reactivex.android.schedulers.AndroidSchedulers

class CouponFragment : BaseFragment() {
    companion object {
        fun newInstance(): CouponFragment {
            return CouponFragment()
        }
    }

    private lateinit var mListAdapter: BrandListAdapter
    private lateinit var mFilterCategoryAdapter: FilterCategoryAdapter
    /**
     * Holds the page index and page size sent with each request. It is created in initializedData
     * and must exist before any refresh or load-more runs, because reading the lateinit field
     * earlier throws.
     */
    private lateinit var mPagingModel: PagingBean
    /**
     * Sort code sent as the first request argument. The value 1 matches the tab item_type_all,
     * which is checked by default, and the tab listener sets it to a value from 1 to 5.
     */
    private var mSort = 1
    /**
     * Category filter passed with each request. It stays empty until a drawer entry other than the
     * first is chosen.
     */
    private var typeName = ""
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_brand
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.toolbar_title).text = "超级划算"

        StatusBarUtil.setTranslucentForImageViewInFragment(getHostActivity() as MainActivity, 0, findViewById(R.id.mToolbar))

        //设置按钮默认选中
        requireView().findViewById<CustomRadioGroup>(R.id.top_tab_group).check(R.id.item_type_all)
        // Each known tab id maps to one sort code. Any other id leaves mSort unchanged, but the
        // refresh below still runs.
        requireView().findViewById<CustomRadioGroup>(R.id.top_tab_group).addOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            when(checkedId) {
                R.id.item_type_all -> mSort = 1
                R.id.item_type_commission -> mSort = 5
                R.id.item_type_coupon -> mSort = 3
                R.id.item_type_price -> mSort = 2
                R.id.item_type_seals -> mSort = 4
            }
            //tab选中变化后，刷新数据
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        })

        val manager = VirtualLayoutManager(getHostActivity())
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = manager
        val mAdapter = DelegateAdapter(manager, true)

        // Two columns with 10dp gaps both ways, and 10dp padding on the left, right and bottom but
        // none on top.
        val gridLayoutHelper = GridLayoutHelper(2)
        gridLayoutHelper.hGap = requireContext().dp2px(10)
        gridLayoutHelper.vGap = requireContext().dp2px(10)
        gridLayoutHelper.bgColor = getResColor(R.color.white)
        gridLayoutHelper.vGap = requireContext().dp2px(10) // 各个单元格之间纵向的间隔
        gridLayoutHelper.setPadding(requireContext().dp2px(10),0, requireContext().dp2px(10), requireContext().dp2px(10)) // 设置内边距

        mListAdapter = BrandListAdapter(gridLayoutHelper)
        mAdapter.addAdapter(mListAdapter)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        //增加加载，下拉等
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // A pull-down reloads from the first page. The load-more listener below asks for the
            // next page with the same sort and filter.
            loadGoodsData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener {
            loadGoodsData(false)
        }

        val managerFilterCategory = VirtualLayoutManager(getHostActivity())
        requireView().findViewById<RecyclerView>(R.id.mFilterCategoryRecyclerView).layoutManager = managerFilterCategory
        val mFilterAdapter = DelegateAdapter(managerFilterCategory, true)

        val linearLayoutHelper = LinearLayoutHelper()
        linearLayoutHelper.setDividerHeight(requireContext().dp2px(1))
        linearLayoutHelper.bgColor = getResColor(R.color.color_f5f5f5)
        mFilterCategoryAdapter = FilterCategoryAdapter(linearLayoutHelper)
        mFilterAdapter.addAdapter(mFilterCategoryAdapter)
        requireView().findViewById<RecyclerView>(R.id.mFilterCategoryRecyclerView).adapter = mFilterAdapter
        requireView().findViewById<ImageView>(R.id.toolbar_right_btn).setOnClickListener {
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(requireView().findViewById<LinearLayout>(R.id.right_filter_plan))
        }
        mFilterCategoryAdapter.mItemClickListener = object: IOnItemClickListener<String>{
            override fun onItemClick(view: View, position: Int, t: String) {
                // Position 0 is the extra first entry added in onLazyInitView, so choosing it
                // clears typeName. Any other position uses the chosen name as the filter. The
                // drawer closes after the refresh has started.
                typeName = if (position == 0) "" else t
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            }
        }
        mListAdapter.mItemClickListener = object: IOnItemClickListener<GoodsEntity>{
            // The click throws if tradeId is null or if the parent fragment is not a MainFragment.
            override fun onItemClick(view: View, position: Int, t: GoodsEntity) {
                (parentFragment as MainFragment).start(GoodsDetailsFragment.newInstance(t.tradeId!!))
            }
        }
        // The scroll listener is given the back-to-top button, and tapping that button smoothly
        // scrolls the grid back to its first item.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(MyRecyclerViewScrollListener(requireView().findViewById<ImageView>(R.id.back2Top_iv)))
        requireView().findViewById<ImageView>(R.id.back2Top_iv).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).smoothScrollToPosition(0)
        }

    }

    override fun initializedData() {
        mPagingModel = PagingBean()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // Starting the refresh here triggers the first load, so it relies on mPagingModel already
        // being set by initializedData.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // If nothing is cached under "_category", the drawer list stays empty. A cached category
        // with a null name throws at name!!.
        val categorys = Paper.book().read<ArrayList<Category>>("_category")
        if (categorys != null){
            var temps = ArrayList<String>()
            // The first entry is not a stored category. Choosing it clears typeName.
            temps.add("全部")
            for (it in categorys){
                temps.add(it.name!!)
            }
            mFilterCategoryAdapter.setNewData(temps)
        }
    }

    override fun onClick(view: View?) {

    }


    /**
     * When refresh is true, the page index is reset before the request and the result replaces the
     * list. When it is false, the current index is used and the result is appended.
     */
    private fun loadGoodsData(refresh: Boolean = true) {
        if (refresh) {
            mPagingModel.restPageIndex()
        }
        // The request uses whatever mSort and typeName hold at call time, always with descending
        // order.
        addDisposable(DataManager.ins.chaoJiHuaSuan(mSort, "desc", mPagingModel.pageIndex, mPagingModel.pageSize, typeName)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs after success, error or disposal, so the spinner that matches
                    // this call kind is stopped even when the request fails.
                    if (refresh) {
                        if (null != requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        }
                    } else {
                        if (null != requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                        }
                    }
                }
                .subscribe({
                    // A response that is unsuccessful or has null data changes neither the list
                    // nor the page index.
                    if (it.isSuccessful() && it.dataIsNotNull()) {
                        if (refresh) {
                            mListAdapter.setNewData(it.data)
                        } else {
                            mListAdapter.addData(it.data)
                        }

                        // The index advances only when a page has items. A load-more that returns
                        // an empty page therefore asks for the same page next time.
                        if (!(it.data!!.isEmpty())) {
                            mPagingModel.addIndex()
                        }
                    }
                }, {
                    // Errors are only logged, and the list and paging stay as they were.
                    it.printStackTrace()
                })
        )
    }
}
