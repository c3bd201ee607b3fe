/*
 * Binds fee increment rules in item_agreement_fee_in, describing the type, first increment date,
 * remark and step amount with its unit; editFlag is read on each bind and shows the delete
 * control.
 */
package com.solsarex.smart_platform.ui.widget

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeIncrementForm

class AgreementFeeIncrementAdapter(data: MutableList<FeeIncrementForm>) : BaseQuickAdapter<FeeIncrementForm, BaseViewHolder>(R.layout.item_agreement_fee_in, data) {
    var editFlag = false
    override fun convert(
        holder: BaseViewHolder,
        item: FeeIncrementForm
    ) {
        holder.setGone(R.id.tv_del, !editFlag)
        holder.setText(R.id.tv_remark, "备注："+item.remark)
        // Increment type 1 is labelled as bill amount, and any other value as unit price.
        holder.setText(R.id.tv_sign, "递增类型："+ if ("1"==item.incrementType) "账单金额" else "账单单价")
        holder.setText(R.id.tv_name, item.tollName)
        holder.setText(R.id.tv_time, "首次递增日期："+item.incrementDate)
        // Amplitude 1 means a fixed sum in yuan; any other value is a percentage.
        val price=if ("1"==item.incrementAmplitude) "元" else "%"
        // A missing cycle, or one that converts to 0, gives a single-increment text; otherwise the
        // text repeats every N years, so cycle 2, price 5 and amplitude 1 give 首次递增后每2年递增5元.
        holder.setText(R.id.tv_detail, if (item.incrementCycle.isNullOrEmpty()||NumberUtils.toInt(item.incrementCycle)==0) "递增明细：递增${item.incrementUnitPrice+price}" else "递增明细：首次递增后每${item.incrementCycle}年递增${item.incrementUnitPrice+price}")
    }
}
