// Stand-in for PagerBottomTabStrip (not served here): only the members this app calls.
package me.majiajie.pagerbottomtabstrip.item

import android.content.Context
import android.widget.FrameLayout

/** One item of the bar; it redraws itself for the checked state. */
abstract class BaseTabItem(context: Context) : FrameLayout(context) {
    abstract fun setChecked(checked: Boolean)
}
