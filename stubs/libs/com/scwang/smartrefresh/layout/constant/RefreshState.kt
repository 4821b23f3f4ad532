// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.constant

enum class RefreshState {
    None,
    PullDownToRefresh, ReleaseToRefresh, PullDownCanceled, Refreshing, RefreshFinish,
    PullToUpLoad, ReleaseToLoad, PullUpCanceled, Loading, LoadFinish
}
