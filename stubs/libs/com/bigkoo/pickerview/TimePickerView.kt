// Stand-in for PickerView 3.x (not served here): only the members this app calls.
package com.bigkoo.pickerview

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.Calendar
import java.util.Date

/**
 * A dialog with one wheel per column switched on by [Builder.setType] (year, month, day, hour,
 * minute, second), starting at now. "确定" reports the picked date and closes it; columns not
 * shown keep the current time's values.
 */
class TimePickerView private constructor(context: Context, private val listener: OnTimeSelectListener, type: BooleanArray) {

    interface OnTimeSelectListener {
        fun onTimeSelect(date: Date, v: View?)
    }

    class Builder(private val context: Context, private val listener: OnTimeSelectListener) {
        private var type = booleanArrayOf(true, true, true, false, false, false)

        fun setType(type: BooleanArray): Builder {
            this.type = type
            return this
        }

        fun build(): TimePickerView = TimePickerView(context, listener, type)
    }

    private val dialog = Dialog(context)
    private val pickers = arrayOfNulls<NumberPicker>(FIELDS.size)

    init {
        val now = Calendar.getInstance()
        val wheels = LinearLayout(context)
        wheels.gravity = Gravity.CENTER
        for (i in FIELDS.indices) {
            if (!type.getOrElse(i) { false }) continue
            val picker = NumberPicker(context)
            picker.minValue = MIN[i]
            picker.maxValue = if (FIELDS[i] == Calendar.DAY_OF_MONTH) now.getActualMaximum(Calendar.DAY_OF_MONTH) else MAX[i]
            picker.value = now.get(FIELDS[i]) + OFFSET[i]
            if (FIELDS[i] == Calendar.YEAR || FIELDS[i] == Calendar.MONTH) {
                // The day wheel only offers the days of the picked month.
                picker.setOnValueChangedListener { _, _, _ ->
                    pickers[DAY]?.maxValue = selected().getActualMaximum(Calendar.DAY_OF_MONTH)
                }
            }
            pickers[i] = picker
            wheels.addView(picker)
        }
        val cancel = Button(context)
        cancel.text = "取消"
        cancel.setOnClickListener { dialog.dismiss() }
        val submit = Button(context)
        submit.text = "确定"
        submit.setOnClickListener {
            dialog.dismiss()
            listener.onTimeSelect(selected().time, null)
        }
        val bar = LinearLayout(context)
        bar.addView(cancel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(submit, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.addView(bar)
        root.addView(wheels)
        dialog.setContentView(root)
    }

    fun show() {
        dialog.show()
    }

    /** The shown wheels' values over the current time, the day kept inside its month. */
    private fun selected(): Calendar {
        val now = Calendar.getInstance()
        val calendar = now.clone() as Calendar
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        for (i in FIELDS.indices) {
            val picker = pickers[i] ?: continue
            if (i != DAY) calendar.set(FIELDS[i], picker.value - OFFSET[i])
        }
        val day = pickers[DAY]?.value ?: now.get(Calendar.DAY_OF_MONTH)
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
        return calendar
    }

    private companion object {
        val FIELDS = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
        val MIN = intArrayOf(1900, 1, 1, 0, 0, 0)
        val MAX = intArrayOf(2100, 12, 31, 23, 59, 59)
        /** Shown value minus Calendar value: months show 1-12. */
        val OFFSET = intArrayOf(0, 1, 0, 0, 0, 0)
        const val DAY = 2
    }
}
