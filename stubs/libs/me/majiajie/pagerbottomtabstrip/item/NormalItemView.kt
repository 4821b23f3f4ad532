// Stand-in for PagerBottomTabStrip (not served here): only the members this app calls.
package me.majiajie.pagerbottomtabstrip.item

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** An icon above a title; both switch between their default and checked looks. */
class NormalItemView(context: Context) : BaseTabItem(context) {

    private val icon = ImageView(context)
    private val title = TextView(context)
    private var defaultDrawable = 0
    private var checkedDrawable = 0
    private var defaultColor = Color.GRAY
    private var checkedColor = Color.BLACK
    private var checked = false

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER
        title.textSize = 12f
        title.gravity = Gravity.CENTER
        column.addView(icon)
        column.addView(title)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun initialize(drawableRes: Int, checkedDrawableRes: Int, title: String) {
        defaultDrawable = drawableRes
        checkedDrawable = checkedDrawableRes
        this.title.text = title
        setChecked(checked)
    }

    fun setTextDefaultColor(color: Int) {
        defaultColor = color
        setChecked(checked)
    }

    fun setTextCheckedColor(color: Int) {
        checkedColor = color
        setChecked(checked)
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        icon.setImageResource(if (checked) checkedDrawable else defaultDrawable)
        title.setTextColor(if (checked) checkedColor else defaultColor)
    }
}
