/*
 * Shows one user's team members as a paged list with pull-to-refresh and load-more, and drills
 * down a level when a member is tapped. It does this by opening a new TeamFragment for that
 * member's puserId. getRecyclerViewAdapter builds mTeamListAdapter inside a vlayout
 * DelegateAdapter. initializedData creates mPagingModel and then starts a refresh. Both lateinit
 * fields must be set before loadData runs. loadData fetches one page from DataManager.getTeam and
 * shares mPagingModel with onLoadmore, which uses it to decide whether another page can exist.
 */
package com.syratia.app.ui.main.person.team

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.PagingBean
import com.syratia.app.data.models.TeamEntity
import com.syratia.app.ui.base.BaseListFragment
import com.syratia.app.ui.base.IOnItemClickListener
import com.syratia.app.util.dp2px
import com.prilaria.feedel.data.DataManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers

class TeamFragment : BaseListFragment() {

    private var puserId: Long? = null
    private lateinit var mTeamListAdapter: TeamListAdapter
    private lateinit var mPagingModel: PagingBean

    override fun initializeToolbar() {
        setToolbarTitle("我的团队")
    }

    override fun getRecyclerViewAdapter(layoutManager: RecyclerView.LayoutManager): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // The cast holds only if the base class passes a VirtualLayoutManager; any other manager
        // throws ClassCastException here.
        val mAdapter = DelegateAdapter(layoutManager as VirtualLayoutManager, true)
        val helper = LinearLayoutHelper()
        helper.run {
            bgColor = getResColor(R.color.color_f5f5f5)
            setDividerHeight(requireContext().dp2px(10))
        }
        mTeamListAdapter = TeamListAdapter(helper)
        mAdapter.addAdapter(mTeamListAdapter)
        mTeamListAdapter.mItemClickListener = object : IOnItemClickListener<TeamEntity> {
            override fun onItemClick(view: View, position: Int, t: TeamEntity) {
                mTeamListAdapter.getItem(position)?.let { start(TeamFragment.newInstance(it.puserId)) }
            }
        }
        return mAdapter
    }

    override fun parseArguments(extras: Bundle?) {
        // If the key is absent, getLong returns 0, which loadData sends as an empty id. puserId is
        // null only when there is no Bundle.
        puserId = extras?.getLong("puserId")
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        loadData()
    }

    override fun initializedData() {
        mPagingModel = PagingBean()
        autoRefresh()
    }

    private fun loadData(refresh: Boolean = true) {
        if (refresh) {
            // A refresh restarts from the first page. Load-more continues from the index left by
            // the last non-empty page.
            mPagingModel.restPageIndex()
        }
        // An id of 0 is sent as an empty string, and any other id as its decimal text.
        addDisposable(DataManager.ins.getTeam(UserManager.getToken()!!,
            if (puserId != 0L) "${puserId}" else "",
            mPagingModel.pageIndex,
            mPagingModel.pageSize)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally runs on success, error and dispose, and ends whichever spinner,
                // refresh or load-more, started this request. On dispose the view may be gone.
                if (refresh) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                }
            }
            .subscribe(
                {
                    if (it.isSuccessful() && it.dataIsNotNull()) {
                        if (refresh) {
                            // A refresh replaces the rows, while load-more appends them.
                            mTeamListAdapter.setNewData(it.data)
                        } else {
                            mTeamListAdapter.addData(it.data)
                        }
                        // The page index advances only on a non-empty page, so an empty page is
                        // requested again on the next load-more.
                        if (it.data!!.isNotEmpty()) {
                            mPagingModel.addIndex()
                        }
                    }
                },
                {
                    // Network or parse errors surface only as a toast. A response that is not
                    // successful, or has null data, leaves the list unchanged silently.
                    showToast(it.message)
                }
            ))
    }

    override fun onClick(view: View?) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        val itemCount = mTeamListAdapter.itemCount
        // Fewer items than one page means there is nothing more to load
        if (itemCount >= mPagingModel.mPageSize) {
            loadData(false)
        } else {
            refreshlayout.finishLoadmore()
        }
    }

    companion object {
        fun newInstance(puserId: Long?): TeamFragment {
            val args = Bundle()
            // A null id stores nothing, and the new fragment then reads 0 from its arguments.
            puserId?.let {
                args.putLong("puserId", it)
            }
            val fragment = TeamFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
