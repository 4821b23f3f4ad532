/*
 * Shows a paged, pull-to-refresh, two-column grid of short-video goods, with a tab bar that picks
 * the sort order and a side drawer that picks a category filter. initializedView wires the list,
 * tabs and drawer, and initializedData creates the paging state. onLazyInitView starts the first
 * load and fills the drawer from a cached category list. Every reload goes through loadGoodsData,
 * which reads the shared mSort, typeName and mPagingModel, so handlers set those fields before
 * calling autoRefresh.
 */
package com.syratia.app.ui.main.video

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.syratia.app.util.MyRecyclerViewScrollListener
import com.syratia.app.util.dp2px
import com.syratia.app.views.CustomRadioGroup
import com.prilaria.feedel.data.DataManager
import com.jaeger.library.StatusBarUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.paperdb.Paper
import io.reactivex.android.schedulers.AndroidSchedulers

class VideoFragment : BaseFragment() {

    companion object {
        fun newInstance(): VideoFragment {
            return VideoFragment()
        }
    }

    /**
     * Sort code sent as the first argument of shortVideo; the tab handler maps the five tabs to 1
     * through 5, and the default 1 matches the "all" tab checked at setup.
     */
    private var mSort: Int = 1

    private lateinit var mListAdapter: BrandListAdapter

    private lateinit var mFilterCategoryAdapter: FilterCategoryAdapter

    /**
     * Created in initializedData and read by every loadGoodsData call, so it must exist before the
     * first refresh, or the lateinit access throws.
     */
    private lateinit var mPagingModel: PagingBean

    //依据类别查询
    private var typeName: String = ""


    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_brand
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<TextView>(R.id.toolbar_title).text = "短视频"

        StatusBarUtil.setTranslucentForImageViewInFragment(getHostActivity() as MainActivity, 0, findViewById(R.id.toolbar))

        view!!.findViewById<CustomRadioGroup>(R.id.top_tab_group).check(R.id.item_type_all)

