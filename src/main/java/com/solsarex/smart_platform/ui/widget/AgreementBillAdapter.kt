/*
 * Binds payment-bill rows in item_agreement_bill: the date, deadline and amount text, a coloured
 * state badge for codes 1 to 4, and either a selection image or an arrow depending on a shared
 * edit mode. mEditFlag is read on every bind, so after the host changes it, rows update only once
 * they are bound again.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementBill
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class AgreementBillAdapter(data: MutableList<AgreementBill>) : BaseQuickAdapter<AgreementBill, BaseViewHolder>(R.layout.item_agreement_bill, data) {

    /**
     * Applies to all rows at once; when true, the select icon replaces the arrow.
     */
    var mEditFlag = false
    override fun convert(holder: BaseViewHolder, item: AgreementBill) {
        holder.setText(R.id.tv_time, item.date)
        holder.setText(R.id.tv_deadline, "缴费截止日期：" + item.dateline)
        holder.setText(R.id.tv_money, "￥" + item.amount)

        val ivSelect = holder.getView<ImageView>(R.id.iv_select)
        val imgArrow = holder.getView<ImageView>(R.id.img_arrow)
        val tvState = holder.getView<RoundTextView>(R.id.tv_state)


        // Only codes 1 to 4 restyle tv_state; any other value leaves its text and colours as the
        // recycled view last had them.
        when (item.state) {
            "1" -> {
                tvState.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
                tvState.setTextColor(Color.parseColor("#888888"))
                tvState.text = "已缴费"
            }
            //逾期
            "2" -> {
                tvState.setRvBackgroundColor(Color.parseColor("#fff8f2"))
                tvState.setTextColor(Color.parseColor("#ff8409"))
                // This label is fixed text and is not computed from the item's dates.
                tvState.text = "逾期120天"
            }
            //待缴费
            "3" -> {
                tvState.setRvBackgroundColor(Color.parseColor("#fff2f2"))
                tvState.setTextColor(Color.parseColor("#e93a38"))
                tvState.text = "待缴费"
            }
            "4" -> {
                tvState.setRvBackgroundColor(Color.parseColor("#f3f8ff"))
                tvState.setTextColor(Color.parseColor("#0062ff"))
                tvState.text = "待提交"
            }
        }
        // In edit mode, item.select picks detail_select02 when selected and detail_select01 when
        // not; outside edit mode the select icon is hidden whatever item.select holds.
        if (mEditFlag) {
            ivSelect.setVisibility(View.VISIBLE)
            imgArrow.setVisibility(View.GONE)
            if (item.select) {
                ivSelect.setImageResource(R.mipmap.detail_select02)
            } else {
                ivSelect.setImageResource(R.mipmap.detail_select01)
            }
        } else {
            ivSelect.setVisibility(View.GONE)
            imgArrow.setVisibility(View.VISIBLE)
        }
    }
}
