/*
 * Lets the user pick an entry date range, an exit date range and a no-subsidy flag, then hands
 * them back to the calling activity as a result. start packs any non-null bounds and the flag into
 * the launching intent with request code 121, and onCreate reads them back into the fields and
 * shows existing ranges as "start-end". Tapping a range row records which range is being edited in
 * timeType and tmpTxt, then showDateDialog opens a picker whose confirm step writes into the
 * matching field pair. The confirm button sends all four bounds, type and the checkbox state back
 * with RESULT_OK.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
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
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.DateUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class FilterActivity : ToolbarActivity() {
    /**
     * These bounds stay null until a range is confirmed in the dialog, and they are returned as
     * they stand, so a null bound comes back as a null extra.
     */
    var enterEnd: String?=null
    var enterStart: String?=null
    var exitEnd: String?=null
    var exitStart: String?=null
    var type:Int=0
    /**
     * Selects which field pair the dialog's confirm writes: 1 for the entry range, any other value
     * for the exit range.
     */
    var timeType:Int=1
    companion object{
        /**
         * Only non-null bounds are added as extras, so getStringExtra in onCreate yields null for
         * the omitted ones; the result reaches the caller's onActivityResult under request code
         * 121.
         */
        fun start(activity: Activity,type:Int,enterEnd:String?,enterStart:String?,exitEnd:String?,exitStart:String?,
        noSubsidy:Boolean){
            val intent = Intent(activity,FilterActivity::class.java)
            enterEnd?.let {
                intent.putExtra("enterEnd",it)
            }
            enterStart?.let {
                intent.putExtra("enterStart",it)
            }
            exitEnd?.let {
                intent.putExtra("exitEnd",it)
            }
            exitStart?.let {
                intent.putExtra("exitStart",it)
            }
            intent.putExtra("noSubsidy",noSubsidy)
            intent.putExtra("type",type)
            activity.startActivityForResult(intent,121)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allowance_filter)
        // Defaults to 1 when the extra is absent, although the field itself starts at 0.
        type = intent.getIntExtra("type",1)
        setToolbarTitle("筛选")
        enterEnd = intent.getStringExtra("enterEnd")
        enterStart = intent.getStringExtra("enterStart")
        exitEnd = intent.getStringExtra("exitEnd")
        exitStart = intent.getStringExtra("exitStart")
        val boolean = intent.getBooleanExtra("noSubsidy",false)
        val checkbox = findViewById<CheckBox>(R.id.checkbox)
        checkbox.isChecked = boolean
        // The label is filled only when an end bound exists, and it joins start and end with a
        // hyphen, the same format the dialog's confirm writes.
        if(enterEnd!=null)
            findViewById<TextView>(R.id.tv_entry_time).text = "$enterStart-$enterEnd"
        if(exitEnd!=null){
            findViewById<TextView>(R.id.tv_time).text = "$exitStart-$exitEnd"
        }
        // initEvent runs before the type check, so the entry row still gets its click listener
        // even when it is then hidden.
        initEvent()
        // type 2 has no entry time filter
        if(type ==2){
            findViewById<LinearLayout>(R.id.ll_entry_time).visibility = View.GONE
            findViewById<View>(R.id.v_line).visibility = View.GONE
        }

    }

    /**
     * The label that the dialog's confirm will update; it is set by whichever row was tapped last.
     */
    var tmpTxt:TextView?=null
    fun initEvent() {
        // Inside run the receiver is the row, so this findViewById searches the row's children and
        // tv_entry_time must sit inside ll_entry_time.
        findViewById<LinearLayout>(R.id.ll_entry_time).run {
            setOnClickListener {
                tmpTxt = findViewById(R.id.tv_entry_time)
                timeType = 1
                showDateDialog()
            }
        }
        findViewById<LinearLayout>(R.id.ll_time).setOnClickListener{
            timeType = 2
            tmpTxt = findViewById(R.id.tv_time)
            showDateDialog()
        }
        // Returns the fields as they are now, which reflect only ranges confirmed in the dialog,
        // plus the checkbox state read at this moment.
        findViewById<RoundTextView>(R.id.tv_ok).setOnClickListener {
            val intent = Intent()
            intent.run {
                putExtra("type",type)
                putExtra("enterStart",enterStart)
                putExtra("enterEnd",enterEnd)
                putExtra("exitStart",exitStart)
                putExtra("exitEnd",exitEnd)
                putExtra("noSubsidy",findViewById<CheckBox>(R.id.checkbox).isChecked)
            }
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        // Reset clears the labels, bounds and checkbox but keeps the screen open; the cleared
        // state is returned only if confirm is pressed afterwards.
        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener {
            findViewById<TextView>(R.id.tv_entry_time).text = ""
            findViewById<TextView>(R.id.tv_time).text = ""
            enterEnd = null
            enterStart = null
            exitEnd = null
            exitStart = null
            findViewById<CheckBox>(R.id.checkbox).isChecked = false
        }
    }

    /**
     * These are only read, never reassigned, so every dialog opens with both ends on the date
     * DateUtils.getToday gave when the activity was created.
     */
    private var beginDate: String = DateUtils.getToday()
    private var endDate: String = DateUtils.getToday()
    lateinit var mPickView: TimePickerView
    /**
     * 0 while the start date is being edited and 1 for the end date; the wheel change listener
     * writes into the label this selects.
     */
    private var mCustomerDateIndex = 0
    lateinit var mDateCancelView:View
    lateinit var mDateConfirmView:View
    lateinit var mTvStart: TextView
    lateinit var mTvEnd:TextView
    lateinit var mStartLine:View
    lateinit var mEndLine:View
    private fun showDateDialog() {
        // Each call builds a fresh picker and resets the index, so editing always begins on the
        // start date.
        mCustomerDateIndex = 0
        val current = Calendar.getInstance()
        current.time = Date()
        // The select listener does nothing; the chosen range is taken from the custom confirm view
        // instead.
        mPickView = TimePickerBuilder(this,
            OnTimeSelectListener { date, v -> })
            .setLayoutRes(R.layout.dialog_date_select,
                CustomListener { v ->
                    mDateConfirmView = v.findViewById(R.id.tv_confirm)
                    mDateCancelView = v.findViewById(R.id.tv_cancel)
                    mTvStart = v.findViewById(R.id.tv_start_date)
                    mTvEnd = v.findViewById(R.id.tv_end_date)
                    mStartLine = v.findViewById(R.id.line_start)
                    mEndLine = v.findViewById(R.id.line_end)
                    mTvStart.text = beginDate
                    mTvEnd.text = endDate
                    // The start end is highlighted in the accent colour and the end in grey,
                    // matching the index reset to 0 above.
                    mTvStart.setTextColor(resources.getColor(R.color.color_26ceb4))
                    mStartLine.setBackgroundColor(resources.getColor(R.color.color_26ceb4))
                    mTvEnd.setTextColor(Color.parseColor("#666666"))
                    mEndLine.setBackgroundColor(Color.parseColor("#666666"))
                    mTvStart.setOnClickListener{
                        // Switching ends moves the wheel to that label's date, so scrolling
                        // continues from the value already shown for that end.
                        if(mCustomerDateIndex!=0){
                            mCustomerDateIndex = 0
                            mTvStart.setTextColor(resources.getColor(R.color.color_26ceb4))
                            mStartLine.setBackgroundColor(resources.getColor(R.color.color_26ceb4))
                            mTvEnd.setTextColor(Color.parseColor("#666666"))
                            mEndLine.setBackgroundColor(Color.parseColor("#666666"))
                            mPickView.setDate(DateUtil.str2Calendar(mTvStart.text.toString()))
                        }
                    }
                    mTvEnd.setOnClickListener{
                        if(mCustomerDateIndex != 1) {
                            mCustomerDateIndex = 1
                            mTvEnd.setTextColor(resources.getColor(R.color.color_26ceb4))
                            mEndLine.setBackgroundColor(resources.getColor(R.color.color_26ceb4))
                            mTvStart.setTextColor(Color.parseColor("#666666"))
                            mStartLine.setBackgroundColor(Color.parseColor("#666666"))
                            mPickView.setDate(DateUtil.str2Calendar(mTvEnd.text.toString()))
                        }
                    }
                    mDateConfirmView.setOnClickListener{
                        val str1 = mTvStart.text.toString()
                        val str2 = mTvEnd.text.toString()
                        // The bounds are compared as timestamps; equal dates pass, so a single-day
                        // range is accepted.
                        val v1 = DateUtil.dateStr2Stamp(str1)
                        val v2 = DateUtil.dateStr2Stamp(str2)
                        if(v1>v2){
                            ToastUtils.show("开始时间不能大于结束时间")
                            return@setOnClickListener
                        }
                        mPickView.dismiss()

                        // timeType was set by the row tapped before the dialog opened, so this
                        // decides whether the entry or the exit range is updated.
                        if(timeType ==1){
                            enterStart = str1
                            enterEnd = str2
                        }else{
                            exitStart = str1
                            exitEnd = str2
                        }
                        // Uses the same hyphen-joined form that onCreate shows for ranges passed
                        // in.
                        tmpTxt?.text = "$str1-$str2"
                    }
                    mDateCancelView.setOnClickListener {
                        mPickView.dismiss()
                    }
                })
            .setTimeSelectChangeListener {
                // Every wheel change rewrites the active label in yyyy-MM-dd form, so the labels
                // always hold the date last shown on the wheel for each end.
                val strDate: String? = SimpleDateFormat("yyyy-MM-dd").format(it)
                if(mCustomerDateIndex == 0){
                    mTvStart.text = strDate
                }else{
                    mTvEnd.text = strDate
                }
            }
            .setOutSideCancelable(false)
            .setRangDate(null, current)
            .build()
        // The wheel starts on beginDate, matching the start label that is highlighted first.
        mPickView.setDate(DateUtil.str2Calendar(beginDate))
        mPickView.show()
    }
}
