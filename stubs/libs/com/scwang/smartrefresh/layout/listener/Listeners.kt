// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
// OnRefreshListener and OnLoadmoreListener are Java, as in the library, so that overrides may
// take the layout as nullable or not.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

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
