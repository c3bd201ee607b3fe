/*
 * Binds each VehicleItem to a fee-record card: vehicle, product and car model, a coloured
 * pay-status chip, flag views, the paid amount, pay time, arrival region and up to three action
 * buttons. payState picks the chip's colours and text, and whether actual parses to zero switches
 * between the verify and collect wording. Each button appears only when the pay state allows it
 * and VehicleUtil.checkAuthority passes for its code. The bottom bar is hidden when no button is
 * left.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.VehicleItem
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.VehicleUtil

class FeeRecordAdapter(data: MutableList<VehicleItem>) : BaseQuickAdapter<VehicleItem, BaseViewHolder>(R.layout.item_fee_record, data),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: VehicleItem) {
        holder.getView<TextView>(R.id.tv_vehicle).text = item.carNumber
        holder.getView<TextView>(R.id.tv_product_cat).text = "商品: " + item.productName
        holder.getView<TextView>(R.id.tv_car_type).text = "车型: " + item.carModel
        val vTvPayStatus = holder.getView<RoundTextView>(R.id.tv_pay_status)
        val isNotPaying = item.payState == "0"
        val isTempZero = NumberUtils.toDouble(item.actual) == 0.0
        // The special icon shows only when payState is "0" and wisState is "1", and is hidden in
        // every other case.
        holder.setGone(R.id.iv_special, !isNotPaying || item.wisState != "1")
        holder.setGone(R.id.tv_refund_flag, !item.hasRefund)
        // Comparing with true hides the flag when isTogether is null as well as when it is false;
        // the same holds for isTemporary below.
        holder.setGone(R.id.tv_together, item.isTogether !=true)
        holder.setGone(R.id.tv_temporary, item.isTemporary != true)

        val tvCollect = holder.getView<RoundTextView>(R.id.tv_collect)
        // The layout's defaults, put back because the "0" branch below changes them.
        tvCollect.isEnabled = true
        tvCollect.rvBackgroundColor = Color.parseColor("#0062FF")
        tvCollect.text = "立即收费"

        // Each branch sets the chip's background, text colour and text, so a recycled row never
        // keeps the previous item's chip.
        if (item.payState == "0") {
            // Inside this branch payState is always "0", so collecting is enabled exactly when
            // wisState is not "1"; disabled rows get a lighter background.
            val isCollectEnable = !(item.payState == "0" && item.wisState == "1")
            // A zero actual amount turns the row into the verify case, e.g. actual "0" shows 待核销
            // and a 核销 button.
            if (isTempZero) {
                vTvPayStatus.rvBackgroundColor = Color.parseColor("#4F5B78")
                vTvPayStatus.setTextColor(Color.WHITE)
                vTvPayStatus.text = "待核销"

                if (isCollectEnable) {
                    tvCollect.rvBackgroundColor = Color.parseColor("#4F5B78")
                } else {
                    tvCollect.rvBackgroundColor = Color.parseColor("#D7D7D7")
                }
                tvCollect.text = "核销"
            } else {
                vTvPayStatus.rvBackgroundColor = Color.parseColor("#f26666")
                vTvPayStatus.setTextColor(Color.WHITE)
                vTvPayStatus.text = "待缴费"

                if (isCollectEnable) {
                tvCollect.rvBackgroundColor = Color.parseColor("#0062FF")
            } else {
                tvCollect.rvBackgroundColor = Color.parseColor("#98BFFF")
            }
                tvCollect.text = "立即收费"
            }

            tvCollect.isEnabled = isCollectEnable


        } else if (item.payState == "1") {
            vTvPayStatus.rvBackgroundColor = Color.parseColor("#f0f0f0")
            vTvPayStatus.setTextColor(Color.parseColor("#888888"))

            holder.setGone(R.id.tv_prepayment, false)
            vTvPayStatus.text = if (isTempZero) "已核销" else "已缴费"
        } else if (item.payState == "3") {
            vTvPayStatus.rvBackgroundColor = Color.parseColor("#f0f0f0")
            vTvPayStatus.setTextColor(Color.parseColor("#888888"))
            vTvPayStatus.text = "已撤销"
        } else {
            vTvPayStatus.rvBackgroundColor = Color.parseColor("#f3a04e")
            vTvPayStatus.setTextColor(Color.WHITE)
            vTvPayStatus.text = "部分缴费"
        }
        holder.getView<TextView>(R.id.tv_fee).text = "¥" + NumberUtils.toString(item.actual, 2)
        val vPayTime = holder.getView<TextView>(R.id.tv_pay_time)
        vPayTime.text = if (item.payTime.isNullOrEmpty()) "缴费时间： -" else "缴费时间： " + item.payTime
        // The property name is preferred over the region name, and a dash is shown when both are
        // null or empty.
        val region = if (item.actualPropertyName.isNullOrEmpty()) item.actualRegionName else item.actualPropertyName
        holder.getView<TextView>(R.id.tv_region).text = "到货区域: " + if (region.isNullOrEmpty()) "-" else region

        // The print button needs payState "1" or "2" plus the authority check for code "35".
        val temPermission1 = item.payState == "1" || item.payState == "2"
        val temPermission = temPermission1 && VehicleUtil.checkAuthority("35")
        holder.setGone(R.id.tv_print_bill_new, !temPermission)

        val temPermission2 = item.payState != "3"
        val temPermission3 = temPermission2 && VehicleUtil.checkAuthority("37")
        // This visibility call runs after the state branches, so it decides tv_prepayment for
        // every state: shown when payState is not "3" and code "37" passes.
        holder.setGone(R.id.tv_prepayment, !temPermission3)

        val temPermission4 = item.payState != "1"
        // The authority code follows the same zero-amount test as the button's wording, so the
        // verify and collect actions are checked separately.
        val temPermission5 = temPermission4 && VehicleUtil.checkAuthority(if (isTempZero) "33" else "34")
        holder.setGone(R.id.tv_collect, !temPermission5)

        // For example, payState "3" with codes "37", "33" and "34" all refused hides all three
        // buttons and therefore the whole bar.
        holder.setGone(R.id.ll_bottom, !(temPermission || temPermission3 || temPermission5))
    }
}
