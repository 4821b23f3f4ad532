package com.syratia.app.widgets

import android.content.Context
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller

/**
 * Holds two children, each as tall as this layout: the goods front on top and the details below
 * it. Dragging up past the end of the front (or smoothOpen) scrolls the details into view;
 * dragging down past the top of the details (or smoothClose) scrolls back. Each change of state
 * is reported to [OnSlideDetailsListener.onStatucChanged].
 */
class SlideDetailsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    enum class Status { OPEN, CLOSE }

    interface OnSlideDetailsListener {
        fun onStatucChanged(status: Status?)
    }

    private val scroller = Scroller(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var listener: OnSlideDetailsListener? = null
    private var status = Status.CLOSE
    private var dragging = false
    private var downY = 0f
    private var lastY = 0f

    /** Moves the scroll one animation frame at a time until the scroller is done. */
    private val scrollStep = object : Runnable {
        override fun run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(0, scroller.currY)
                ViewCompat.postOnAnimation(this@SlideDetailsLayout, this)
            }
        }
    }

    fun setOnSlideDetailsListener(listener: OnSlideDetailsListener?) {
        this.listener = listener
    }

    fun smoothOpen(smooth: Boolean) {
        moveTo(Status.OPEN, height, smooth)
    }

    fun smoothClose(smooth: Boolean) {
        moveTo(Status.CLOSE, 0, smooth)
    }

    private fun moveTo(target: Status, y: Int, smooth: Boolean) {
        removeCallbacks(scrollStep)
        if (smooth) {
            scroller.startScroll(0, scrollY, 0, y - scrollY, DURATION)
            ViewCompat.postOnAnimation(this, scrollStep)
        } else {
            scroller.forceFinished(true)
            scrollTo(0, y)
        }
        if (status != target) {
            status = target
            listener?.onStatucChanged(target)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val h = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(w, h)
        val childW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
        val childH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) {
            getChildAt(i).measure(childW, childH)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val h = b - t
        for (i in 0 until childCount) {
            getChildAt(i).layout(0, i * h, r - l, (i + 1) * h)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the details in view when the height changes while open.
        if (status == Status.OPEN) scrollTo(0, h)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && startsDrag(ev.y - downY)) {
                dragging = true
                lastY = ev.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // No child took the touch: this layout follows it itself.
                downY = ev.y
                lastY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && startsDrag(ev.y - downY)) {
                    dragging = true
                    lastY = ev.y
                }
                if (dragging) {
                    removeCallbacks(scrollStep)
                    scroller.forceFinished(true)
                    val y = (scrollY - (ev.y - lastY)).toInt().coerceIn(0, height)
                    scrollTo(0, y)
                    lastY = ev.y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) settle()
                dragging = false
            }
        }
        return true
    }

    /**
     * A vertical move past the touch slop starts a drag: upwards while closed once the front
     * cannot scroll further down its content, downwards while open once the details are at their
     * top.
     */
    private fun startsDrag(dy: Float): Boolean {
        if (childCount < 2 || Math.abs(dy) <= touchSlop) return false
        return if (status == Status.CLOSE) {
            dy < 0 && !canScroll(getChildAt(0), 1)
        } else {
            dy > 0 && !canScroll(getChildAt(1), -1)
        }
    }

    /** Whether the view or any visible view inside it can still scroll in that direction. */
    private fun canScroll(v: View, direction: Int): Boolean {
        if (v.visibility != View.VISIBLE) return false
        if (v.canScrollVertically(direction)) return true
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                if (canScroll(v.getChildAt(i), direction)) return true
            }
        }
        return false
    }

    /** After a drag: past the threshold the other state is taken, otherwise the current one. */
    private fun settle() {
        val open = if (status == Status.CLOSE) {
            scrollY > height * THRESHOLD
        } else {
            scrollY > height * (1 - THRESHOLD)
        }
        if (open) smoothOpen(true) else smoothClose(true)
    }

    companion object {
        /** Share of the height a drag must cover to switch. */
        private const val THRESHOLD = 0.2f
        private const val DURATION = 300
    }
}
