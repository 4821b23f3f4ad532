// Stand-in for the sectioned vlayout adapter (not served here): only the members this app calls.
package com.mario.baseadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.mario.baseadapter.holder.VBaseHolderHelper

/**
 * Lays out each section as a [headerLayoutRes] row bound by [convert], then its
 * [getItemChildCount] rows of [childLayoutRes] bound by [convertChildItem].
 */
abstract class VBaseSectionedAdapter<T>(
    private val headerLayoutRes: Int,
    private val childLayoutRes: Int,
    private val layoutHelper: LayoutHelper
) : DelegateAdapter.Adapter<VBaseHolderHelper>() {

    private val sections = ArrayList<T>()

    abstract fun getItemChildCount(section: Int): Int

    /** Binds the header row of [section2Model], found at adapter [position]. */
    abstract fun convert(helper: VBaseHolderHelper, section2Model: T, position: Int)

    /**
     * Binds child [relativePosition] of [section]; [absoPsition] counts the child rows of all
     * sections before it.
     */
    abstract fun convertChildItem(helper: VBaseHolderHelper, section: Int, relativePosition: Int, absoPsition: Int)

    fun getItem(section: Int): T = sections[section]

    /** Appends [items] as new sections, or replaces all sections with them when [refresh]. */
    fun addItems(items: List<T>, refresh: Boolean = false) {
        if (refresh) sections.clear()
        sections.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

    override fun getItemCount(): Int = sections.indices.sumOf { getItemChildCount(it) + 1 }

    override fun getItemViewType(position: Int): Int =
        if (locate(position).second < 0) headerLayoutRes else childLayoutRes

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VBaseHolderHelper =
        VBaseHolderHelper(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: VBaseHolderHelper, position: Int) {
        val (section, child) = locate(position)
        if (child < 0) convert(holder, sections[section], position)
        else convertChildItem(holder, section, child, position - section - 1)
    }

    /** The section holding [position] and the child index there, -1 for its header row. */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        for (section in sections.indices) {
            val end = start + getItemChildCount(section)
            if (position <= end) return Pair(section, position - start - 1)
            start = end + 1
        }
        throw IndexOutOfBoundsException("position $position, item count $itemCount")
    }
}
