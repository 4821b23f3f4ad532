/*
 * Squares an AppCompatImageView: the width comes from the parent's spec and is copied into the
 * height.
 */
package com.syratia.app.views

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * An ImageView whose height always equals its measured width.
 */
class SquareImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after super.onMeasure, which sets measuredWidth; the height spec is ignored.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
