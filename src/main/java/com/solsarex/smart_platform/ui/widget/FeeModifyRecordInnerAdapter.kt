/*
 * Renders one changed charge per row of item_fee_modify_record_inner, showing its toll type, its
 * amount before the edit, and its amount after the edit with part of the text in red.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeModifyRecord

class FeeModifyRecordInnerAdapter(data: MutableList<FeeModifyRecord.ProductItem>) : BaseQuickAdapter<FeeModifyRecord.ProductItem, BaseViewHolder>(R.layout.item_fee_modify_record_inner, data) {
    override fun convert(holder: BaseViewHolder, item: FeeModifyRecord.ProductItem) {
        holder.getView<TextView>(R.id.tv_title).text = item.tollTypeName
        holder.getView<TextView>(R.id.tv_amount).text = "修改前金额: " + item.editAmount + "元"
        val tvEditAmount = holder.getView<TextView>(R.id.tv_edit_amount)
        // The span runs to ss.length, so the trailing 元 is coloured as well; with
        // SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start would also turn red, but
        // text added at the end would not.
        val ss = SpannableString("修改后金额: " + item.amount + "元")
        // Highlight the amount after the 6-character label in red
        ss.setSpan(ForegroundColorSpan(
                Color.parseColor("#ff0000")), 6, ss.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvEditAmount.text = ss
    }
}
