// Stand-in for PagerBottomTabStrip (not served here): only the members this app calls.
package me.majiajie.pagerbottomtabstrip

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener

/** Keeps which item is selected; taps and [setSelect] move it and tell the listeners. */
class NavigationController internal constructor(private val items: List<BaseTabItem>) {

    private val listeners = ArrayList<OnTabItemSelectedListener>()

    /** Index of the selected item. */
    var selected = 0
        private set

    init {
        items.forEachIndexed { index, item ->
            item.setChecked(index == selected)
            item.setOnClickListener { setSelect(index) }
        }
    }

    fun addTabItemSelectedListener(listener: OnTabItemSelectedListener) {
        listeners.add(listener)
    }

    fun setSelect(index: Int) {
        if (index == selected) {
            listeners.toList().forEach { it.onRepeat(index) }
            return
        }
        val old = selected
        selected = index
        items.forEachIndexed { i, item -> item.setChecked(i == index) }
        listeners.toList().forEach { it.onSelected(index, old) }
    }
}
