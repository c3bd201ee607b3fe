/*
 * Shows read-only charge-item rows, each numbered from its position and followed by the actual
 * refund amount with two decimals.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RefundBatchData
import com.solsarex.smart_platform.utils.SpanUtil

class RefundProDetailAdapter(data: MutableList<RefundBatchData.ChargePro>) : BaseQuickAdapter<RefundBatchData.ChargePro, BaseViewHolder>(R.layout.item_refund_detail_item, data)  {
    override fun convert(helper: BaseViewHolder, item: RefundBatchData.ChargePro) {
        // layoutPosition is zero-based, so the first row reads "1、" followed by proName.
        helper.getView<TextView>(R.id.tv_pro_name).text = (helper.layoutPosition + 1).toString() + "、" + item.proName
        var tvRefundAmount = helper.getView<TextView>(R.id.tv_refund_amount)

        tvRefundAmount.text = "实退:  ¥${NumberUtils.toString(item.refundAmount, 2)}"
        // The same formatted amount string is passed to SpanUtil, so only the amount part of the
        // label takes the given color.
        SpanUtil.setTextColorSpan(tvRefundAmount, Color.parseColor("#1f1f1f"), "¥${NumberUtils.toString(item.refundAmount, 2)}")
    }
}
