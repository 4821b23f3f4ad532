/*
 * Lets the user pick a bill query period in one of two modes and hands it back to the previous
 * screen as a fragment result. A mode button toggles between month mode and day mode. In month
 * mode only the start field is shown, formatted as year-month; in day mode start and end fields
 * are shown as year-month-day. Each field opens a date picker through showTimePicker, which writes
 * the chosen date back into that field in the current mode's format. The confirm button checks the
 * fields against the placeholder text and empty values, then stores the start and end strings in a
 * Bundle before popping.
 */
package com.syratia.app.ui.main.person.wallet.bill

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import com.syratia.app.R
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.util.DateTimeUtils
import com.syratia.app.util.gone
import com.syratia.app.util.visiable
import kotlinx.android.synthetic.main.fragment_select_time.*
import java.util.Date

class SelectTimeFragment : BaseFragment() {


    /**
     * Mirrors the mode: it is true in day mode, so pickers show a day column and dates are
     * formatted with the day.
     */
    private var showDay = false
    /**
     * Holds the current mode label; the confirm button compares it with the day-mode label to
     * decide which fields to check and whether to return an end date.
     */
    private var queryType:String = "按月选择"

    companion object {
        fun newInstance(): SelectTimeFragment {
            return SelectTimeFragment()
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_select_time
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                pop()
            }

        })
        requireView().findViewById<TextView>(R.id.sure_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val startTime = start_time_tv.text.toString()
                val endTime = end_time_tv.text.toString()
                // Day mode needs both fields filled; any other mode needs only the start field,
                // which then holds a month.
                if (TextUtils.equals(queryType, "按日选择")){
                    if (TextUtils.equals(startTime, "请选择") || startTime.isEmpty()){
                        showToast("请选择开始时间")
                        return
                    }
                    if (TextUtils.equals(endTime, "请选择") || endTime.isEmpty()){
                        showToast("请选择结束时间")
                        return
                    }
                }else{
                    if (TextUtils.equals(startTime, "请选择") || startTime.isEmpty()){
                        showToast("请选择月份")
                        return
                    }
                }

                // The end value is returned only in day mode, so month mode always yields an empty
                // "endtime". The result is stored before pop(), so it is already set when this
                // fragment leaves.
                val bundle = Bundle();
                bundle.putString("startime",startTime)
                bundle.putString("endtime",if (TextUtils.equals(queryType, "按日选择")) endTime else "")
                setFragmentResult(Activity.RESULT_OK,bundle)
                pop()
            }
        })
        change_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // The mode is read from the button's text, not from queryType; each branch updates
                // both together so they stay in step.
                if (change_btn.text.toString().equals("按月选择")){
                    queryType = "按日选择"
                    change_btn.text = "按日选择"
                    end_time_tv.visiable()
                    center_tv.visiable()
                    showDay = true
                    // Both fields start at today's date until a day is picked in the picker
                    // opened below.
                    end_time_tv.text = DateTimeUtils.dateString2YYMMDD(Date().time)
                    start_time_tv.text = DateTimeUtils.dateString2YYMMDD(Date().time)
                    showTimePicker(start_time_tv,showDay)
                }else{
                    queryType = "按月选择"
                    end_time_tv.gone()
                    center_tv.gone()
                    change_btn.text = "按月选择"
                    showDay = false
                    // Blanked so that month mode returns no end date; the start holds the current
                    // month again until one is picked.
                    end_time_tv.text = ""
                    start_time_tv.text = DateTimeUtils.dateString2YYMM(Date().time)
                    showTimePicker(start_time_tv,showDay)
                }
            }

        })
        start_time_tv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                showTimePicker(start_time_tv,showDay)
            }

        })
        end_time_tv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                showTimePicker(end_time_tv,showDay)
            }
        })

        // Resets both fields to the placeholder that the confirm button rejects, so it refuses the
        // result until a start date is picked again.
        clear_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                start_time_tv.text = "请选择"
                end_time_tv.text = "请选择"
            }
        })
        // Starts in month mode to match queryType's initial value, so the start field shows the
        // current month formatted as year-month.
        start_time_tv.text = DateTimeUtils.dateString2YYMM(Date().time)
    }

    /**
     * Builds and shows a new picker on each call. The parameter, not the field, picks the format,
     * and the listener writes the chosen date straight into the given field, overwriting any
     * placeholder.
     */
    private fun showTimePicker(view: TextView, showDay:Boolean) {
        TimePickerView.Builder(getHostActivity(), object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                if (showDay){
                    view.text = DateTimeUtils.dateString2YYMMDD(date.time)
                }else{
                    view.text = DateTimeUtils.dateString2YYMM(date.time)
                }
            }

        })
        // year and month columns, day column only when picking by day
        .setType(booleanArrayOf(true, true, showDay, false, false, false))
        .build().show()
    }

    override fun initializedData() {
    }

    override fun onClick(view: View?) {

    }
}
