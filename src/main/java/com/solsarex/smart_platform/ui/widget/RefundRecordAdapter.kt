/*
 * Lists refund records with the car number, state name, settlement account names, business date
 * and refund amount, with the amount highlighted. Implementing LoadMoreModule turns on the base
 * adapter's load-more support, so the list can grow page by page.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RefundRecord
import com.solsarex.smart_platform.utils.SpanUtil

class RefundRecordAdapter(data: MutableList<RefundRecord>): BaseQuickAdapter<RefundRecord, BaseViewHolder>(R.layout.item_refund_record, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: RefundRecord) {
        helper.getView<TextView>(R.id.tv_car_number).text = item.carNumber
        helper.getView<TextView>(R.id.tv_state).text = item.stateName
        helper.getView<TextView>(R.id.tv_account_name).text = "结算账户: " + item.payNames
        helper.getView<TextView>(R.id.tv_time).text = "业务日期：" + item.businessDate
        var tvRefundAmount = helper.getView<TextView>(R.id.tv_amount)
        // The amount goes through NumberUtils.toStringDecimal, and the same result is passed to
        // SpanUtil, so the colored span matches the displayed text exactly.
        tvRefundAmount.text = "退款金额：" + NumberUtils.toStringDecimal(item.refundAmount)
        SpanUtil.setTextColorSpan(tvRefundAmount, Color.parseColor("#e93a38"), NumberUtils.toStringDecimal(item.refundAmount))

    }

}
