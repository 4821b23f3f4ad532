/*
 * Builds the home screen as one RecyclerView. A VirtualLayoutManager and a DelegateAdapter stack
 * five sections in order: banner, category grid, hot modules, divider module and a paged goods
 * grid. initializedData calls loadData, which starts six independent requests, and each result is
 * handed to its section adapter on the main thread. Scrolling adds up a vertical distance that
 * fades in the toolbar and status bar, and that alpha is kept across saved state. Pull-to-refresh
 * reloads every section, load-more appends the next goods page through mPagingModel, and every
 * click opens a new screen through the parent MainFragment.
 */
package com.syratia.app.ui.main.index

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.Banner
import com.syratia.app.data.models.Category
import com.syratia.app.data.models.GoodsEntity
import com.syratia.app.data.models.ModuleEntity
import com.syratia.app.data.models.PagingBean
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.base.IOnItemClickListener
import com.syratia.app.ui.common.CommonWebViewFragment
import com.syratia.app.ui.details.GoodsDetailsFragment
import com.syratia.app.ui.login.LoginFragment
import com.syratia.app.ui.main.MainFragment
import com.syratia.app.ui.main.index.adapter.IndexBannerAdapter
import com.syratia.app.ui.main.index.adapter.IndexCategoryAdapter
import com.syratia.app.ui.main.index.adapter.IndexDividerAdapter
import com.syratia.app.ui.main.index.adapter.IndexHotAdapter
import com.syratia.app.ui.main.index.adapter.IndexListAdapter
import com.syratia.app.ui.main.index.sarch.SearchFragment
import com.syratia.app.ui.main.person.message.MessageFragment
import com.syratia.app.util.MyRecyclerViewScrollListener
import com.syratia.app.util.dp2px
import com.syratia.app.util.gone
import com.syratia.app.util.visiable
import com.prilaria.feedel.data.DataManager
import com.jaeger.library.StatusBarUtil
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import io.paperdb.Paper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_index.*
import java.util.LinkedList

class IndexFragment : BaseFragment() {

	/**
	 * Tracks the goods page. It is reset on refresh and advanced only when a page returns items.
	 * It is created in initializedView, so loadGoodsData must not run before that.
	 */
	private lateinit var mPagingModel: PagingBean

	/**
	 * Set once the view is built; onSupportVisible re-applies the status bar only after that. It
	 * is separate from the isFirst kept inside the refresh listener.
	 */
	var isFirst: Boolean = false
	/**
	 * Running sum of every scroll dy, compared against toolbar.bottom to pick the toolbar alpha.
	 */
	var mDistanceY: Float = 0F
	/**
	 * Toolbar and status bar alpha from 0 to 255, saved and restored under the key "currentAlpha".
	 */
	var mAlpha: Int = 0
	private lateinit	var mBannerAdapter: IndexBannerAdapter
	private  lateinit var mCategoryAdapter: IndexCategoryAdapter
	private lateinit var mHotCategoryAdapter: IndexHotAdapter
	private lateinit var mDividerAdapter: IndexDividerAdapter
	lateinit var mBottomListAdapter:  IndexListAdapter

	companion object {

		fun newInstance(): IndexFragment = IndexFragment()

		/**
		 * View types handed to the section adapters; the pool keeps up to 10 recycled views of
		 * BANNER_ITEM_IMG.
		 */
		val NOR_ITEM = 0
		val BANNER_ITEM = 1
		val CATEGORY_ITEM = 2
		val HOT_ITEM = 3
		val RECOMMEND_ITEM = 4
		val BANNER_ITEM_IMG = 5
	}

	override fun getRootViewLayoutId(): Int = R.layout.fragment_index

	override fun parseArguments(extras: Bundle?) {

	}

