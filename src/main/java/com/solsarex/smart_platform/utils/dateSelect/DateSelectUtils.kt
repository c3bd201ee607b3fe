/*
 * Shows a date-range dialog built on the pickerview TimePickerView with a custom layout, where the
 * user edits either a start or an end date and gets both back as strings. showDateDialog seeds
 * both dates, builds the picker and wires the layout's header views inside the layout callback.
 * Wheel changes are written into whichever field mCustomerDateIndex marks as active. Confirm hands
 * the two displayed texts to the Listener and closes the dialog only when mDismissFlag is set. The
 * view fields and mPickView are assigned only by showDateDialog, so dismiss depends on it having
 * run first.
 */
package com.solsarex.smart_platform.utils.dateSelect

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.DateUtils

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.view.TimePickerView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.utils.DateUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 时间段选择
 */

class DateSelectUtils {
    lateinit var mPickView: TimePickerView
    lateinit var mDateConfirmView: View
    lateinit var mDateCancelView: View
    lateinit var mTvStart: TextView
    lateinit var mTvEnd: TextView
    lateinit var mStartLine: View
    lateinit var mEndLine: View
    /**
     * 0 means the start field is being edited and 1 means the end field; onTimeSelectChanged
     * writes the wheel value into that field.
     */
    private var mCustomerDateIndex = 0 //修改开始or结束日期标识
    private var mStartDate: String? = null //开始日期
    private var mEndDate: String? = null //选择结束日期
    /**
     * When false, confirm reports the dates but leaves the dialog open, while cancel still closes
     * it.
     */
    private var mDismissFlag = true //确认后是否隐藏
    var context: Context

    constructor(context: Context) {
        this.context = context
    }

    constructor(context: Context, dismissFlag: Boolean) {
        this.context = context
        mDismissFlag = dismissFlag
    }

    /**
     * 展示日历弹窗
     */
    fun showDateDialog(startDate: String?, endDate: String?, listener: Listener?) {
        // Resets to the start field on each showing, matching the start highlight the layout
        // callback applies.
        mCustomerDateIndex = 0
        //当前日期
        val selectedDate = Calendar.getInstance()
        // Used below as the upper bound of setRangDate with a null lower bound, so the wheel
        // cannot move past the current moment.
        selectedDate.time = Date()
        //未传日期时默认今天
        if (startDate.isNullOrEmpty()) {
            mStartDate = DateUtils.getToday()
        } else {
            mStartDate = startDate
        }
        if (endDate.isNullOrEmpty()) {
            mEndDate = DateUtils.getToday()
        } else {
            mEndDate = endDate
        }

        // The builder's own select callback is empty; results come from the confirm click reading
        // the two text views.
        mPickView = TimePickerBuilder(context) { date, v ->

        }.setLayoutRes(R.layout.dialog_date_select, CustomListener { v ->
            mDateConfirmView = v.findViewById(R.id.tv_confirm)
            mDateCancelView = v.findViewById(R.id.tv_cancel)
            mTvStart = v.findViewById(R.id.tv_start_date)
            mTvEnd = v.findViewById(R.id.tv_end_date)
            mStartLine = v.findViewById(R.id.line_start)
            mEndLine = v.findViewById(R.id.line_end)
            //默认开始
            mTvStart.text = mStartDate
            mTvEnd.text = mEndDate
            mTvStart.setTextColor(context.resources.getColor(R.color.colorPrimary))
            mStartLine.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
            mTvEnd.setTextColor(Color.parseColor("#666666"))
            mEndLine.setBackgroundColor(Color.parseColor("#666666"))

            //修改开始日期
            mTvStart.setOnClickListener {
                // Guard so tapping the field that is already active does not move the wheel back
                // to that field's text.
                if (mCustomerDateIndex != 0) {
                    mCustomerDateIndex = 0
                    mTvStart.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    mStartLine.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
                    mTvEnd.setTextColor(Color.parseColor("#666666"))
                    mEndLine.setBackgroundColor(Color.parseColor("#666666"))
                    // Moves the wheel to the date already shown in the start field, so editing
                    // continues from it rather than from the end date.
                    mPickView.setDate(DateUtil.str2Calendar(mTvStart.text.toString()))
                }
            }
            //修改结束日期
            mTvEnd.setOnClickListener {
                if (mCustomerDateIndex != 1) {
                    mCustomerDateIndex = 1
                    mTvEnd.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    mEndLine.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
                    mTvStart.setTextColor(Color.parseColor("#666666"))
                    mStartLine.setBackgroundColor(Color.parseColor("#666666"))
                    mPickView.setDate(DateUtil.str2Calendar(mTvEnd.text.toString()))
                }
            }
            //确定
            mDateConfirmView.setOnClickListener {
                // The result is the displayed text, which is either the seeded value or the last
                // wheel value written as yyyy-MM-dd.
                var stran = mTvStart.text.toString();
                var etran = mTvEnd.text.toString()
                if (listener != null) {
                    listener.onConfirm(stran, etran)
                }
                if (mDismissFlag) {
                    mPickView.dismiss()
                }
            }

            mDateCancelView.setOnClickListener { mPickView.dismiss() }
        }).setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
            override fun onTimeSelectChanged(date: Date) {
                // Month and day are zero-padded, so both fields hold fixed-width strings of the
                // form that str2Calendar later reads back.
                val format = SimpleDateFormat("yyyy-MM-dd")
                val time = format.format(date)
                if (mCustomerDateIndex == 0) {
                    mTvStart.text = time
                } else {
                    mTvEnd.text = time

                }
            }
        }).setOutSideCancelable(false).setRangDate(null, selectedDate).build()
        // The wheel opens on the start date because the start field is the active one at this
        // point.
        mPickView.setDate(DateUtil.str2Calendar(mStartDate))
        mPickView.show()
    }

    /**
     * 消失日期选择
     */
    fun dismiss() {
        // mPickView is lateinit, so calling this before showDateDialog throws
        // UninitializedPropertyAccessException.
        mPickView.dismiss()
    }


    /**
     * Receives the start and end text exactly as displayed when confirm is tapped.
     */
    interface Listener {
        fun onConfirm(startDate: String, endDate: String)
    }
}
