// Stand-in for the Phoenix picker's PhotoView tap listener (not served here): only the members this app calls.
package com.guoxiaoxing.phoenix.picker.widget.photoview

import android.view.View

interface OnViewTapListener {
    /** A single tap on the view at (x, y) in view coordinates. */
    fun onViewTap(view: View, x: Float, y: Float)
}