	override fun initializedView(savedInstanceState: Bundle?) {
		// Runs before savedInstanceState is read below, so it uses the current mAlpha;
		// onSupportVisible applies the value again.
		StatusBarUtil.setTranslucentForImageViewInFragment(getHostActivity(), mAlpha, findViewById(R.id.fl_toolbar))
		mPagingModel = PagingBean()
		search_box.setOnClickListener {
			(parentFragment as MainFragment).start(SearchFragment.newInstance())
		}

		savedInstanceState?.let {
			mAlpha = it.getInt("currentAlpha")
		}
		isFirst = true

		val mLayoutManager = VirtualLayoutManager(getHostActivity())
		mRecyclerView.layoutManager = mLayoutManager

		mRecyclerView.addOnScrollListener(MyRecyclerViewScrollListener(back2Top_iv))
		back2Top_iv.setOnClickListener { mRecyclerView.smoothScrollToPosition(0) }

		// One shared pool, also passed into the banner adapter, so its views can be reused across
		// the list.
		val viewPool = RecyclerView.RecycledViewPool()
		mRecyclerView.setRecycledViewPool(viewPool)
		viewPool.setMaxRecycledViews(BANNER_ITEM_IMG, 10)

		// With the second argument true, the item types from each sub-adapter are used as they
		// are, which is why each section gets its own type constant.
		val mAdapter = DelegateAdapter(mLayoutManager, true)

		// The order in which adapters are added here is the top-to-bottom order of the sections.
		val adapters = LinkedList<DelegateAdapter.Adapter<*>>()

		//banner
		val bannerHelper: LayoutHelper = SingleLayoutHelper()
		mBannerAdapter = IndexBannerAdapter(bannerHelper, BANNER_ITEM, viewPool,
				object : IndexBannerAdapter.IBannerItemClickListener {
					override fun onItemClickListener(banner: Banner) {
						// 0 does nothing, 1 opens goods details with jumpValue as the id, and 2
						// and 3 both open a web page titled by name at jumpValue. Any other value
						// is ignored, and a null name or jumpValue throws on !!.
						when (banner.jumpWay) {

							0 -> {}
							1 -> {
								(parentFragment as MainFragment).start(GoodsDetailsFragment.newInstance(banner.jumpValue!!))
							}
							2 -> {
								(parentFragment as MainFragment).start(
										CommonWebViewFragment.newInstance(banner.name!!, banner.jumpValue!!))
							}
							3 -> {
								(parentFragment as MainFragment).start(
										CommonWebViewFragment.newInstance(banner.name!!, banner.jumpValue!!))
							}
						}

					}
				})

		adapters.add(mBannerAdapter)

		//category
		val category_margin = context.dp2px(10)
		// Five columns, with 10dp gaps and 10dp padding.
		val categoryHelper = GridLayoutHelper(5)
		categoryHelper.setHGap(category_margin)
		categoryHelper.setVGap(category_margin)
		categoryHelper.setPadding(category_margin, category_margin, category_margin, category_margin)
		mCategoryAdapter = IndexCategoryAdapter(categoryHelper, CATEGORY_ITEM)
		mCategoryAdapter.mItemClickListener = object : IOnItemClickListener<Category> {
			override fun onItemClick(view: View, position: Int, t: Category) {
				(parentFragment as MainFragment).start(CommonGoodsListFragment.newInstance(t.name!!))
			}

		}

		adapters.add(mCategoryAdapter)

		//hot category
		val hotCategoryHelper = GridLayoutHelper(2)
		// 1dp gaps over an f5f5f5 background, so the gaps show as thin lines between the two
		// columns.
		hotCategoryHelper.setHGap(context.dp2px(1))
		hotCategoryHelper.setVGap(context.dp2px(1))
		hotCategoryHelper.setBgColor(getResColor(R.color.color_f5f5f5))
		hotCategoryHelper.setPadding(category_margin, category_margin, category_margin, category_margin)
		mHotCategoryAdapter = IndexHotAdapter(hotCategoryHelper, HOT_ITEM)
		mHotCategoryAdapter.mItemClickListener = object : IOnItemClickListener<ModuleEntity> {
			override fun onItemClick(view: View, position: Int, t: ModuleEntity) {
				(parentFragment as MainFragment).start(CommonGoodsListFragment.newInstance(t.name!!))
			}

		}
		adapters.add(mHotCategoryAdapter)

		//divider
		val dividerHelper: LayoutHelper = SingleLayoutHelper()
		mDividerAdapter = IndexDividerAdapter(dividerHelper, RECOMMEND_ITEM)
		mDividerAdapter.mItemClickListener = object : IOnItemClickListener<ModuleEntity> {
			override fun onItemClick(view: View, position: Int, t: ModuleEntity) {
				(parentFragment as MainFragment).start(CommonGoodsListFragment.newInstance(t.name!!))
			}

		}
		adapters.add(mDividerAdapter)

		//bottom list item
		val bottomListItem = GridLayoutHelper(2)
		bottomListItem.setHGap(category_margin)
		bottomListItem.setVGap(category_margin)
		// With auto-expand off, a last row holding one item keeps its half width and is not
		// stretched across the row.
		bottomListItem.setAutoExpand(false)
		bottomListItem.setMargin(category_margin, category_margin, category_margin, category_margin)
		// Unlike the other sections, no view type constant is passed here.
		mBottomListAdapter = IndexListAdapter(bottomListItem)
		mBottomListAdapter.mItemClickListener = object : IOnItemClickListener<GoodsEntity> {
			override fun onItemClick(view: View, position: Int, t: GoodsEntity) {
				(parentFragment as MainFragment).start(GoodsDetailsFragment.newInstance(t.tradeId!!))
			}

		}
		adapters.add(mBottomListAdapter)

		mAdapter.setAdapters(adapters)
		mRecyclerView.adapter = mAdapter

		addToolbarTranslucentListener()

		addRefreshChangeToolbar()
		// A refresh reloads every section, while load-more fetches only the next goods page.
		refreshLayout.setOnRefreshListener {
			loadData()
		}

		refreshLayout.setOnLoadmoreListener {
			loadGoodsData(refresh = false)
		}

		// checkLogin decides whether the messages screen or the login screen opens.
		message_btn.setOnClickListener {
			if (checkLogin()) {
				(parentFragment as MainFragment).start(MessageFragment.newInstance())
			} else {
				(parentFragment as MainFragment).start(LoginFragment.newInstance())
			}
		}
	}

