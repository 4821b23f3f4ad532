/*
 * Shows or hides a back-to-top view according to RecyclerView scroll state changes.
 */
package com.syratia.app.util

import android.support.v7.widget.RecyclerView
import android.view.View

import com.alibaba.android.vlayout.VirtualLayoutManager

class MyRecyclerViewScrollListener(val rebackTop: View): RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // The cast requires a VirtualLayoutManager; any other layout manager throws
        // ClassCastException here.
        val manager = recyclerView.layoutManager as VirtualLayoutManager
        val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
        // When scrolling goes idle, the view appears unless item 0 is first visible; dragging
        // hides it, and settling leaves it unchanged.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (firstVisibleItemPosition == 0) {
                rebackTop.visibility = View.INVISIBLE
            } else {
                rebackTop.visibility = View.VISIBLE
            }
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            rebackTop.visibility = View.INVISIBLE
        }
    }
}
