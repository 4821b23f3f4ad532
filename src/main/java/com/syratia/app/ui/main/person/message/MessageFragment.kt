/*
 * Shows the signed-in user's messages as a paged list. getRecyclerViewAdapter builds a
 * DelegateAdapter holding a single MessageAdapter, laid out by a LinearLayoutHelper. Tapping a row
 * opens MessageDetailsFragment for that message's id. initializedData creates the PagingBean and
 * then calls autoRefresh. Refresh and load-more both go through loadData, which replaces or
 * appends rows and advances the page index only after a non-empty page. The order matters:
 * mPagingModel has to exist before the first refresh, and mMessageAdapter before any response
 * comes back.
 */
package com.syratia.app.ui.main.person.message

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.MsgEntity
import com.syratia.app.data.models.PagingBean
import com.syratia.app.ui.base.BaseListFragment
import com.syratia.app.ui.base.IOnItemClickListener
import com.syratia.app.util.dp2px
import com.prilaria.feedel.data.DataManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers

class MessageFragment : BaseListFragment() {
    private lateinit var mMessageAdapter: MessageAdapter


    private lateinit var mPagingModel: PagingBean


    override fun initializeToolbar() {
        setToolbarTitle("消息")

    }

    override fun getRecyclerViewAdapter(layoutManager: RecyclerView.LayoutManager): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // The cast throws ClassCastException unless the base class supplies a
        // VirtualLayoutManager.
        val mAdapter = DelegateAdapter((layoutManager as VirtualLayoutManager), true)
        val helper = LinearLayoutHelper()

        val margin = context!!.dp2px(10)
        helper.setDividerHeight(context!!.dp2px(1))
        helper.bgColor = getResColor(R.color.color_f5f5f5)
        // Arguments are left, top, right, bottom, so the list gets 10dp above and below but no
        // side margins.
        helper.setMargin(0, margin, 0, margin)
        mMessageAdapter = MessageAdapter(helper)
        mAdapter.addAdapter(mMessageAdapter)
        mMessageAdapter.mItemClickListener = object : IOnItemClickListener<MsgEntity> {
            override fun onItemClick(view: View, position: Int, t: MsgEntity) {
                // t.id!! throws if the message has no id.
                start(MessageDetailsFragment.newInstance(t.id!!))
            }
        }
        return mAdapter
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        loadData()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        loadData(false)
    }

    override fun initializedData() {
        mPagingModel = PagingBean()
        autoRefresh()
    }

    /**
     * Defaults to a refresh. Only onLoadmore passes false.
     */
    private fun loadData(refresh: Boolean = true) {
        if (refresh) {
            // Resetting here means the refresh asks for the first page, and its rows replace the
            // whole list.
            mPagingModel.restPageIndex()
        }

        addDisposable(
            DataManager.ins.getMyMessage(
                UserManager.getToken()!!,
                mPagingModel.pageIndex,
                mPagingModel.pageSize
            )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {

                    // Runs on success, error and dispose, ending whichever indicator this request
                    // started. The view may already be gone, hence the safe calls.
                    if (refresh) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                    }

                }.subscribe({

                    // If the response fails or has no data, the list and page index stay as they
                    // were, and only the indicator is stopped.
                    if (it.isSuccessful() && it.dataIsNotNull()) {
                        if (refresh) {
                            mMessageAdapter.setNewData(it.data)
                        } else {
                            mMessageAdapter.addData(it.data!!)
                        }
                        // Example: a refresh resets the index and gets 10 rows, so the index
                        // advances and load-more asks for the next page. If that page comes back
                        // empty, the index stays put and the next load-more asks for the same page
                        // again.
                        if (!it.data!!.isEmpty()) {

                            mPagingModel.addIndex()
                        }
                    }


                }, {
                    // Network errors show the Throwable's message, which may be null.
                    showToast(it.message)
                })
        )
    }

    override fun onClick(view: View?) {
    }


    companion object {
        fun newInstance(): MessageFragment {
            return MessageFragment()
        }
    }

}
