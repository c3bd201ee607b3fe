/*
 * Lets the user edit a repair-record search filter (area or stall, repairer and a date range) and
 * hands the edited filter back to the launching screen. start() opens the screen for a result with
 * the current RepairRecordList.Search and a type flag. onCreate copies that Search into
 * mSearchParams and wires each row to a child picker or to the date dialog. Child results arrive
 * in onActivityResult, and the date dialog writes its values through its own confirm button; every
 * path changes mSearchParams and then calls refreshUI. The confirm button returns mSearchParams,
 * and reset swaps in an empty Search.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.ui.module.enter_register.StallSelectActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.DateUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 报修单筛选
 */

class RePairFilterActivity : ToolbarActivity() {

    lateinit var mTvStart: TextView
    lateinit var mTvEnd: TextView
    lateinit var mStartLine: View
    lateinit var mEndLine: View
    lateinit var mDateConfirmView: View
    lateinit var mDateCancelView: View
    lateinit var mPickView: TimePickerView

    /**
     * The time-change listener writes the wheel's date into the start or end field according to
     * this value; showDateDialog sets it back to 0 each time the dialog opens.
     */
    var mCustomerDateIndex = 0  // 0开始时间， 1结束时间
    private var propertyId: String? = null

    /**
     * Working copy of the filter that every row edits; reset replaces the whole object, so
     * refreshUI must run after any change.
     */
    var mSearchParams: RepairRecordList.Search = RepairRecordList.Search()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_filter)
        setToolbarTitle("筛选")
        // Needs the caller to pass a Search under "params", as start() does.
        mSearchParams = intent.getSerializableExtra("params") as RepairRecordList.Search
        // The type defaults to 1 when absent, and type 1 hides the repairer row together with its
        // divider line.
        val type = intent.getIntExtra("type", 1)
        if (type == 1) {
            val viewRepair = findViewById<LinearLayout>(R.id.view_repair)
            viewRepair.visibility = View.GONE
            val vLine = findViewById<View>(R.id.v_line)
            vLine.visibility = View.GONE
        }
        refreshUI()
        val viewDate = findViewById<LinearLayout>(R.id.view_date)
        viewDate.setOnClickListener {
            //日期选择
            showDateDialog()
        }
        val viewStall = findViewById<LinearLayout>(R.id.view_stall)
        viewStall.setOnClickListener {
            // The chosen region or stall comes back in onActivityResult, where it is handled under
            // request code 104.
            StallSelectActivity.start(this, propertyId, true)
        }
        val reset = findViewById<RoundTextView>(R.id.tv_reset)
        reset.setOnClickListener {
            // A fresh Search drops the area, stall, repairer and date values at once.
            mSearchParams = RepairRecordList.Search()
            refreshUI()
        }
        val confirm = findViewById<RoundTextView>(R.id.tv_confirm)
        confirm.setOnClickListener {
            // The caller reads the edited filter from the "data" extra of this RESULT_OK result.
            val intent = Intent()
            intent.putExtra("data", mSearchParams)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        val repair = findViewById<LinearLayout>(R.id.view_repair)
        repair.setOnClickListener {
            // The picked repairer comes back in onActivityResult, where it is handled under
            // request code 128.
            RepairerListActivity.start(this)
        }
    }

    /**
     * Builds the row labels from mSearchParams. With areaName "A" and propertyName "B" the stall
     * label reads "A-B". With a null propertyName it reads "A", and an empty areaId shows "全部".
     */
    fun refreshUI() {
        val stallStr = if (!isIdEmpty(mSearchParams.areaId)) "${mSearchParams.areaName}${if (mSearchParams.propertyName.isNullOrEmpty()) "" else "-${mSearchParams.propertyName}"}" else "全部"
        val tvStall = findViewById<TextView>(R.id.tv_stall_name)
        tvStall.text = stallStr

        val repair = if (isIdEmpty(mSearchParams.repairerId)) "全部" else mSearchParams.repairerName
        val tvRepair = findViewById<TextView>(R.id.tv_repair)
        tvRepair.text = repair

        // The date label changes only when both ends of the range are set.
        if (!mSearchParams.repairStartTime.isNullOrEmpty() && !mSearchParams.repairEndTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_date).text = "${mSearchParams.repairStartTime} - ${mSearchParams.repairEndTime}"
        }
    }

    /**
     * Builds a new picker on every call. Its select listener does nothing, so picked dates reach
     * the filter only through the change listener and the custom confirm button.
     */
    private fun showDateDialog() {
        mCustomerDateIndex = 0
        val endDate = Calendar.getInstance()
        // This moment becomes the upper bound passed to setRangDate, so no later day can be
        // picked.
        endDate.time = Date()
        mPickView = TimePickerBuilder(this@RePairFilterActivity,
            OnTimeSelectListener { _, _ ->

            })
            .setLayoutRes(
                R.layout.dialog_date_select
            ) { view ->
                mDateConfirmView = view.findViewById(R.id.tv_confirm)
                mDateCancelView = view.findViewById(R.id.tv_cancel)
                mTvStart = view.findViewById(R.id.tv_start_date)
                mTvEnd = view.findViewById(R.id.tv_end_date)
                mStartLine = view.findViewById(R.id.line_start)
                mEndLine = view.findViewById(R.id.line_end)

                // The two fields start from the saved range, with the start field marked active to
                // match mCustomerDateIndex = 0.
                mTvStart.text = mSearchParams.repairStartTime
                mTvEnd.text = mSearchParams.repairEndTime
                mTvStart.setTextColor(resources.getColor(R.color.color_26ceb4))
                mStartLine.setBackgroundColor(resources.getColor(R.color.color_26ceb4))
                mTvEnd.setTextColor(Color.parseColor("#666666"))
                mEndLine.setBackgroundColor(Color.parseColor("#666666"))

                mTvStart.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // A tap on the field that is already active does nothing. Switching fields
                        // moves the highlight and loads the wheel with that field's current date.
                        if (mCustomerDateIndex != 0) {
                            mCustomerDateIndex = 0
                            mTvStart.setTextColor(resources.getColor(R.color.color_26ceb4))
                            mStartLine.setBackgroundColor(resources.getColor(R.color.color_26ceb4))
                            mTvEnd.setTextColor(Color.parseColor("#666666"))
                            mEndLine.setBackgroundColor(Color.parseColor("#666666"))
                            mPickView.setDate(DateUtil.str2Calendar(mTvStart.text.toString()))
                        }
                    }
                })
                mTvEnd.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Mirrors the start-field handler, making the end field active and moving
                        // the wheel to its date.
                        if (mCustomerDateIndex != 1) {
                            mCustomerDateIndex = 1
                            mTvEnd.setTextColor(resources.getColor(R.color.color_26ceb4))
                            mEndLine.setBackgroundColor(resources.getColor(R.color.color_26ceb4))
                            mTvStart.setTextColor(Color.parseColor("#666666"))
                            mStartLine.setBackgroundColor(Color.parseColor("#666666"))
                            mPickView.setDate(DateUtil.str2Calendar(mTvEnd.text.toString()))
                        }
                    }
                })

                mDateConfirmView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val startDate = mTvStart.text.toString()
                        val endDate = mTvEnd.text.toString()
                        // The fields hold date strings, so they are turned into timestamps to
                        // compare them in time.
                        val startTime: Long = DateUtil.dateStr2Stamp(startDate)
                        val endTime: Long = DateUtil.dateStr2Stamp(endDate)

                        // A start after the end keeps the dialog open with a toast and leaves the
                        // filter unchanged.
                        if (startTime > endTime) {
                            ToastUtils.show("开始时间不能大于结束时间")
                            return
                        }
                        // Only a valid range is written into the filter, and then the main date
                        // label is refreshed.
                        mPickView.dismiss()
                        mSearchParams.repairStartTime = startDate
                        mSearchParams.repairEndTime = endDate
                        refreshUI()
                    }
                })

                mDateCancelView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Cancel closes the picker without copying the field texts into
                        // mSearchParams.
                        mPickView.dismiss()
                    }
                })
            }
            .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                override fun onTimeSelectChanged(date: Date) {
                    // Formats the wheel date as a year-month-day string and writes it into
                    // whichever field is active.
                    val year = SimpleDateFormat("yyyy-MM-dd").format(date)
                    if (mCustomerDateIndex == 0) {
                        mTvStart.text = year

                    } else {
                        mTvEnd.text = year
                    }
                }
            })
            .setOutSideCancelable(false)
            .setRangDate(null, endDate)
            .build()
        // The wheel opens on the saved start time, because the start field is active first.
        mPickView.setDate(DateUtil.str2Calendar(mSearchParams.repairStartTime))
        mPickView.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child screen leaves the filter as it was.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            104 -> {
                // A region result clears any earlier stall, so the filter covers the whole region.
                // A stall result sets both the stall and the region it belongs to.
                if (data?.getBooleanExtra("is_region", false) == true) {
                    val region = data?.getSerializableExtra("region") as Region
                    mSearchParams.areaId = region.regionId
                    mSearchParams.areaName = region.regionName
                    mSearchParams.propertyId = null
                    mSearchParams.propertyName = null

                } else {
                    val stall = data?.getSerializableExtra("data") as Stall
                    mSearchParams.propertyId = stall.id
                    mSearchParams.propertyName = stall.code
                    mSearchParams.areaId = stall.regionId
                    mSearchParams.areaName = stall.regionName
                }
                refreshUI()
            }
            // The repairer is updated only when both the result intent and its "data" extra are
            // present.
            128 -> {
                if (data != null) {
                    val user = data.getSerializableExtra("data")
                    if (user != null) {
                        val other = user as UserInfo
                        mSearchParams.repairerId = other.id
                        mSearchParams.repairerName = other.nick_name
                        refreshUI()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Starts the filter screen with request code 110. The caller then reads the edited Search
         * from the "data" extra of its result.
         */
        fun start(activity: Activity, params: RepairRecordList.Search, type: Int) {
            val intent = Intent(activity, RePairFilterActivity::class.java)
            intent.putExtra("params", params)
            intent.putExtra("type", type)
            activity.startActivityForResult(intent, 110)
        }
    }
}
