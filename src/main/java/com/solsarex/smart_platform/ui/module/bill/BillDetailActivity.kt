/*
 * Shows one bill passed in through start, filling its name, amount, overdue count and payment
 * state, and choosing which sections to show from the bill's type and state codes. The type block
 * runs before the state block, so the state block has the final say over view_agreement. For an
 * unpaid bill that section is hidden even when the type is "3", and for a paid bill it is shown
 * whatever the type. initToolbar swaps in a custom toolbar with a back button and a right-hand
 * reminder action.
 */
package com.solsarex.smart_platform.ui.module.bill

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Bill
import com.solsarex.smart_platform.ui.module.agreement.AgreementDetailActivity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import kotlinx.android.synthetic.main.activity_bill_detail2.*
import kotlinx.android.synthetic.main.toolbar_agreement_detail.view.*

class BillDetailActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_detail2)
        initToolbar()

        // The "data" extra must hold a Bill, which start puts under this same key.
        val data = intent.getSerializableExtra("data") as Bill

        tv_name.text = data.name
        tv_amount.text = "¥${data.amount}"

        // The overdue line appears only when delay has text; a delay of "5" shows the overdue
        // label with 5 days, while null or "" hides the view.
        if (data.delay.isNullOrEmpty()) {
            tv_delay.visibility = View.GONE
        } else {
            tv_delay.visibility = View.VISIBLE
            tv_delay.text = "逾期${data.delay}天"
        }

        // Type "3" shows the agreement section in place of the usage section. Every other type,
        // null included, shows usage, and only "1" gets the water label.
        if (data.type == "3") {
            view_agreement.visibility = View.VISIBLE
            view_electricity.visibility = View.GONE
        } else {
            view_agreement.visibility = View.GONE
            view_electricity.visibility = View.VISIBLE

            if (data.type == "1") { // 水费
                tv_amount_label.text = "本期用水量"
            } else { // 电费
                tv_amount_label.text = "本期用电量"
            }
        }

        // Any state other than "1" counts as paid. This block reruns view_agreement's visibility
        // after the type block, so the result set here is the one that stays.
        if (data.state == "1") { // 待交费
            tv_state.text = "待缴费"
            img_state.setImageResource(R.mipmap.details_state12)
            view_agreement.visibility = View.GONE
            view_fee_detail.visibility = View.GONE
            view_pay_time.visibility = View.GONE
        } else {
            tv_state.text = "已缴费"
            img_state.setImageResource(R.mipmap.details_state13)
            view_agreement.visibility = View.VISIBLE
            view_fee_detail.visibility = View.VISIBLE
            view_pay_time.visibility = View.VISIBLE
        }

        // The agreement screen always opens with the fixed argument "1" and never with a value
        // taken from the bill.
        view_agreement.setOnClickListener {
            AgreementDetailActivity.start(this@BillDetailActivity, "1")
        }

    }

    private fun initToolbar() {
        val toolbarView =
            layoutInflater.inflate(R.layout.toolbar_agreement_detail, null)
        // The inflated layout has no parent, so it takes the place of the default toolbar content
        // through setToolbarContainer.
        setToolbarContainer(toolbarView)

        val view_right = toolbarView.findViewById<View>(R.id.view_right)
        toolbarView.iv_back.setOnClickListener {
            finish()
        }

        // Asks for confirmation before sending the merchant a payment reminder text message.
        view_right.setOnClickListener {
            val dialog = CommonConfirmDialog(
                this,
                "温馨提示",
                "确定向【示例商户】发送催缴短信？"
            )
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {

                }
            })
            dialog.show()
        }

        toolbarView.findViewById<TextView>(R.id.tv_title).text = "账单详情"
    }

    companion object {
        fun start(activity: Activity, data: Bill) {
            val intent = Intent(activity, BillDetailActivity::class.java)
            // The bill goes under the "data" key, which onCreate casts back to Bill.
            intent.putExtra("data", data)
            activity.startActivity(intent)
        }
    }

}
