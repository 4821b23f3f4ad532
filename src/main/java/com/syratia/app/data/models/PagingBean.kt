package com.syratia.app.data.models

/**
 * Paging state of a list screen: the 1-based page number to request next and the page size.
 * A refresh calls restPageIndex() before requesting; addIndex() moves on after a page arrived.
 */
class PagingBean {

    /** Rows per page; a list shorter than this has no more pages. */
    val mPageSize = 10

    val pageSize: Int
        get() = mPageSize

    var pageIndex = FIRST_PAGE
        private set

    fun restPageIndex() {
        pageIndex = FIRST_PAGE
    }

    fun addIndex() {
        pageIndex++
    }

    companion object {
        private const val FIRST_PAGE = 1
    }
}
