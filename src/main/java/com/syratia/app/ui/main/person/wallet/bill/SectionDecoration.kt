package com.syratia.app.ui.main.person.wallet.bill

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.syratia.app.R

/**
 * Keeps the header of the section the top row belongs to pinned over the list. [headerLayoutId]
 * is the section header layout; its R.id.header_title shows the title. Titles are taken from the
 * header rows as they pass on screen.
 */
class SectionDecoration(private val headerLayoutId: Int) : RecyclerView.ItemDecoration() {

    private var mHeaderView: View? = null
    private val mTitles = sortedMapOf<Int, CharSequence>()

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val title = child.findViewById<TextView>(R.id.header_title)
            if (position != RecyclerView.NO_POSITION && title != null) {
                mTitles[position] = title.text
            }
        }
        val first = if (parent.childCount > 0) parent.getChildAdapterPosition(parent.getChildAt(0)) else RecyclerView.NO_POSITION
        val text = mTitles.headMap(first + 1).let { if (it.isEmpty()) null else it[it.lastKey()] } ?: return
        val header = mHeaderView ?: LayoutInflater.from(parent.context).inflate(headerLayoutId, parent, false).also { mHeaderView = it }
        header.findViewById<TextView>(R.id.header_title).text = text
        header.measure(View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(header.layoutParams.height, View.MeasureSpec.EXACTLY))
        header.layout(0, 0, parent.width, header.measuredHeight)
        header.draw(c)
    }
}
