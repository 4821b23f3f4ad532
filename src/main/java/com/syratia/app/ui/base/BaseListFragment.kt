/*
 * Builds a list screen from one fixed layout that holds a toolbar, a top header container, a
 * SmartRefreshLayout and a RecyclerView. BaseFragment calls initializedView once the view exists.
 * It runs the toolbar hook, hands the header container to subclasses, and registers this fragment
 * as the refresh and load-more listener. It then installs the layout manager and the adapter the
 * subclass builds for that manager, and makes the back button pop this fragment.
 */
package com.syratia.app.ui.base

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.vlayout.VirtualLayoutManager
import com.syratia.app.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 封装一个[SmartRefreshLayout]+[RecyclerView]布局!
 * */
abstract class BaseListFragment : BaseFragment(), OnRefreshListener, OnLoadmoreListener {

    abstract fun initializeToolbar()
    abstract fun getRecyclerViewAdapter(layoutManager: RecyclerView.LayoutManager): RecyclerView.Adapter<RecyclerView.ViewHolder>
    abstract override fun onRefresh(refreshlayout: RefreshLayout)
    abstract override fun onLoadmore(refreshlayout: RefreshLayout)

    override fun getRootViewLayoutId(): Int {
        return R.layout.base_list_fragment
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        initializeToolbar()
        // The view!! calls rely on the view existing, which holds here because BaseFragment calls
        // initializedView from onActivityCreated.
        initializedTopHeaderContainer(view!!.findViewById(R.id.top_header_container))

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadmoreListener(this)

        // Stored before the adapter is requested, so getRecyclerViewAdapter and later
        // getLayoutManager calls see the same instance.
        mLayoutManager = getRecyclerViewLayoutManager()
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = mLayoutManager
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = getRecyclerViewAdapter(mLayoutManager)

        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }
    }


    open fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        // The default is VirtualLayoutManager, which vlayout DelegateAdapter-based adapters work
        // with; override this to use another manager.
        return VirtualLayoutManager(getHostActivity())

    }


    open fun initializedTopHeaderContainer(top_header_container: LinearLayout) {

    }

    private lateinit var mLayoutManager: RecyclerView.LayoutManager

    /**
     * Throws UninitializedPropertyAccessException if called before initializedView has set
     * mLayoutManager.
     */
    fun getLayoutManager(): RecyclerView.LayoutManager {
        return mLayoutManager
    }


    fun showToolbar(isShow: Boolean) {
        // GONE rather than INVISIBLE, so the hidden toolbar takes up no space.
        view!!.findViewById<RelativeLayout>(R.id.toolbar).visibility =
                if(isShow) View.VISIBLE else View.GONE
    }

    fun setToolbarTitle(title: String) {
        view!!.findViewById<TextView>(R.id.toolbar_title).text = title
    }


    fun autoRefresh() {
        // Starts a refresh through the layout, which then calls onRefresh on this fragment.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

}
