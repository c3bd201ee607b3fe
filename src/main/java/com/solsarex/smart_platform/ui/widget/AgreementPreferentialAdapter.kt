/*
 * Binds each contract discount to an item_agreement_preferential row with its description, linked
 * fee, date range and, if there is an amount, the reduction with its unit. editFlag and feeList
 * are only read while binding, so a change shows once rows are bound again.
 */
package com.solsarex.smart_platform.ui.widget

import cn.solsarex.android.common.util.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ContractDiscount
import com.solsarex.smart_platform.entity.Toll

class AgreementPreferentialAdapter(data: MutableList<ContractDiscount>):
    BaseQuickAdapter<ContractDiscount, BaseViewHolder>(R.layout.item_agreement_preferential, data) {

    /**
     * When true, the delete icon is visible on rows bound after the change.
     */
    var editFlag = false
    var feeList:ArrayList<Toll>? = null

    override fun convert(holder: BaseViewHolder, item: ContractDiscount) {
        holder.setGone(R.id.iv_delete,editFlag.not())
        holder.setText(R.id.tv_handel_mode,item.desc)
        holder.setText(R.id.tv_relation_charge,"关联费项："+item.tollName)
        // Both dates are parsed with the pattern yyyy-MM-dd and shown with the pattern
        // yyyy年MM月dd日, joined by a hyphen.
        holder.setText(R.id.tv_preferential_time,"起止日期："+DateUtils.toString(DateUtils.toLong(item.startDate,"yyyy-MM-dd"),"yyyy年MM月dd日")+"-"+DateUtils.toString(DateUtils.toLong(item.endDate,"yyyy-MM-dd"),"yyyy年MM月dd日"))

        if (item.amount.isNullOrEmpty().not()){
            if ("4" == item.type)
                holder.setText(R.id.tv_discount,"减免金额："+item.amount+"元")
            else
                holder.setText(R.id.tv_discount,"减免金额："+item.amount+(feeList?.let { it[it.indexOf(Toll(item.tollId))].unit!! } ?: ""))
            holder.setGone(R.id.tv_discount,false)
        }else{
            holder.setGone(R.id.tv_discount,true)
        }
    }
}
