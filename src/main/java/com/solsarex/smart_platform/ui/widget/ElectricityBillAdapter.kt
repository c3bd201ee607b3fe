/*
 * Binds each ElectricityBill to one item_electricity_bill row, showing its month, usage with a
 * unit, settlement time and amount. Implementing LoadMoreModule lets the list fetch further pages
 * through the adapter library's load-more support.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ElectricityBill

class ElectricityBillAdapter(data: MutableList<ElectricityBill>) : BaseQuickAdapter<ElectricityBill, BaseViewHolder>(R.layout.item_electricity_bill, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ElectricityBill) {
        holder.setText(R.id.tv_date, item.month)
        holder.setText(R.id.tv_value, item.value + "立方米")
        holder.setText(R.id.tv_time, "结算时间: " + item.time)
        holder.setText(R.id.tv_amount, item.amount + "元")
    }
}
