// Stand-in for StatusBarUtil (not served here): only the members this app calls.
package com.jaeger.library

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import java.util.Collections
import java.util.WeakHashMap

object StatusBarUtil {

    /** Views already pushed below the status bar; each is offset once however often it is passed. */
    private val offsetViews: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    /** Gives the status bar the opaque [color]; the layout beneath it is left as it is. */
    fun setColor(activity: Activity, color: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    /**
     * Lets the content draw under the status bar, which becomes black with [statusBarAlpha]
     * (0 transparent .. 255 opaque), and moves [needOffsetView] down by the status bar's height.
     */
    fun setTranslucentForImageViewInFragment(activity: Activity, statusBarAlpha: Int, needOffsetView: View?) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.argb(statusBarAlpha.coerceIn(0, 255), 0, 0, 0)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (needOffsetView == null || !offsetViews.add(needOffsetView)) return
        val height = statusBarHeight(activity)
        val lp = needOffsetView.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin += height
            needOffsetView.layoutParams = lp
        } else {
            needOffsetView.setPadding(needOffsetView.paddingLeft, needOffsetView.paddingTop + height,
                needOffsetView.paddingRight, needOffsetView.paddingBottom)
        }
    }

    private fun statusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
