/*
 * Shows the user's order list as a pull-to-refresh screen. getRecyclerViewAdapter wraps one
 * OrderListAdapter in a vlayout DelegateAdapter, and initializedData turns off load-more and
 * creates the paging state. Each refresh calls loadData, which fetches orders with the token from
 * UserManager and puts them into the adapter on the main thread. Both lateinit fields must be set
 * before loadData or onLoadmore runs: the adapter in getRecyclerViewAdapter and the PagingBean in
 * initializedData.
 */
package com.syratia.app.ui.main.person.order

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.PagingBean
import com.syratia.app.ui.base.BaseListFragment
import com.syratia.app.util.dp2px
import com.prilaria.feedel.data.DataManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers

class MyOrderFragment : BaseListFragment() {

    companion object {

        fun newInstance(): MyOrderFragment {
            return MyOrderFragment().apply {

            }
        }
    }

    /**
     * Set only in getRecyclerViewAdapter; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mOrderListAdapter: OrderListAdapter
    /**
     * Page counter that is reset on every refresh and advanced only after a non-empty response; it
     * is created in initializedData.
     */
    private lateinit var mPagingModel: PagingBean

    override fun initializeToolbar() {
        setToolbarTitle("我的订单")
    }

    override fun getRecyclerViewAdapter(layoutManager: RecyclerView.LayoutManager): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // The cast needs the base class to supply a VirtualLayoutManager; any other non-null
        // manager throws ClassCastException here.
        val mAdapter = DelegateAdapter(layoutManager as VirtualLayoutManager?, true)
        val helper = LinearLayoutHelper()
        // One 10dp value serves both as the gap between rows and as the top and bottom margin of
        // the whole section.
        val margin = context.dp2px(10)
        helper.setDividerHeight(margin)
        helper.setBgColor(getResColor(R.color.color_f5f5f5))
        helper.setMargin(0, margin, 0, margin)
        mOrderListAdapter = OrderListAdapter(helper)
        mAdapter.addAdapter(mOrderListAdapter)
        return mAdapter

    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        loadData()
    }

    override fun initializedData() {
        val layout = view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // With load-more switched off, the list is normally filled only through refresh.
        layout.setEnableLoadmore(false)
        mPagingModel = PagingBean()
        autoRefresh()
    }

    private fun loadData(refresh: Boolean = true) {
        if (refresh) {
            mPagingModel.restPageIndex()
        }
        // The token is force-unwrapped, so a missing token throws before any request is made; the
        // request itself is given no page argument.
        addDisposable(DataManager.ins.getOrderInfo(UserManager.getToken()!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally({
                    // Also runs on dispose, when the view may already be gone.
                    if (refresh) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                    }
                }).subscribe({
                    // A failed response or one with no data changes neither the list nor the page
                    // index; only errors thrown by the stream reach the toast below.
                    if (it.isSuccessful() && it.dataIsNotNull()) {
                        if (refresh) {
                            mOrderListAdapter.setNewData(it.data)
                        } else {
                            mOrderListAdapter.addData(it.data)
                        }
                        // An empty list leaves the page index where it is.
                        if (it.data!!.isNotEmpty()) {
                            mPagingModel.addIndex()
                        }
                    }
                }, {
                    showToast(it.message)
                }))
    }

    override fun onClick(view: View?) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Example: with fewer items than mPageSize, the last page came back short, so the footer
        // is closed at once; with mPageSize or more, the next page is requested.
        val itemCount = mOrderListAdapter.itemCount
        if (itemCount >= mPagingModel.mPageSize) {
            loadData(false)
        } else {
            refreshlayout.finishLoadmore()
        }
    }

}
