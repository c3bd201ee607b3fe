/*
 * Binds fee rows in item_agreement_fee, showing the name, total, setting mode, covered properties,
 * billing cycle, price, date range and late-fee ratio. editFlag is read on each bind and swaps the
 * amount for a delete control.
 */
package com.solsarex.smart_platform.ui.widget

import cn.solsarex.android.common.util.DateUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Toll

class AgreementFeeAdapter(data: MutableList<Toll>) : BaseQuickAdapter<Toll, BaseViewHolder>(R.layout.item_agreement_fee, data) {

    var editFlag = false

    override fun convert(holder: BaseViewHolder, item: Toll) {
        // In edit mode tv_del is shown and tv_money is hidden; outside edit mode it is the
        // reverse.
        holder.setGone(R.id.tv_del, !editFlag)
        holder.setGone(R.id.tv_money, editFlag)

        holder.setText(R.id.tv_name,item.tollName)
        holder.setText(R.id.tv_money, "¥" + item.totalCost)
        // The region line is visible only for feeSettingType 2, although its text is still set
        // below for every row.
        if ("2" == item.feeSettingType) {
            holder.setGone(R.id.tv_region, false)
        }else{
            holder.setGone(R.id.tv_region, true)
        }
        holder.setText(R.id.tv_sign, "费用设置方式：" + item.feeSettingTypeDesc)
        // allPro takes priority over propertyIds; each property is shown as regionName-code and
        // joined with commas, so two properties give, for example, A-101, B-202.
        if (item.allPro!!){
            holder.setText(R.id.tv_region, "合同所有物业")
        }else if (null!=item.propertyIds){
            holder.setText(R.id.tv_region, item.propertyIds!!.joinToString(transform = {"${it.regionName}-${it.code}"}))
        }
        holder.setText(R.id.tv_floor, "缴费周期: " + item.paymentCycleDesc)
        holder.setText(R.id.tv_type, "计费方式: " + item.costTypeDesc)
        // Payment cycle 1 shows item.disposable and any other cycle shows contractUnitPrice, each
        // followed by item.unit.
        holder.setText(R.id.tv_price, "合同单价: " + if("1"==item.paymentCycle) item.disposable+item.unit else item.contractUnitPrice+item.unit)
        holder.setText(R.id.tv_time, "起止日期：" + DateUtils.toString(DateUtils.toLong(item.startDate, "yyyy-MM-dd"), "yyyy年MM月dd日") + "-" + DateUtils.toString(DateUtils.toLong(item.endDate, "yyyy-MM-dd"), "yyyy年MM月dd日"))
        // A null or empty ratio prints as 0%/天; otherwise the stored text is used as it is, so
        // 0.05 gives 0.05%/天.
        holder.setText(R.id.tv_delay_rate, "滞纳金比例：" + "${if(item.lateFeeRatio.isNullOrEmpty()) "0" else item.lateFeeRatio}%/天")
    }

}
