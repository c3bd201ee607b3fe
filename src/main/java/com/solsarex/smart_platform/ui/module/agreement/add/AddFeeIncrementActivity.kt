/*
 * Lets the user fill in or edit one fee increment clause and returns it to the calling screen as
 * an activity result. onCreate reads the fee list, an optional existing FeeIncrementForm and the
 * edit flag from the intent, then copies the form into the views. Each picker writes both the
 * visible text and the matching field of detail. On confirm, check() validates the form and copies
 * the remaining text fields into detail before the result is sent.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeIncrementForm
import com.solsarex.smart_platform.entity.Toll
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

import kotlinx.android.synthetic.main.activity_add_fee_increment.*

class AddFeeIncrementActivity : ToolbarActivity() {
    // Fees offered by the linked-fee picker; its order must match the picker labels, because the
    // picked index is used to read this list.
    var listToll = arrayListOf<Toll>()
    // Form being edited and returned; onCreate replaces a null value with an empty form, so the
    // listeners' null-safe writes take effect.
    var detail: FeeIncrementForm? = null
    var isEdit = false
    private var infoPopup: PopupWindow? = null

    companion object {
        /**
         * Always sets the edit flag to true and uses request code 151, so the caller can tell this
         * result apart in onActivityResult.
         */
        fun start(activity: Activity, data: FeeIncrementForm, list: ArrayList<Toll>) {
            val content = Intent(activity, AddFeeIncrementActivity::class.java)
            content.putExtra("data", data)
            // The fees to link to, and the edit flag, as AddFeeFragment's edit button passes them.
            content.putExtra("list", list)
            content.putExtra("edit", true)
            activity.startActivityForResult(content, 151)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_fee_increment)
        setToolbarTitle("新增递增条款")

        (intent.getSerializableExtra("list") as ArrayList<Toll>?)?.let {
            listToll.clear()
            listToll.addAll(it)
        }
        (intent.getSerializableExtra("data") as FeeIncrementForm?)?.let {
            detail = it
        }
        isEdit = intent.getBooleanExtra("edit", false)
        detail?.let {
            tv_type.text = it.incrementTypeDesc
            edit_money.setText(it.incrementUnitPrice)
            // incrementAmplitude is a one-based code: "1" shows 元 and "2" shows %, matching the
            // unit picker's index + 1.
            tv_unit.text = arrayListOf("元", "%")[NumberUtils.toInt(it.incrementAmplitude) - 1]
            tv_start_date.text = it.incrementDate
            tv_linked.text = it.tollName
            edit_cycle.setText(it.incrementCycle)
            edit_num.setText(it.decimalPlaces)
            edit_remark.setText(it.remark)
        }
        // Puts a red asterisk on the labels of the four fields that check() requires.
        SpanUtil.setTextColorSpan(tv_start_date_label, Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(tv_type_label, Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(tv_money_label, Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(tv_linked_label, Color.parseColor("#ff0000"), "*")
        initEvent()
        if (detail == null) {
            detail = FeeIncrementForm()
        }
    }

    fun initEvent() {
        iv_info.setOnClickListener {
            val view: View =
                LayoutInflater.from(this@AddFeeIncrementActivity).inflate(R.layout.popu_info, null)
            // Dismisses any earlier popup first, so repeated taps show only one info window.
            infoPopup?.dismiss()
            val window = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            infoPopup = window
            val local = IntArray(2)
            iv_info.getLocationOnScreen(local)
            window.isOutsideTouchable = true
            window.isFocusable = false
            // Uses screen coordinates with no gravity to place the popup 20 px left of the icon
            // and about one icon height plus 50 px above it.
            window.showAtLocation(iv_info, 0, local[0] - 20, local[1] - iv_info.height - 50)
        }
        //选择日期
        view_date.setOnClickListener {
            // The flags enable only the year, month and day columns, which fits the yyyy-MM-dd
            // format.
            DateSelectUtils2(activity!!, booleanArrayOf(true, true, true, false, false, false), "yyyy-MM-dd")
                .showDateDialog(tv_start_date.text.toString(), object : DateSelectUtils2.Listener {
                    override fun onConfirm(string: String?) {
                        tv_start_date.text = string
                        detail?.incrementDate = string!!
                    }
                })
        }
        view_type.setOnClickListener {
            val dataList = arrayListOf("账单金额", "账单单价")
            val dialog = BottomSelectDialog(activity!!, "选择递增类型", dataList)
            dialog.setListener(object : BottomSelectDialog.Listener {
                override fun onSelect(index: Int) {
                    tv_type.text = dataList[index]
                    detail?.let {
                        // Stores the type as a one-based code, so the first option gives "1" and
                        // the second gives "2". The label is also kept for display when the form
                        // is reopened.
                        it.incrementType = (index + 1).toString()
                        it.incrementTypeDesc = tv_type.text.toString()
                    }
                }
            })
            dialog.show()
        }
        view_unit.setOnClickListener {
            val dataList = arrayListOf("元", "%")
            val dialog = BottomSelectDialog(activity!!, "选择单位", dataList)
            dialog.setListener(object : BottomSelectDialog.Listener {
                override fun onSelect(index: Int) {
                    tv_unit.text = dataList[index]
                    detail?.incrementAmplitude = (index + 1).toString()
                }
            })
            dialog.show()
        }
        view_linked.setOnClickListener {
            val dataList = arrayListOf<String>()
            // Builds the labels in the same order as listToll, so index in onSelect points at the
            // same fee.
            listToll.forEach {
                dataList.add(it.tollName!!)
            }
            val dialog = BottomSelectDialog(activity!!, "选择关联费项", dataList)
            dialog.setListener(object : BottomSelectDialog.Listener {
                override fun onSelect(index: Int) {
                    tv_linked.text = dataList[index]
                    detail?.let {
                        it.tollId = listToll[index].tollId!!
                        it.tollName = listToll[index].tollName!!
                    }
                }
            })
            dialog.show()
        }
        tv_confirm.setOnClickListener {
            if (check()) {
                val data = Intent()
                data.putExtra("data", detail)
                // The action string and the edit flag let the receiver identify this result and
                // decide whether to replace an entry or add a new one.
                data.action = "151"
                data.putExtra("edit", isEdit)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    // Checks the fields in order and stops at the first missing one. Setting the amplitude and the
    // money value on detail happens before later checks can fail, so those values stay on detail.
    // Cycle, decimal places and remark are only copied once everything has passed.
    fun check(): Boolean {
        if (detail?.incrementType.isNullOrEmpty()) {
            ToastUtils.showShort("请选择递增类型")
            return false
        }
        if (detail?.incrementAmplitude.isNullOrEmpty()) {
            // An unset unit defaults to "1", which is 元, the first unit option.
            detail?.incrementAmplitude = "1"
        }
        if (edit_money.text.isNullOrBlank()) {
            ToastUtils.showShort("请输入递增金额")
            return false
        }
        detail?.incrementUnitPrice = edit_money.text.toString()
        if (detail?.incrementDate.isNullOrEmpty()) {
            ToastUtils.showShort("请输入首次递增日期")
            return false
        }
        if (detail?.tollId.isNullOrEmpty()) {
            ToastUtils.showShort("请选择关联费项")
            return false
        }
        detail?.incrementCycle = edit_cycle.text.toString()
        detail?.decimalPlaces = edit_num.text.toString()
        detail?.remark = edit_remark.text.toString()
        return true
    }

    override fun onDestroy() {
        // Dismisses the popup before the activity goes away, so it does not outlive the window it
        // was shown over.
        infoPopup?.dismiss()
        infoPopup = null
        super.onDestroy()
    }

}
