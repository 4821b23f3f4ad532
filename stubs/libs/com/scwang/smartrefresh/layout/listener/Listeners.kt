// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

fun interface OnRefreshListener {
    fun onRefresh(refreshlayout: RefreshLayout)
}

fun interface OnLoadmoreListener {
    fun onLoadmore(refreshlayout: RefreshLayout)
}

/** Told how far the header is pulled and of every state change. */
interface OnMultiPurposeListener {
    fun onHeaderPulling(header: RefreshHeader?, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int)
    fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState)
}

open class SimpleMultiPurposeListener : OnMultiPurposeListener {
    override fun onHeaderPulling(header: RefreshHeader?, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
    }
}
