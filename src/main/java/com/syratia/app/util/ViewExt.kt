/*
 * Extension functions on View, TextView and EditText for resizing, copying a view into a bitmap,
 * strike-through text, checking and changing visibility, fade animations and showing the soft
 * keyboard. Each one acts directly on its receiver and keeps no state of its own.
 */
package com.syratia.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

fun View.resize(width: Int, height: Int) {
    val lp = this.layoutParams
    // Does nothing when the view has no layout params yet; reassigning them through the setter
    // makes the view request a new layout.
    lp?.let {
        it.width = width
        it.height = height
        this.layoutParams = lp
    }
}


/**
 * Draws the view through its drawing cache and returns a copy, so the bitmap stays valid after the
 * cache is turned off and destroyed here.
 */
fun View.drawingCacheCopy(): Bitmap {
    isDrawingCacheEnabled = true
    buildDrawingCache()
    val bitmap = Bitmap.createBitmap(drawingCache)
    isDrawingCacheEnabled = false
    destroyDrawingCache()
    return bitmap
}


fun TextView.deleteLine() {
    // ORs the strike-through bit into the paint's existing flags, so any other flags stay set.
    paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    paint.isAntiAlias = true
}


/**
 * 可见状态
 */
fun View.isVisible() = this.visibility == View.VISIBLE

/**
 * Gone状态
 */
fun View.isGone() = this.visibility == View.GONE

/**
 * 不可见状态
 */
fun View.isInvisible() = this.visibility == View.INVISIBLE

/**
 * 设置可见
 */
fun View.visiable() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

/**
 * 设置不可见
 */
fun View.invisiable() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

fun View.gone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

/**
 * 来回切换隐藏状态
 */
fun View.toggle() {
    // Only VISIBLE counts as shown, so an INVISIBLE view becomes VISIBLE, not GONE.
    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

/**
 * 淡入
 */
fun View.fadeIn(duration: Long = 400): ViewPropertyAnimator? = animate().alpha(1.0f).setDuration(duration)

/**
 * 淡出
 */
fun View.fadeOut(duration: Long = 400): ViewPropertyAnimator? = animate().alpha(0f).setDuration(duration)

/**
 * 获取焦点，弹出软键盘
 */
fun EditText.showKeyboard() {
    this.requestFocus()
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED)
}
