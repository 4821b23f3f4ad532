// Stand-in for SuperTextView (not served here): only the members this app calls.
package com.coorchice.library

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.TextView

/** A TextView whose background is a solid colour set by [setSolid]. */
class SuperTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    fun setSolid(color: Int) {
        // Recolours a shape background in place (keeping its corners), otherwise starts a new one.
        val shape = background as? GradientDrawable ?: GradientDrawable().also { background = it }
        shape.mutate()
        shape.setColor(color)
    }
}
