/*
 * Lets a user assign a repair order to a repairer and choose a date for it. The caller passes in
 * the order number and the repair record. The date comes from a year-month-day picker dialog and
 * lands in tv_time. The repairer comes back from RepairerListActivity through onActivityResult and
 * is stored in userInfo. Confirm sends the date, the checkbox state, the order number and the
 * repairer id to RepairService. On success it returns RESULT_OK to the caller.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.ToastUtils

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RepairEnity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.RepairService
import com.solsarex.smart_platform.utils.DateUtil
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil

import kotlinx.android.synthetic.main.activity_set_repairer.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 指派工单
 */
class SetRepairerActivity : ToolbarActivity() {

    /**
     * Holds the repair record from the "data" extra; when present it is used only to fill the
     * display fields in onCreate.
     */
    var repairEnity: RepairEnity? = null
    /**
     * Holds the chosen repairer; it stays null until onActivityResult accepts a pick, and confirm
     * refuses to submit while it is null.
     */
    var userInfo: UserInfo? = null
    var orderNo: String? = null
    /**
     * Tracks which date label is active in the dialog: 0 for start and 1 for end. Each
     * showDateDialog call resets it to 0.
     */
    private var mCustomerDateIndex: Int = 0// 日期选择index 0:开始 1:结束

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_repairer)
        setToolbarTitle("指派工单")
        // Asks SpanUtil to colour the "*" in label red.
        SpanUtil.setTextColorSpan(label, Color.parseColor("#ff0000"), "*")

        // Sets the default date, which is what gets submitted if the picker is never confirmed.
        tv_time.text = DateUtil.getDate()

        (intent.getSerializableExtra("data") as? RepairEnity)?.let {
            repairEnity = it
            tv_order_no.text = "报修单号：${it.odd}"
            // Shows the property after a dash only when it has text. For example, area "A" with
            // property "B" gives "A-B", and with an empty property it gives "A".
            tv_region.text = it.areaName + if (it.propertyName.isNullOrEmpty()) "" else "-" + it.propertyName
            tv_des.text = it.repairContent
            // Only the first image of a non-empty repairUrlArray is loaded into iv_pic.
            if (repairEnity?.repairUrlArray != null && repairEnity?.repairUrlArray?.isNotEmpty() == true) {
                Glide.with(this).load(repairEnity?.repairUrlArray?.get(0)).into(iv_pic)
            }
        }
        orderNo = intent.getStringExtra("no")

        view_time.setOnClickListener {
            showDateDialog()
        }

        view_repair.setOnClickListener {
            RepairerListActivity.start(this)
        }

        tv_confirm.setOnClickListener {
            if (userInfo == null) {
                ToastUtils.showShort("请指派维修人员")
            } else {
                // orderNo and the repairer's id are forced non-null here, so the "no" extra and a
                // repairer with an id must both be present. The response passes through
                // ResponseTransformer and is tied to this activity's lifetime by bindUntilDestroy.
                RepairService.assignRepairOrder(
                    tv_time.text.toString(),
                    checkbox.isChecked,
                    orderNo!!,
                    userInfo!!.id!!
                )
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        // Gives the observer this activity as the Context it asks for through
                        // showProgressDialog.
                        override fun showProgressDialog(): Context? {
                            return this@SetRepairerActivity
                        }

                        override fun onSucceed(data: Any?) {
                            ToastUtils.showShort("指派成功")
                            // RESULT_OK lets the activity that launched this screen with code 129
                            // know the assignment succeeded.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    })
            }
        }
    }


    /**
     * Rebuilt on every showDateDialog call. The dialog's click handlers reach it through this
     * field.
     */
    lateinit var mPickView: TimePickerView

    private fun showDateDialog() {
        mCustomerDateIndex = 0
        val today = Calendar.getInstance()
        today.time = Date()
        // Selection events are ignored here; the chosen date is read from mTvStart when the
        // dialog's own confirm view is tapped.
        mPickView = TimePickerBuilder(this, OnTimeSelectListener { _, _ ->
        })
            .setType(listOf(true, true, true, false, false, false).toBooleanArray())
            .setLayoutRes(R.layout.dialog_date_select) { view ->
                mStartLine = view.findViewById(R.id.line_start)
                // The lateinit views below are assigned only inside this layout callback, so they
                // are usable only after the picker has been built once.
                mEndLine = view.findViewById(R.id.line_end)
                mDateConfirmView = view.findViewById(R.id.tv_confirm)
                mDateCancelView = view.findViewById(R.id.tv_cancel)
                mTvStart = view.findViewById(R.id.tv_start_date)
                mTvEnd = view.findViewById(R.id.tv_end_date)
                // Hides the ll_date row of the dialog layout.
                view.findViewById<LinearLayout>(R.id.ll_date).visibility = View.GONE
                mTvStart.text = DateUtils.getToday()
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
                        // Switching back to start moves the wheel to the date held in mTvStart,
                        // parsed by DateUtil.str2Calendar.
                        this.mPickView.setDate(DateUtil.str2Calendar(mTvStart.text.toString()))
                    }
                }
                mTvEnd.setOnClickListener {
                    if (mCustomerDateIndex != 1) {
                        mCustomerDateIndex = 1
                        mTvEnd.setTextColor(resources.getColor(R.color.color_26ceb4))
                        mEndLine.setBackgroundColor(resources.getColor(R.color.color_26ceb4))
                        mTvStart.setTextColor(Color.parseColor("#666666"))
                        mStartLine.setBackgroundColor(Color.parseColor("#666666"))
                        this.mPickView.setDate(DateUtil.str2Calendar(mTvEnd.text.toString()))
                    }
                }
                // Only mTvStart's text is copied to tv_time; the end label is not read here.
                mDateConfirmView.setOnClickListener {
                    val date = mTvStart.text.toString()
                    this.mPickView.dismiss()
                    tv_time.text = date
                }
                mDateCancelView.setOnClickListener {
                    mPickView.dismiss()
                }
            }
            .setTimeSelectChangeListener { date ->
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                // Whatever index is active, each wheel change is written to mTvStart as
                // yyyy-MM-dd.
                val selectDate = sdf.format(date)
                mTvStart.text = selectDate
            }
            .setOutSideCancelable(false)
            .setRangDate(null, today)
            .build()
        // Opens the wheel on the current date, which is also the upper bound set by setRangDate,
        // so no future day can be picked.
        mPickView.setDate(Calendar.getInstance())
        mPickView.show()
    }

    lateinit var mDateCancelView: View
    lateinit var mDateConfirmView: View
    lateinit var mEndLine: View
    lateinit var mStartLine: View
    lateinit var mTvStart: TextView
    lateinit var mTvEnd: TextView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored before the request code is checked.
        if (resultCode != Activity.RESULT_OK)
            return

        // A result with request code 128 is read as a repairer pick. Its "data" extra must be a
        // UserInfo, or it is ignored.
        if (requestCode == 128 && data != null) {
            (data.getSerializableExtra("data") as? UserInfo)?.let {
                this.userInfo = it
                tv_repair.text = userInfo?.nick_name
            }
        }
    }

    companion object {
        /**
         * Launches this screen for result with request code 129, passing the order number as "no"
         * and the repair record as "data", which onCreate reads back.
         */
        fun start(activity: Activity, orderNo: String?, repairEnity: RepairEnity) {
            val intent = Intent(activity, SetRepairerActivity::class.java)
            intent.putExtra("no", orderNo)
            intent.putExtra("data", repairEnity)
            activity.startActivityForResult(intent, 129)
        }
    }
}
