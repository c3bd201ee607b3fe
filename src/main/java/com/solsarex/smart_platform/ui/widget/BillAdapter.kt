/*
 * Renders one bill per row: its item name, "¥" plus amount, an overdue badge and a payment-status
 * badge. Each badge is styled in convert from the bill's string fields.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Bill
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class BillAdapter(data: MutableList<Bill>) : BaseQuickAdapter<Bill, BaseViewHolder>(R.layout.item_bill, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Bill) {
        holder.setText(R.id.tv_content, item.name) //收费项目
        holder.setText(R.id.tv_price, "¥" + item.amount) //应收
        // Both branches of each check set the badge, so a recycled row never keeps the previous
        // bill's overdue visibility or status styling.
        val rtv_delay = holder.getView<RoundTextView>(R.id.rtv_delay)
        //是否逾期
        if (item.delay.isNullOrEmpty()) {
            rtv_delay.visibility = View.GONE
        } else {
            rtv_delay.visibility = View.VISIBLE
            // delay is shown as given, e.g. "5" yields 逾期5天. A null or empty delay hides the badge
            // instead.
            rtv_delay.text = "逾期" + item.delay + "天"
        }
        // Only state "1" counts as unpaid; any other value, null included, shows 已缴费 on #f0f0f0
        // with #888888 text.
        val rtv_state = holder.getView<RoundTextView>(R.id.rtv_state)
        //是否缴费
        if (item.state == "1") {
            //待缴费
            rtv_state.text = "待缴费"
            rtv_state.setRvBackgroundColor(Color.parseColor("#fff2f2"))
            rtv_state.setTextColor(Color.parseColor("#e93a38"))
        } else {
            rtv_state.text = "已缴费"
            rtv_state.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
            rtv_state.setTextColor(Color.parseColor("#888888"))
        }
    }
}
