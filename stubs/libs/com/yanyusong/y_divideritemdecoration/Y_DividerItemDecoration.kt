// Stand-in for Y_DividerItemDecoration (not served here): only the members this app calls.
package com.yanyusong.y_divideritemdecoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View

/**
 * Leaves room beside each item for the lines [getDivider] gives for its adapter position and
 * draws them there.
 */
abstract class Y_DividerItemDecoration(private val mContext: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint()

    abstract fun getDivider(itemPosition: Int): Y_Divider?

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = getDivider(parent.getChildAdapterPosition(view)) ?: return
        // Top and bottom offsets stay 0 because this stub knows only left and right side lines;
        // the library's dividers can also have top and bottom lines.
        outRect.set(width(divider.leftSideLine), 0, width(divider.rightSideLine), 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val divider = getDivider(parent.getChildAdapterPosition(child)) ?: continue
            divider.leftSideLine?.let { draw(c, it, child.left - width(it), child.left, child) }
            divider.rightSideLine?.let { draw(c, it, child.right, child.right + width(it), child) }
        }
    }

    private fun draw(c: Canvas, line: Y_SideLine, left: Int, right: Int, child: View) {
        if (!line.isHave) return
        paint.color = line.color
        val dx = child.translationX
        val dy = child.translationY
        c.drawRect(left + dx, child.top + px(line.startPaddingDp) + dy, right + dx, child.bottom - px(line.endPaddingDp) + dy, paint)
    }

    private fun width(line: Y_SideLine?): Int =
        if (line != null && line.isHave) Math.ceil(px(line.widthDp).toDouble()).toInt() else 0

    private fun px(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.resources.displayMetrics)
}
