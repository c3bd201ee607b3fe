/*
 * Shows a pickerview date-time dialog whose wheel columns and text pattern come from the
 * constructor, and returns the chosen value as a formatted string through Listener. showDateDialog
 * seeds the wheels from the given string or the current time and stores the formatted value in
 * mCurrentDate. Every wheel change rewrites mCurrentDate. The custom layout's confirm button
 * dismisses the dialog and then passes that string to the listener, while cancel only dismisses.
 * Each call builds a new picker into mPickView.
 */
package com.solsarex.smart_platform.utils.dateSelect

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.solsarex.smart_platform.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateSelectUtils2(var context: Context, var type: BooleanArray, var format: String) {

    /**
     * Assigned only inside showDateDialog, so reading it before the first call throws.
     */
    lateinit var mPickView: TimePickerView

    lateinit var mDateConfirmView: View

    lateinit var mDateCancelView: View

    var mCurrentDate: String? = null

    /**
     * Hides the last wheel column, so the default pattern has no seconds.
     */
    constructor(context: Context) : this(context, booleanArrayOf(true, true, true, true, true, false), "yyyy-MM-dd HH:mm")

    fun showDateDialog(selectDate: String?, listener: Listener?) {

        val sdf = SimpleDateFormat(format)
        val calendar = Calendar.getInstance()
        // A null or empty input falls back to the current time.
        if (selectDate.isNullOrEmpty()) {
            calendar.time = Date()
            mCurrentDate = sdf.format(Date())
        } else {
            // Throws ParseException if selectDate does not match format.
            calendar.time = sdf.parse(selectDate)
            mCurrentDate = selectDate
        }
            // Left empty because the custom confirm button reports the result instead.
            mPickView = TimePickerBuilder(context, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {

                }
            })
                    .setType(type)
                    .setLayoutRes(R.layout.dialog_date_select2, object : CustomListener {
                        override fun customLayout(v: View) {
                            // The layout must contain these ids.
                            mDateConfirmView = v.findViewById(R.id.tv_confirm)
                            mDateCancelView = v.findViewById(R.id.tv_cancel)

                            mDateConfirmView.setOnClickListener {
                                mPickView.dismiss()
                                listener?.onConfirm(mCurrentDate)
                            }
                            mDateCancelView.setOnClickListener { mPickView.dismiss() }
                        }
                    })
                    .setTimeSelectChangeListener(object : OnTimeSelectChangeListener{
                        override fun onTimeSelectChanged(date: Date?) {
                            // Keeps the pending value in step with the wheels, so confirm can
                            // report it without reading them.
                            mCurrentDate = sdf.format(date)
                        }

                    })
                    .setOutSideCancelable(false)
                    .setDate(calendar)
                    .build()
        mPickView.show()
    }

    interface Listener {
        fun onConfirm(date: String?)
    }
}
