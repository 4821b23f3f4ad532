/*
 * Shows a paged two-column grid of goods, with sort tabs across the top and a right-hand drawer of
 * category filters. The refresh and load-more listeners both run loadGoodsData, which picks a
 * DataManager query from showTitle, type, mSort and typeName, then fills or extends mListAdapter.
 * The tab and drawer handlers only change mSort or typeName and then call autoRefresh, so all
 * loading goes through one path. onLazyInitView uses mFilterCategoryAdapter, so initializedView
 * must have built it first.
 */
package com.syratia.app.ui.main.index

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.text.TextUtils
import android.view.View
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
import com.syratia.app.ui.main.brand.BrandListAdapter
import com.syratia.app.ui.main.video.FilterCategoryAdapter
import com.syratia.app.util.MyRecyclerViewScrollListener
import com.syratia.app.util.dp2px
import com.syratia.app.util.gone
import com.syratia.app.util.visiable
import com.prilaria.feedel.data.DataManager
import com.jaeger.library.StatusBarUtil
import io.paperdb.Paper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_brand.*

class CommonGoodsListFragment : BaseFragment() {

    // Created in initializedData; a refresh resets its page index and each non-empty response
    // advances it.
    private lateinit var mPagingModel: PagingBean

    private lateinit var mListAdapter: BrandListAdapter

    private lateinit var mFilterCategoryAdapter: FilterCategoryAdapter

    // Sort code passed to every query; the default of 1 matches the item_type_all tab checked in
    // initializedView.
    private var mSort = 1

    // Category filter, where empty means no filter; in category mode loadGoodsData replaces an
    // empty value with showTitle.
    private var typeName: String = ""

    // Chooses the query in loadGoodsData and is the initial toolbar text.
    private var showTitle = "淘抢购"

    private var type: Int? = 0

    override fun getRootViewLayoutId(): Int = R.layout.fragment_brand

    override fun parseArguments(extras: Bundle?) {
        // With null extras the title falls back to the default and type becomes null; a null type
        // fails every equals(0) check, so it behaves like a non-zero type.
        showTitle = extras?.getString(SHOW_TITLE) ?: "淘抢购"
        type = extras?.getInt("type")
    }

    override fun onClick(view: View?) {

    }