	private fun addRefreshChangeToolbar() {
		// Hides the toolbar at the first pulling callback and shows it again once the state
		// returns to None from RefreshFinish or PullDownCanceled. The local isFirst makes gone()
		// run once per pull.
		refreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener(), OnMultiPurposeListener {
			var isFirst = true
			override fun onHeaderPulling(header: RefreshHeader?, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
				super.onHeaderPulling(header, percent, offset, headerHeight, extendHeight)
				if (isFirst) {
					isFirst = false
					toolbar.gone()
				}
			}

			override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
				super.onStateChanged(refreshLayout, oldState, newState)
				if ((oldState == RefreshState.RefreshFinish && newState == RefreshState.None) ||
						(oldState == RefreshState.PullDownCanceled && newState == RefreshState.None)) {
					toolbar.visiable()
					isFirst = true
				}
			}
		})
	}

	private fun addToolbarTranslucentListener() {
		mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				// Example: with toolbar.bottom at 200 and mDistanceY at 100, scale is 0.5 and 255
				// × 0.5 = 127.5, which toInt makes 127. Past the toolbar bottom, the toolbar gets
				// a solid color, alpha 255 and the gray icon.
				mDistanceY += dy
				val toolbarHeight = toolbar.bottom
				if (mDistanceY <= toolbarHeight) {
					message_btn.setImageResource(R.mipmap.ic_message)
					val scale: Float = mDistanceY / toolbarHeight
					val alpha =
							(255 * scale)
					val color = Color.argb(
							alpha.toInt(),
							245, 245, 245)

					mAlpha = alpha.toInt()
					toolbar.setBackgroundColor(color)
					StatusBarUtil.setTranslucentForImageViewInFragment(getHostActivity(), alpha.toInt(), null)
				} else {
					toolbar.setBackgroundResource(R.color.color_f5f5f5)
					mAlpha = 255
					StatusBarUtil.setTranslucentForImageViewInFragment(getHostActivity(), 255, null)
					message_btn.setImageResource(R.mipmap.ic_gray_message)
				}

			}
		})
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putInt("currentAlpha", mAlpha)
	}

	override fun onViewStateRestored(savedInstanceState: Bundle?) {
		super.onViewStateRestored(savedInstanceState)
		// Falls back to 0 when no bundle exists, so a fresh view starts fully transparent.
		mAlpha = savedInstanceState?.getInt("currentAlpha") ?: 0
	}


	override fun initializedData() {
		showLoadingDialog()
		loadData()


	}

	/**
	 * The six requests run in parallel with no order between them. Each one except
	 * getUnreadMsgCount shows the loading dialog and closes it in doFinally.
	 */
	private fun loadData() {
		loadBannerData()
		loadCategoryData()
		loadModuleData()
		loadBottomModule()
		loadGoodsData()
		getUnreadMsgCount()
	}

	private fun getUnreadMsgCount() {
		if (UserManager.isToken()) {
			// Runs only when a token exists; otherwise the badge is hidden. The badge is shown
			// only for a count above 0, an unsuccessful response leaves it as it is, and an error
			// shows a toast.
			addDisposable(DataManager.ins.unreadMessageNumber(UserManager.getToken()!!)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(Consumer {
						if (it.isSuccessful()) {
							if (it.data == null) {
								msg_count_tv.visibility = View.GONE
							} else {
								if (it.data > 0) {
									msg_count_tv.visibility = View.VISIBLE
								} else {
									msg_count_tv.visibility = View.GONE
								}
							}
						}
					}, Consumer {
						showToast(it.message)
					})
			)
		} else {
			msg_count_tv.visibility = View.GONE
		}

	}

	private fun loadBottomModule() {

		showLoadingDialog()
		// Module group 2 fills the divider section, and group 1 below fills the hot section.
		// Errors are only printed.
		addDisposable(DataManager.ins.getModulePics(2)
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally { closeLoadingDialog() }
				.subscribe(Consumer {
					if (it.isSuccessful()) {
						mDividerAdapter.setNewData(it.data)
					}
				}, Consumer {
					it.printStackTrace()
				}))
	}


	private fun loadModuleData() {
		showLoadingDialog()
		addDisposable(DataManager.ins.getModulePics(1)
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally { closeLoadingDialog() }
				.subscribe(Consumer {
					if (it.isSuccessful()) {
						mHotCategoryAdapter.setNewData(it.data)
					}

				}, Consumer {
					it.printStackTrace()
				}))
	}

	private fun loadCategoryData() {

		showLoadingDialog()
		addDisposable(DataManager.ins.getGoodsCategorys()
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally { closeLoadingDialog() }
				.subscribe(Consumer {
					if (it.isSuccessful()) {
						mCategoryAdapter.setNewData(it.data)
						// The adapter gets the data even when it is null or empty, but it is
						// cached with Paper under "_category" only when it is non-empty.
						if (it.dataIsNotNull() && it.data!!.isNotEmpty()) {
							val result = Paper.book().write("_category", it.data)
							println("result:$result")
						}
					}

				}, Consumer {
					it.printStackTrace()
				}))
	}

	private fun loadBannerData() {
		showLoadingDialog()
		addDisposable(DataManager.ins.getIndexBanner()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }
                .subscribe(Consumer {
                    if (it.isSuccessful()) {
                        // The banner adapter takes a list of lists: one inner list holding every
                        // banner, or an empty outer list when none came back.
                        val data = ArrayList<ArrayList<Banner>>()
                        it.data?.let {
                            if (it.isNotEmpty()) {
                                data.add(it)
                            }
                        }
                        mBannerAdapter.setNewData(data)
                    }
				}, Consumer {
					it.printStackTrace()
				}))
	}

	private fun loadGoodsData(refresh: Boolean = true) {
		if (refresh) {
			// A refresh resets the page index before the request, so the first page is fetched
			// again.
			mPagingModel.restPageIndex()
		}
		showLoadingDialog()
		// The values 1, "desc" and "" are passed as they are; only the page index and page size
		// change between calls.
		addDisposable(DataManager.ins.officialRecommend(1, "desc", mPagingModel.pageIndex, mPagingModel.pageSize, "")
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally {
					// The same refresh flag picks whether the refresh or the load-more indicator
					// is finished, on success and on error alike.
					closeLoadingDialog()
					if (refresh) {
						refreshLayout?.finishRefresh()
					} else {
						refreshLayout?.finishLoadmore()
					}
				}
				.subscribe(Consumer {
					if (it.isSuccessful() && it.dataIsNotNull()) {
						// A refresh replaces the list, and load-more appends to it.
						if (refresh) {
							mBottomListAdapter.setNewData(it.data)
						} else {
							mBottomListAdapter.addData(it.data)
						}
						// An empty page keeps the index unchanged, so the next load-more asks for
						// the same page again.
						if (it.data!!.isNotEmpty()) {
							mPagingModel.addIndex()
						}
					}
				}, Consumer {
					it.printStackTrace()
					showToast(it.message)
				}))
	}

	override fun onClick(v: View?) {


	}

	override fun onSupportVisible() {
		super.onSupportVisible()
		// The unread badge is refreshed each time this screen becomes visible, and the saved alpha
		// is re-applied to the status bar once the view exists.
		getUnreadMsgCount()
		if (isFirst) {
			StatusBarUtil.setTranslucentForImageViewInFragment(getHostActivity(), mAlpha, findViewById(R.id.fl_toolbar))
		}
	}

}
