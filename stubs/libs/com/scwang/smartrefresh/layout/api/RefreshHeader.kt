// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.api

/** The header view shown above the content while it is pulled down. */
interface RefreshHeader
