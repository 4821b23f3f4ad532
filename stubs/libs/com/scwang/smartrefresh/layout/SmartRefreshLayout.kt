// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Holds one content view. Pulling the content down while it is at its top (or [autoRefresh])
 * runs the refresh listener; pulling it up while it is at its end runs the load-more listener.
 * Both stay running until [finishRefresh] / [finishLoadmore]. Callbacks are synchronous.
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs), RefreshLayout {

    private class HeaderView(context: Context) : TextView(context), RefreshHeader

    private val header = HeaderView(context)
    private val footer = TextView(context)
    private val indicatorHeight = (60 * resources.displayMetrics.density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var refreshListener: OnRefreshListener? = null
    private var loadmoreListener: OnLoadmoreListener? = null
    private var multiPurposeListener: OnMultiPurposeListener? = null
    private var enableLoadmore = true
    private var state = RefreshState.None

    private var downY = 0f
    private var dragging = false
    private var pullingDown = false

    init {
        header.gravity = Gravity.CENTER
        footer.gravity = Gravity.CENTER
        addView(header)
        addView(footer)
    }

    private val content: View?
        get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== header && it !== footer }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setOnLoadmoreListener(listener: OnLoadmoreListener) {
        loadmoreListener = listener
    }

    fun setOnMultiPurposeListener(listener: OnMultiPurposeListener) {
        multiPurposeListener = listener
    }

    fun setEnableLoadmore(enable: Boolean) {
        enableLoadmore = enable
    }

    /** Shows the header and starts a refresh, as a full pull would; only when idle. */
    fun autoRefresh(): Boolean {
        // Unlike the library, which animates the header down before the refresh listener runs,
        // this stub jumps straight to the full header height and calls the listener before
        // returning.
        if (state != RefreshState.None) return false
        pullingDown = true
        moveTo(indicatorHeight.toFloat())
        startRefresh()
        return true
    }

    override fun finishRefresh() {
        if (state != RefreshState.Refreshing) return
        setState(RefreshState.RefreshFinish)
        // The content and header jump back at once, and the state is None again before this
        // returns; the library animates them back instead.
        translate(0f)
        setState(RefreshState.None)
    }

    override fun finishLoadmore() {
        if (state != RefreshState.Loading) return
        setState(RefreshState.LoadFinish)
        translate(0f)
        setState(RefreshState.None)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val horizontal = paddingLeft + paddingRight
        val vertical = paddingTop + paddingBottom
        val view = content
        if (view != null && view.visibility != View.GONE) {
            view.measure(
                getChildMeasureSpec(widthMeasureSpec, horizontal, view.layoutParams.width),
                getChildMeasureSpec(heightMeasureSpec, vertical, view.layoutParams.height)
            )
        }
        val width = resolveSize((view?.measuredWidth ?: 0) + horizontal, widthMeasureSpec)
        val height = resolveSize((view?.measuredHeight ?: 0) + vertical, heightMeasureSpec)
        setMeasuredDimension(width, height)
        val exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val exactHeight = MeasureSpec.makeMeasureSpec(indicatorHeight, MeasureSpec.EXACTLY)
        header.measure(exactWidth, exactHeight)
        footer.measure(exactWidth, exactHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        content?.let { it.layout(paddingLeft, paddingTop, paddingLeft + it.measuredWidth, paddingTop + it.measuredHeight) }
        // Both sit just outside the bounds and come into view as the content is translated.
        header.layout(0, -indicatorHeight, r - l, 0)
        footer.layout(0, b - t, r - l, b - t + indicatorHeight)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging) dragging = startsDrag(ev.y - downY)
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) dragging = startsDrag(ev.y - downY)
                if (dragging) {
                    // Half the finger's travel, never past the start point in the other direction.
                    val dy = (ev.y - downY) / 2
                    moveTo(if (pullingDown) Math.max(dy, 0f) else Math.min(dy, 0f))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                release()
            }
        }
        return true
    }

    /** A drag starts when idle and the content cannot scroll further in the drag's direction. */
    private fun startsDrag(dy: Float): Boolean {
        val view = content ?: return false
        if (state != RefreshState.None || Math.abs(dy) < touchSlop) return false
        pullingDown = dy > 0
        return if (pullingDown) !view.canScrollVertically(-1)
        else enableLoadmore && loadmoreListener != null && !view.canScrollVertically(1)
    }

    private fun moveTo(offset: Float) {
        translate(offset)
        if (pullingDown) {
            setState(if (offset >= indicatorHeight) RefreshState.ReleaseToRefresh else RefreshState.PullDownToRefresh)
            multiPurposeListener?.onHeaderPulling(header, offset / indicatorHeight, offset.toInt(), indicatorHeight, indicatorHeight)
        } else {
            setState(if (-offset >= indicatorHeight) RefreshState.ReleaseToLoad else RefreshState.PullToUpLoad)
        }
    }

    private fun release() {
        // Each release here moves the views in one step with no animation, whereas the library
        // animates the header or footer into place or back.
        when (state) {
            RefreshState.ReleaseToRefresh -> startRefresh()
            RefreshState.ReleaseToLoad -> {
                translate(-indicatorHeight.toFloat())
                setState(RefreshState.Loading)
                loadmoreListener?.onLoadmore(this)
            }
            RefreshState.PullDownToRefresh -> cancel(RefreshState.PullDownCanceled)
            RefreshState.PullToUpLoad -> cancel(RefreshState.PullUpCanceled)
            else -> {}
        }
    }

    private fun startRefresh() {
        translate(indicatorHeight.toFloat())
        setState(RefreshState.Refreshing)
        refreshListener?.onRefresh(this)
    }

    private fun cancel(canceled: RefreshState) {
        setState(canceled)
        translate(0f)
        setState(RefreshState.None)
    }

    private fun translate(offset: Float) {
        content?.translationY = offset
        header.translationY = offset
        footer.translationY = offset
    }

    private fun setState(newState: RefreshState) {
        if (newState == state) return
        val oldState = state
        state = newState
        when (newState) {
            RefreshState.PullDownToRefresh -> header.text = "下拉刷新"
            RefreshState.ReleaseToRefresh -> header.text = "释放立即刷新"
            RefreshState.Refreshing -> header.text = "正在刷新..."
            RefreshState.RefreshFinish -> header.text = "刷新完成"
            RefreshState.PullToUpLoad -> footer.text = "上拉加载更多"
            RefreshState.ReleaseToLoad -> footer.text = "释放立即加载"
            RefreshState.Loading -> footer.text = "正在加载..."
            RefreshState.LoadFinish -> footer.text = "加载完成"
            else -> {}
        }
        multiPurposeListener?.onStateChanged(this, oldState, newState)
    }
}
