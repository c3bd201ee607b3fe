/*
 * Builds the custom two-tab month-range layout for the growth picker and stores its views in
 * shared fields on the activity. The start and end tabs show mStartMonth and mEndMonth with the 月
 * suffix. mCustomerDateIndex records the active tab, 0 for start and 1 for end. Switching tabs
 * recolours both tabs and moves mPickView to that tab's month. Confirm parses both labels back
 * into mStartMonth and mEndMonth, updates tv_grow2_month and reloads the growth data, while cancel
 * only dismisses the picker.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.solsarex.smart_platform.R
import java.util.Calendar

internal class MonthCustomLayoutListener(private val activity: VehicleStatisticsActivity) : CustomListener {
    override fun customLayout(v: View?) {
        // The picker must pass the inflated layout, because v!! throws on null.
        activity.mDateConfirmView = v!!.findViewById(R.id.tv_confirm)
        activity.mDateCancelView = v.findViewById(R.id.tv_cancel)

        activity.mTvStart = v.findViewById(R.id.tv_start_date)
        activity.mTvEnd = v.findViewById(R.id.tv_end_date)
        activity.mStartLine = v.findViewById(R.id.line_start)
        activity.mEndLine = v.findViewById(R.id.line_end)

        // Labels take the form "N月", so mStartMonth 3 gives "3月". Every handler below recovers the
        // number by dropping the last character.
        activity.mTvStart.setText(activity.mStartMonth.toString() + "月")
        activity.mTvEnd.setText(activity.mEndMonth.toString() + "月")

        // The start tab is drawn as selected and the end tab as unselected.
        activity.mTvStart.setTextColor(activity.resources.getColor(R.color.color_26ceb4))
        activity.mStartLine.setBackgroundColor(activity.resources.getColor(R.color.color_26ceb4))
        activity.mTvEnd.setTextColor(Color.parseColor("#666666"))
        activity.mEndLine.setBackgroundColor(Color.parseColor("#666666"))

        activity.mTvStart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the tab that is already active does nothing. Otherwise it becomes tab 0
                // and the wheel jumps to its month.
                if (activity.mCustomerDateIndex != 0) {
                    activity.mCustomerDateIndex = 0

                    activity.mTvStart.setTextColor(activity.resources.getColor(R.color.color_26ceb4))
                    activity.mStartLine.setBackgroundColor(activity.resources.getColor(R.color.color_26ceb4))
                    activity.mTvEnd.setTextColor(Color.parseColor("#666666"))
                    activity.mEndLine.setBackgroundColor(Color.parseColor("#666666"))

                    val calendar = Calendar.getInstance()
                    // The day is set to 1 before the month so the calendar cannot roll over: on
                    // the 31st, setting February would land in March.
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    val startMonth = activity.mTvStart.text.toString()
                    // Calendar.MONTH is zero-based, so "3月" sets 2; the day is pinned to 1 and
                    // other fields keep today's values.
                    calendar.set(Calendar.MONTH, startMonth.substring(0, startMonth.length - 1).toInt() - 1)
                    activity.mPickView.setDate(calendar)
                }
            }
        })

        activity.mTvEnd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This mirrors the start tab, using index 1.
                if (activity.mCustomerDateIndex != 1) {
                    activity.mCustomerDateIndex = 1

                    activity.mTvEnd.setTextColor(activity.resources.getColor(R.color.color_26ceb4))
                    activity.mEndLine.setBackgroundColor(activity.resources.getColor(R.color.color_26ceb4))
                    activity.mTvStart.setTextColor(Color.parseColor("#666666"))
                    activity.mStartLine.setBackgroundColor(Color.parseColor("#666666"))

                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    val endMonth = activity.mTvEnd.text.toString()
                    // The label is parsed the same way as for the start tab, so "12月" gives "12"
                    // and then month 11.
                    calendar.set(Calendar.MONTH, endMonth.substring(0, endMonth.length - 1).toInt() - 1)
                    activity.mPickView.setDate(calendar)
                }
            }
        })

        activity.mDateConfirmView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Confirm takes both months from the tab labels, not from the wheel in mPickView.
                val startMonthStr = activity.mTvStart.text.toString()

                val endMonthStr = activity.mTvEnd.text.toString()

                activity.mPickView.dismiss()

                // If the label minus its last character is not an integer, toInt throws
                // NumberFormatException.
                activity.mStartMonth = startMonthStr.substring(0, startMonthStr.length - 1).toInt()

                activity.mEndMonth = endMonthStr.substring(0, endMonthStr.length - 1).toInt()

                // With start 3 and end 6 this shows "3月 - 6月", then reloads the data using the new
                // months.
                activity.findViewById<TextView>(R.id.tv_grow2_month).setText(activity.mStartMonth.toString() + "月 - " + activity.mEndMonth + "月")
                activity.vehicleDataStatisticsForCarModelGrow()

            }
        })

        activity.mDateCancelView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancel leaves mStartMonth, mEndMonth and tv_grow2_month unchanged.
                activity.mPickView.dismiss()
            }
        })
    }
}
