/*
 * Binds allowance receipt records to item_allowance_receive rows in a load-more list. Each row
 * shows the receipt number, a status badge, the received and the due amount, the time, and two
 * icons chosen from receiveType.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceReceive
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class AllowanceReceiveAdapter(data: MutableList<AllowanceReceive>) :  BaseQuickAdapter<AllowanceReceive, BaseViewHolder>(R.layout.item_allowance_receive, data),LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: AllowanceReceive) {
        holder.getView<TextView>(R.id.tv_number).text = "领取单号: ${item.receiveNo}"
        val view = holder.getView<RoundTextView>(R.id.tv_status)
        // Only state "1" counts as received, and every other value, null included, gets the
        // revoked style. Both branches set text, background and text colour, so a recycled badge
        // never keeps the other style.
        if (item.state == "1"){
            view.text = "已领取"
            view.setRvBackgroundColor(Color.parseColor("#F3F8FE"))
            view.setTextColor(Color.parseColor("#0062FF"))
        }else{
            view.text = "已撤销"
            view.setRvBackgroundColor(Color.parseColor("#F0F0F0"))
            view.setTextColor(Color.parseColor("#2f2f2f"))
        }

        // afterAmount is shown as the amount received and amount as the amount due. Both are
        // passed to NumberUtils.toString with 2.
        holder.setText(R.id.tv_after_amount,"领款金额: ${NumberUtils.toString(item.afterAmount,2)}元")
        holder.getView<TextView>(R.id.tv_after_amount_v).text = "应领款金额: ${NumberUtils.toString(item.amount,2)}元"
        holder.getView<TextView>(R.id.tv_receive_time).text = "领取时间: ${item.createTime}"
        // receiveType "1" shows only iv_state_v, "2" only iv_beforehand, "3" both, and any other
        // value neither.
        holder.setGone(R.id.iv_state_v,item.receiveType != "1" && item.receiveType != "3")
        holder.setGone(R.id.iv_beforehand,item.receiveType != "2" && item.receiveType != "3")
    }
}