        // A tab change stores the new sort code, then autoRefresh fires the refresh listener, so
        // loadGoodsData(true) resets the page and replaces the list. An id not in the when block
        // keeps the old mSort but still reloads.
        view!!.findViewById<CustomRadioGroup>(R.id.top_tab_group).addOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {

                R.id.item_type_all -> mSort = 1

                R.id.item_type_price -> mSort = 2

                R.id.item_type_coupon -> mSort = 3

                R.id.item_type_seals -> mSort = 4

                R.id.item_type_commission -> mSort = 5
            }
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }


        //rv adapter & layoutManger
        val context = context!!

        val layoutManager = VirtualLayoutManager(getHostActivity())
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager

        val mAdapter = DelegateAdapter(layoutManager, true)

        // Two columns, with 10dp turned into pixels and used for both gaps and the left, right and
        // bottom padding.
        val helper = GridLayoutHelper(2)
        val margin = context.dp2px(10)

        helper.setHGap(margin)
        helper.setVGap(margin)
        helper.bgColor = getResColor(R.color.white)
        helper.vGap = margin
        helper.setPadding(margin, 0, margin, margin)

        mListAdapter = BrandListAdapter(helper)

        mListAdapter.mItemClickListener = object : IOnItemClickListener<GoodsEntity> {
            // The cast assumes this fragment sits inside MainFragment, and tradeId!! throws if the
            // clicked item has no id.
            override fun onItemClick(view: View, position: Int, t: GoodsEntity) {
                (parentFragment as MainFragment).start(GoodsDetailsFragment.newInstance(t.tradeId!!))
            }

        }

        mAdapter.addAdapter(mListAdapter)

        this.view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        // Pull-down uses the default refresh = true, while the load-more listener below passes
        // false, so only pull-down resets the page index.
        this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadGoodsData()
        }

        this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener {
            loadGoodsData(false)
        }

        //region filter
        //drawer-layout
        val filterLayoutManager = VirtualLayoutManager(getHostActivity())

        view!!.findViewById<RecyclerView>(R.id.mFilterCategoryRecyclerView).layoutManager =
            filterLayoutManager

        val filterAdapter = DelegateAdapter(filterLayoutManager, true)

        val filterHelper = LinearLayoutHelper()
        filterHelper.setDividerHeight(context.dp2px(1))
        filterHelper.bgColor = getResColor(R.color.color_f5f5f5)
        mFilterCategoryAdapter = FilterCategoryAdapter(filterHelper)

        filterAdapter.addAdapter(mFilterCategoryAdapter)

        view!!.findViewById<RecyclerView>(R.id.mFilterCategoryRecyclerView).adapter =
            filterAdapter

        // The toolbar's right button opens the category filter drawer on the right_filter_plan
        // panel.
        view!!.findViewById<ImageView>(R.id.toolbar_right_btn).run {
            setOnClickListener {
                view!!.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(
                    view!!.findViewById<LinearLayout>(R.id.right_filter_plan)
                )
            }
        }

        mFilterCategoryAdapter.mItemClickListener = object : IOnItemClickListener<String> {
            override fun onItemClick(view: View, position: Int, t: String) {

                // Set before autoRefresh so the reload already uses the picked category. The "全部"
                // entry at position 0 clears the filter.
                typeName = if (position == 0) "" else t
                this@VideoFragment.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                this@VideoFragment.view!!.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            }

        }

        //endregion

        view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
            .addOnScrollListener(MyRecyclerViewScrollListener(view!!.findViewById(R.id.back2Top_iv)))
        // The same ImageView was handed to the scroll listener above; tapping it scrolls the grid
        // back to the first item.
        view!!.findViewById<ImageView>(R.id.back2Top_iv).run {
            setOnClickListener {
                view!!.findViewById<RecyclerView>(R.id.mRecyclerView).smoothScrollToPosition(0)
            }
        }
    }

    override fun initializedData() {
        mPagingModel = PagingBean()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // The first load waits for lazy init rather than view setup, so it happens once the
        // fragment is first shown.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

        // The drawer is only filled when a "_category" list is cached; otherwise it stays empty.
        // "全部" is put first so that position 0 is the clear-filter entry the click handler checks.
        // For example, cached [A, B] becomes ["全部", A, B]. A category with a null name throws.
        Paper.book().read<ArrayList<Category>>("_category")?.let {

            val temps = ArrayList<String>()

            temps.add("全部")

            it.forEach { category ->
                temps.add(category.name!!)
            }

            mFilterCategoryAdapter.setNewData(temps)
        }
    }

    /**
     * refresh = true starts over from the first page, and false requests the page mPagingModel
     * currently points at.
     */
    private fun loadGoodsData(refresh: Boolean = true) {
        if (refresh) {
            mPagingModel.restPageIndex()
        }
        // The request is registered through addDisposable. The order argument is always "desc",
        // and an empty typeName means no category filter.
        addDisposable(DataManager.ins
            .shortVideo(
                mSort,
                "desc",
                mPagingModel.pageIndex,
                mPagingModel.pageSize,
                typeName
            )
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally runs after success or error and stops the spinner that matches the
                // call. The view? checks skip this step if the fragment's view is already gone.
                if (refresh) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                }
            }
            .subscribe(
                {
                    // Only a successful response with data changes the list: a refresh replaces it
                    // and a load-more appends to it. Any other response leaves both the list and
                    // the page index as they were.
                    if (it.isSuccessful() && it.dataIsNotNull()) {
                        if (refresh) {
                            mListAdapter.setNewData(it.data)
                        } else mListAdapter.addData(it.data)

                        // The index moves forward only after a non-empty page. An empty load-more
                        // result leaves it in place, so the next load-more asks for the same page
                        // again.
                        if (it.data!!.isNotEmpty()) mPagingModel.addIndex()
                    }
                },
                {

                    // Errors are only printed; the list and the page index stay unchanged.
                    it.printStackTrace()
                }
            ))
    }

    override fun onClick(v: View?) {

    }
}
