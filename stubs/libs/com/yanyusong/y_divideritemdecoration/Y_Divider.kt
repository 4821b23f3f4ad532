// Stand-in for Y_DividerItemDecoration (not served here): only the members this app calls.
package com.yanyusong.y_divideritemdecoration

/** One side's line of an item: its colour, width and the gaps left at its two ends, in dp. */
class Y_SideLine(val isHave: Boolean, val color: Int, val widthDp: Float, val startPaddingDp: Float, val endPaddingDp: Float)

/** The lines drawn beside one item; a null side has none. */
class Y_Divider(val leftSideLine: Y_SideLine?, val rightSideLine: Y_SideLine?)

class Y_DividerBuilder {
    private var left: Y_SideLine? = null
    private var right: Y_SideLine? = null

    fun setLeftSideLine(isHave: Boolean, color: Int, widthDp: Float, startPaddingDp: Float, endPaddingDp: Float): Y_DividerBuilder {
        left = Y_SideLine(isHave, color, widthDp, startPaddingDp, endPaddingDp)
        return this
    }

    fun setRightSideLine(isHave: Boolean, color: Int, widthDp: Float, startPaddingDp: Float, endPaddingDp: Float): Y_DividerBuilder {
        right = Y_SideLine(isHave, color, widthDp, startPaddingDp, endPaddingDp)
        return this
    }

    fun create(): Y_Divider = Y_Divider(left, right)
}