    override fun initializedData() {
        mPagingModel = PagingBean()
        toolbar_title.text = showTitle
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        refreshLayout.autoRefresh()

        // Category names cached under "_category" get "全部" prepended at position 0, which the
        // drawer click handler maps back to an empty filter; a null name throws at the !! below.
        Paper.book().read<ArrayList<Category>>("_category")?.let {
            val temps = arrayListOf<String>()
            temps.add("全部")
            for (category in it) {
                temps.add(category.name!!)
            }
            mFilterCategoryAdapter.setNewData(temps)

        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        (getHostActivity() as MainActivity).let {
            StatusBarUtil.setTranslucentForImageViewInFragment(it, 121, findViewById(R.id.root_layout))
        }

        back_btn.setOnClickListener {
            pop()
        }
        back_btn.visiable()
        top_tab_group.check(R.id.item_type_all)
        // Unknown ids keep the current sort code; any change starts the list again from the first
        // page.
        top_tab_group.addOnCheckedChangeListener { radioGroup, checkId ->
            mSort = when (checkId) {
                R.id.item_type_all -> 1//全部
                R.id.item_type_coupon -> 3//优惠券
                R.id.item_type_price -> 2//价格
                R.id.item_type_seals -> 4//销量
                R.id.item_type_commission -> 5//佣金
                else -> mSort
            }
            refreshLayout.autoRefresh()
        }

        /*****************创建商品列表滑动布局*****************/
        val layoutManager = VirtualLayoutManager(getHostActivity())
        mRecyclerView.layoutManager = layoutManager
        val mAdapter = DelegateAdapter(layoutManager, true)
        //HomeList
        val mHomeListHelper = GridLayoutHelper(2)
        // The same 10dp value is used for both grid gaps and for the left, right and bottom
        // padding.
        val margin = context.dp2px(10)
        mHomeListHelper.hGap = margin
        mHomeListHelper.setAutoExpand(false)
        mHomeListHelper.vGap = margin
        mHomeListHelper.bgColor = getResColor(R.color.white)
        mHomeListHelper.vGap = margin
        mHomeListHelper.setPadding(margin, 0, margin, margin)
        mListAdapter = BrandListAdapter(mHomeListHelper)
        mAdapter.addAdapter(mListAdapter)

        mRecyclerView.adapter = mAdapter

        /*****************初始化刷新监听*****************/
        refreshLayout.setOnRefreshListener { loadGoodsData() }
        // Passing false keeps the page index and appends the results instead of replacing them.
        refreshLayout.setOnLoadmoreListener { loadGoodsData(false) }

        val filterCategoryLayoutManager = VirtualLayoutManager(getHostActivity())
        mFilterCategoryRecyclerView.layoutManager = filterCategoryLayoutManager
        val filterCategoryAdapter = DelegateAdapter(filterCategoryLayoutManager, true)
        //设置筛选
        val mFilterCategoryHelper = LinearLayoutHelper()
        mFilterCategoryHelper.setDividerHeight(context.dp2px(1))
        mFilterCategoryHelper.bgColor = getResColor(R.color.color_f5f5f5)
        mFilterCategoryAdapter = FilterCategoryAdapter(mFilterCategoryHelper)
        filterCategoryAdapter.addAdapter(mFilterCategoryAdapter)

        mFilterCategoryRecyclerView.adapter = filterCategoryAdapter

        toolbar_right_btn.setOnClickListener {
            drawer_layout.openDrawer(right_filter_plan)
        }

        mFilterCategoryAdapter.mItemClickListener = object : IOnItemClickListener<String> {
            override fun onItemClick(view: View, position: Int, t: String) {
                //选择筛选 ("全部" at position 0 clears the filter)
                typeName = if (position == 0) "" else t
                refreshLayout.autoRefresh()
                drawer_layout.closeDrawers()

                // For a non-zero type the toolbar shows the chosen category; type 0 keeps the
                // original title.
                if (type?.equals(0) != true) {
                    toolbar_title.text = t
                }
            }
        }

        mListAdapter.mItemClickListener = object : IOnItemClickListener<GoodsEntity> {
            override fun onItemClick(view: View, position: Int, t: GoodsEntity) {
                // A goods item without a tradeId throws here.
                start(GoodsDetailsFragment.newInstance(t.tradeId!!))
            }
        }

        /*****************监听RV滑动条*****************/
        mRecyclerView.addOnScrollListener(MyRecyclerViewScrollListener(back2Top_iv))

        back2Top_iv.setOnClickListener { mRecyclerView.smoothScrollToPosition(0) }
    }

    // refresh=true resets paging and replaces the list; false requests the next page and appends
    // to it.
    private fun loadGoodsData(refresh: Boolean = true) {
        if (refresh) mPagingModel.restPageIndex()
        // The five fixed titles map to their own endpoints; any other title is either a keyword
        // search or a category listing, depending on type.
        val mObserver = when (showTitle) {
            "9块9" -> DataManager.ins.ninePointNine(mSort, "desc", mPagingModel.pageIndex, mPagingModel.pageSize, typeName)
            "聚划算" -> DataManager.ins.juHuaSua(mSort, "desc", mPagingModel.pageIndex, mPagingModel.pageSize, typeName)
            "官方推荐" -> DataManager.ins.officialRecommend(mSort, "desc", mPagingModel.pageIndex, mPagingModel.pageSize, typeName)
            "超人气" -> DataManager.ins.chaoRenQi(mSort, "desc", mPagingModel.pageIndex, mPagingModel.pageSize, typeName)
            "淘抢购" -> DataManager.ins.taoQiangGou(mSort, "desc", mPagingModel.pageIndex, mPagingModel.pageSize, typeName)
            else -> {
                // In search mode the filter button is hidden and the drawer is locked closed, so
                // typeName is never sent.
                if (type?.equals(0) != true) {
                    toolbar_right_btn.gone()
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    DataManager.ins.searchKeyword(showTitle, mSort, "desc", mPagingModel.pageIndex, mPagingModel.pageSize)
                } else {
                    // Example: newInstance("女装") has type 0 and an empty typeName, so typeName
                    // becomes "女装" and stays so for later pages.
                    if (type?.equals(0) == true) typeName = if (TextUtils.isEmpty(typeName)) showTitle else typeName
                    DataManager.ins.typeName(mSort, "desc", mPagingModel.pageIndex, mPagingModel.pageSize, typeName)
                }
            }
        }
        // doFinally stops the matching spinner after success or error; the safe call covers a view
        // that is already gone.
        mObserver.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadmore()
                    }
                }.subscribe(Consumer {
                    // The index only advances on a non-empty page, so a load-more that returns an
                    // empty list appends nothing and the next load-more asks for the same page
                    // again.
                    if (it.isSuccessful() && it.dataIsNotNull()) {
                        if (refresh) {
                            mListAdapter.setNewData(it.data)
                        } else {
                            mListAdapter.addData(it.data)
                        }
                        if (!it.data!!.isEmpty()) mPagingModel.addIndex()
                    }
                }, Consumer {
                    // Errors only show a toast; the list keeps its current contents.
                    showToast(it.message)
                }).let {
                    // The subscription is handed to addDisposable.
                    addDisposable(it)
                }
    }

    companion object {

        val SHOW_TITLE = "_title"

        /**
         * type defaults to 0, which selects category mode for titles outside the fixed five.
         */
        fun newInstance(title: String, type: Int = 0): CommonGoodsListFragment {
            val fragment = CommonGoodsListFragment()
            val bundle = Bundle()
            bundle.putString(SHOW_TITLE, title)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

}
