/*
 * Shows each approver's name, approval time and remark, plus a rounded state badge whose text and
 * colours follow the state code.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FlowUser
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class FlowStepAdapter(data: MutableList<FlowUser>)
    : BaseQuickAdapter<FlowUser, BaseViewHolder>(R.layout.item_approval_step_2, data)
{


    override fun convert(holder: BaseViewHolder, item: FlowUser) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_time, item.approveTime)
        holder.setText(R.id.tv_reason, item.remark)

        val tv_state = holder.getView<RoundTextView>(R.id.tv_state)
        // Made visible first, because a recycled row may have hidden it for a "-1" state.
        tv_state.visibility = View.VISIBLE

        // State "0" is pending (orange), "1" approved (blue), "2" rejected and "8" voided (both
        // red), and "-1" hides the badge.
        if ("0" == item.state) {
            tv_state.setTextColor(Color.parseColor("#ff7700"))
            tv_state.text = "待审核"
            tv_state.setRvBackgroundColor(Color.parseColor("#fff4eb"),Color.parseColor("#ff7700"))
        } else if ("1" == item.state) {
            tv_state.setTextColor(Color.parseColor("#0062ff"))
            tv_state.text = "已同意"
            tv_state.setRvBackgroundColor(Color.parseColor("#f3f8ff"),Color.parseColor("#0062ff"))
        } else if ("2" == item.state) {
            tv_state.setTextColor(Color.parseColor("#e93a38"))
            tv_state.text = "已拒绝"
            tv_state.setRvBackgroundColor(Color.parseColor("#fff2f2"),Color.parseColor("#e93a38"))
        } else if ("8" == item.state) {
            tv_state.setTextColor(Color.parseColor("#e93a38"))
            tv_state.text = "已作废"
            tv_state.setRvBackgroundColor(Color.parseColor("#fff2f2"),Color.parseColor("#e93a38"))
        } else if ("-1" == item.state) {
            tv_state.visibility = View.GONE
        }
    }
}
