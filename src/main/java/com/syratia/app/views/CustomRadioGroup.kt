/*
 * A RadioGroup that draws a bitmap marker under the checked item, centred in equal-width slots
 * along its bottom edge. It listens to its own checked changes, maps five known button ids to a
 * slot index, redraws itself, and then forwards the event to one extra listener.
 */
package com.syratia.app.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.RadioGroup

import com.syratia.app.R

class CustomRadioGroup : RadioGroup, RadioGroup.OnCheckedChangeListener {

    private var mIndicatorImg: Bitmap
    private var mIndicatorWidth: Int = 0
    private var mIndicatorHeight: Int = 0

    private var index: Int = 0

    private var mListener: RadioGroup.OnCheckedChangeListener? = null

    constructor(context: Context): this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet){
        setOnCheckedChangeListener(this)

        val drawable = resources.getDrawable(R.mipmap.ic_r_red_point)
        mIndicatorImg = (drawable as BitmapDrawable).bitmap
        mIndicatorWidth = mIndicatorImg.width
        mIndicatorHeight = mIndicatorImg.height
    }

    /**
     * Holds a single listener, so a later call replaces the earlier one. Calling
     * setOnCheckedChangeListener instead would replace the group itself as listener and stop the
     * marker from moving.
     */
    fun addOnCheckedChangeListener(l: RadioGroup.OnCheckedChangeListener) {
        this.mListener = l
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        updateBottomIndicator(checkedId)
        mListener?.onCheckedChanged(group, checkedId);
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        drawIndicator(canvas)
    }

    private fun drawIndicator(canvas: Canvas) {
        // Assumes the children share the width equally. For example, a width of 500 with 5
        // children gives 100 per slot, so for index 2 and a 20 px marker, left is 50 + 200 - 10 =
        // 240.
        val itemWidth = measuredWidth / childCount
        val left = itemWidth / 2 + index * itemWidth - mIndicatorWidth / 2
        val top = height - mIndicatorHeight

        val mDestRect = Rect(left, top, left + mIndicatorWidth, top + mIndicatorHeight)
        val mSrcRect = Rect(0, 0, mIndicatorWidth, mIndicatorHeight)

        canvas.drawBitmap(mIndicatorImg, mSrcRect, mDestRect, null)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Ids that are not listed leave index unchanged, so the marker stays where it was.
     */
    private fun updateBottomIndicator(checkedId: Int) {
        when (checkedId) {
            R.id.item_type_all -> index = 0

            R.id.item_type_price -> index = 1

            R.id.item_type_coupon -> index = 2

            R.id.item_type_seals -> index = 3

            R.id.item_type_commission -> index = 4
        }

        invalidate()
    }

}
