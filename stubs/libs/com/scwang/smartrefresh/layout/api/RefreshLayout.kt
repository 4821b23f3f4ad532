// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.api

/** What listeners receive: the layout whose refresh or load-more they may end. */
interface RefreshLayout {
    fun finishRefresh()
    fun finishLoadmore()
}
