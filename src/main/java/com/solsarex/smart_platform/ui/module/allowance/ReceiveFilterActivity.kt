/*
 * Lets the user pick a start and end date for an allowance receive filter and hands the chosen
 * params back to the caller. start() launches it for result with the current
 * AllowanceReceiveParams, and onCreate shows their date range, and tapping the date row opens a
 * custom time picker dialog. In the dialog, the wheels edit one of two text fields at a time,
 * chosen by mCustomerDateIndex. Those fields are written into params only on confirm, and OK
 * returns params to the caller.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.ToastUtils
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceReceiveParams
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.DateUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ReceiveFilterActivity : ToolbarActivity() {

    /**
     * Working copy of the caller's filter; dialog confirm and reset both change it, the label is
     * refreshed each time, and OK returns whatever it holds then.
     */
    lateinit var params: AllowanceReceiveParams

    /*********日期选择器布局与数据**********/
    lateinit var mDateConfirmView: View
    lateinit var mDateCancelView: View
    lateinit var mTvStart: TextView
    lateinit var mTvEnd: TextView
    lateinit var mStartLine: View
    lateinit var mEndLine: View
    /**
     * Which field the picker wheels currently edit: 0 is the start date and 1 is the end date.
     */
    private var mCustomerDateIndex: Int = 0  //0,1
    /**
     * Rebuilt on every showDateDialog call; the tab and confirm handlers use it later, after it
     * has been assigned.
     */
    lateinit var mPickView: TimePickerView
    /**
     * Seed values for the dialog's two fields; they are overwritten from params whenever the
     * dialog opens.
     */
    private var beginDate = DateUtils.getToday()  // 统计日期的开始时间
    private var endDate = DateUtils.getToday()    //统计日期的结束时间

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_filter)
        setToolbarTitle("筛选")

        // Cast without a null check, so opening this screen without the "params" extra throws
        // here; start() always supplies it.
        params = intent.getSerializableExtra("params") as AllowanceReceiveParams
        findViewById<TextView>(R.id.tv_create_date).text = "${params.startDate} - ${params.endDate}"

        findViewById<LinearLayout>(R.id.ll_create_date).setOnClickListener {
            showDateDialog()
        }

        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener {
            // Replaces the whole object with a default one, so every field of params goes back to
            // its default, not only the dates.
            params = AllowanceReceiveParams()
            findViewById<TextView>(R.id.tv_create_date).text = "${params.startDate} - ${params.endDate}"
        }
        findViewById<RoundTextView>(R.id.tv_ok).setOnClickListener {
            val intent = Intent()
            // Returned under the key "param", which the caller must read in onActivityResult.
            intent.putExtra("param", params)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }


    }


    private fun showDateDialog() {
        // Each opening starts on the start-date tab, whatever tab was active when the dialog last
        // closed.
        mCustomerDateIndex = 0
        // Today, used below as the latest date the wheels allow.
        val selectedDate = Calendar.getInstance()  //当前日期
        selectedDate.time = Date()
        // Copied before the builder runs so the layout callback fills both fields from the current
        // filter.
        beginDate = params.startDate
        endDate= params.endDate
        // The stock select listener is empty because the custom confirm view below handles
        // selection, and the change listener feeds the wheels into the text fields.
        mPickView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
        })
                .setLayoutRes(R.layout.dialog_date_select, CustomListener { v ->
                    mDateConfirmView = v.findViewById<View>(R.id.tv_confirm)
                    mDateCancelView = v.findViewById<View>(R.id.tv_cancel)
                    mTvStart = v.findViewById<View>(R.id.tv_start_date) as TextView
                    mTvEnd = v.findViewById<View>(R.id.tv_end_date) as TextView
                    mStartLine = v.findViewById<View>(R.id.line_start)
                    mEndLine = v.findViewById<View>(R.id.line_end)
                    // Start tab highlighted and end tab greyed, matching index 0 set above.
                    mTvStart.text = beginDate
                    mTvEnd.text = endDate
                    mTvStart.setTextColor(resources.getColor(R.color.color_26ceb4))
                    mStartLine.setBackgroundColor(resources.getColor(R.color.color_26ceb4))
                    mTvEnd.setTextColor(Color.parseColor("#666666"))
                    mEndLine.setBackgroundColor(Color.parseColor("#666666"))

                    mTvStart.setOnClickListener {
                        if (mCustomerDateIndex != 0) {
                            mCustomerDateIndex = 0
                            mTvStart.setTextColor(resources.getColor(R.color.color_26ceb4))
                            mStartLine.setBackgroundColor(resources.getColor(R.color.color_26ceb4))
                            mTvEnd.setTextColor(Color.parseColor("#666666"))
                            mEndLine.setBackgroundColor(Color.parseColor("#666666"))
                            // Moves the wheels to the date already in this field, so scrolling
                            // continues from it rather than from the other field's date.
                            mPickView.setDate(DateUtil.str2Calendar(mTvStart.text.toString()))
                        }
                    }
                    mTvEnd.setOnClickListener {
                        if (mCustomerDateIndex != 1) {
                            mCustomerDateIndex = 1
                            mTvEnd.setTextColor(resources.getColor(R.color.color_26ceb4))
                            mEndLine.setBackgroundColor(resources.getColor(R.color.color_26ceb4))
                            mTvStart.setTextColor(Color.parseColor("#666666"))
                            mStartLine.setBackgroundColor(Color.parseColor("#666666"))
                            mPickView.setDate(DateUtil.str2Calendar(mTvEnd.text.toString()))
                        }
                    }
                    // Compares both texts as timestamps; equal dates pass, so a one-day range is
                    // allowed. If start is later, a toast shows and the dialog stays open with
                    // params untouched.
                    mDateConfirmView.setOnClickListener {
                        val startTime = mTvStart.text.toString()
                        val endTime = mTvEnd.text.toString()
                        val start = DateUtil.dateStr2Stamp(startTime)
                        val end = DateUtil.dateStr2Stamp(endTime)
                        if (start > end) {
                            ToastUtils.show("开始时间不能大于结束时间")
                        } else {
                            mPickView.dismiss()
                            params.startDate = startTime
                            params.endDate = endTime
                            findViewById<TextView>(R.id.tv_create_date).text = "${params.startDate} - ${params.endDate}"
                        }
                    }
                    mDateCancelView.setOnClickListener { mPickView.dismiss() }
                }).setTimeSelectChangeListener{ date ->
                    val format = SimpleDateFormat("yyyy-MM-dd")
                    // Every wheel movement writes the date as yyyy-MM-dd into the field chosen by
                    // the index; after tapping the end tab (index 1), scrolling changes only the
                    // end text.
                    val dataStr = format.format(date)
                    if (mCustomerDateIndex == 0) {
                        mTvStart.text = dataStr
                    } else {
                        mTvEnd.text = dataStr
                    }
                }
                .setOutSideCancelable(false)
                .setRangDate(null, selectedDate)
                .build()

        // Wheels open at the filter's start date, matching the start tab that is active at first.
        mPickView.setDate(DateUtil.str2Calendar(beginDate))
        mPickView.show()
    }

    companion object {

        /**
         * The caller gets the filter back in onActivityResult with request code 119, with
         * RESULT_OK only when OK is pressed.
         */
        fun start(activity: Activity, params: AllowanceReceiveParams) {
            val intent = Intent(activity, ReceiveFilterActivity::class.java)
            intent.putExtra("params", params)
            activity.startActivityForResult(intent, 119)
        }

    }
}
