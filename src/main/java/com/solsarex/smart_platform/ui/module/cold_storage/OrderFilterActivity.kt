/*
 * Lets the user edit a copy of the order-list search criteria (stall, product, pay state, date
 * range and an appointment-only switch) and hands the edited object back to the caller. The Search
 * object arrives in the "param" extra and every picker writes into mSearchParams. refreshUi then
 * redraws the labels from that object. Stall and product choices come back through
 * onActivityResult. Confirm returns the object under "params" with RESULT_OK.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.ui.module.product_cat.ProductSelectActivity
import com.solsarex.smart_platform.ui.module.user_center.StallActivity
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils

class OrderFilterActivity : ToolbarActivity() {
    /**
     * Holds the criteria being edited. It is replaced by the one passed in, and by a new instance
     * on reset, so the listeners below always read this property rather than keeping a reference
     * of their own.
     */
    var mSearchParams = OrderListActivity.Search()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_filter)
        // The cast expects the caller to have put a Search under "param", as start does.
        mSearchParams = intent.getSerializableExtra("param") as OrderListActivity.Search
        setToolbarTitle("筛选")
        findViewById<LinearLayout>(R.id.view_stall).setOnClickListener {
            StallActivity.start(this, 1, mSearchParams.regionId)//级别
        }
        findViewById<LinearLayout>(R.id.view_product).setOnClickListener {
            ProductSelectActivity.start(this, false)
        }
        findViewById<LinearLayout>(R.id.view_pay_state).setOnClickListener {
            val list: ArrayList<String> = arrayListOf("全部", "待缴费", "已缴费")
            val dialog = BottomSelectDialog(this, "选择缴费状态", list)
            dialog.setListener(object : BottomSelectDialog.Listener {
                override fun onSelect(position: Int) {
                    // The pay state is stored as the list position in text form, so "1" and "2"
                    // match the cases in refreshUi.
                    mSearchParams.payState = "$position"
                    //0全部 1待缴费 2已缴费
                    if (position == 0) {
                        // Choosing "all" clears the filter instead of storing "0".
                        mSearchParams.payState = null
                    }
                    refreshUi()
                }
            })
            dialog.show()
        }
        findViewById<LinearLayout>(R.id.view_date).setOnClickListener {
            val util = DateSelectUtils(this, false)
            util.showDateDialog(mSearchParams.startDate, mSearchParams.endDate, object : DateSelectUtils.Listener {
                override fun onConfirm(startDate: String, endDate: String) {
                    mSearchParams.startDate = startDate
                    mSearchParams.endDate = endDate
                    // Only the date label is updated here, so the other labels keep their current
                    // text.
                    findViewById<TextView>(R.id.tv_date).text = "${mSearchParams.startDate} - ${mSearchParams.endDate}"
                    util.dismiss()
                }
            })
        }
        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener {
            // A fresh Search drops every chosen filter, including the region ids passed to the
            // stall picker.
            mSearchParams = OrderListActivity.Search()
            refreshUi()
        }
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            val intent = Intent()
            // fullName is taken from the stall label text on screen, so the returned value is
            // whatever refreshUi or a stall pick last showed.
            mSearchParams.fullName = findViewById<TextView>(R.id.tv_stall_name).text.toString()
            intent.putExtra("params", mSearchParams)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // refreshUi sets isChecked, which fires this listener again with the value it already
        // holds.
        findViewById<Switch>(R.id.sv_only_appointment).setOnCheckedChangeListener { buttonView, isChecked ->
            mSearchParams.onlyAppointment = isChecked
        }
        refreshUi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the criteria unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 117) {
            // A result with request code 117 is read as a Product under "product". Its id and name
            // are both kept because refreshUi checks the id but shows the name.
            val result = data?.getSerializableExtra("product") as Product
            mSearchParams.productId = result.id
            mSearchParams.productName = result.name
            refreshUi()
        } else if (requestCode == 104) {
            // A result with request code 104 is read as a StallResult under "data".
            val result: StallActivity.StallResult = data?.getSerializableExtra("data") as StallActivity.StallResult
            var name = ""
            if (result.names != null) {
                for ((index, value) in result.names!!.withIndex()) {
                    // The names are joined with commas and no trailing comma, e.g. ["A","B","C"]
                    // gives "A,B,C". If names is null the name stays empty, which refreshUi shows
                    // as "all".
                    name += if (index == result.names!!.size - 1) value else "${value},"
                }
            }
            mSearchParams.fullName = name
            mSearchParams.regionId = result.ids
            refreshUi()
        }
    }

    /**
     * Redraws every filter label from mSearchParams. Any empty field, or any pay state other than
     * "1" or "2", is shown as "all".
     */
    fun refreshUi() {
        findViewById<TextView>(R.id.tv_stall_name).text = if (TextUtils.isEmpty(mSearchParams.fullName)) "全部" else mSearchParams.fullName
        findViewById<TextView>(R.id.tv_product_name).text = if (TextUtils.isEmpty(mSearchParams.productId)) "全部" else mSearchParams.productName
        findViewById<TextView>(R.id.tv_pay_state).text = when (mSearchParams.payState) {
            "1" -> "待缴费"
            "2" -> "已缴费"
            else -> "全部"
        }
        findViewById<TextView>(R.id.tv_date).text = "${mSearchParams.startDate} - ${mSearchParams.endDate}"
        findViewById<Switch>(R.id.sv_only_appointment).isChecked = mSearchParams.onlyAppointment
    }

    companion object {
        fun start(activity: Activity, search: OrderListActivity.Search) {
            val intent = Intent(activity, OrderFilterActivity::class.java)
            intent.putExtra("param", search)
            // The caller receives the edited Search in its own onActivityResult under request code
            // 110.
            activity.startActivityForResult(intent, 110)
        }

    }
}
