// Stand-in for PagerBottomTabStrip (not served here): only the members this app calls.
package me.majiajie.pagerbottomtabstrip

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem

/** The bottom bar: its items side by side with equal widths. */
class PageNavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    fun custom(): CustomBuilder = CustomBuilder()

    inner class CustomBuilder {
        private val items = ArrayList<BaseTabItem>()

        fun addItem(item: BaseTabItem): CustomBuilder {
            items.add(item)
            return this
        }

        /** Puts the items in the bar with the first one selected. */
        fun build(): NavigationController {
            removeAllViews()
            items.forEach { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
            return NavigationController(items)
        }
    }
}
