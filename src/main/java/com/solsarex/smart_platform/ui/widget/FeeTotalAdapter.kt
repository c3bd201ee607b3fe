/*
 * Lists the FeeItem totals in item_fee_total, with each row showing a toll type name and its
 * amount formatted by NumberUtils to 2 places, without the ¥ sign or numbering that
 * FeeInnerAdapter adds.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeItem

class FeeTotalAdapter(data: MutableList<FeeItem>) : BaseQuickAdapter<FeeItem, BaseViewHolder>(R.layout.item_fee_total, data) {
    override fun convert(holder: BaseViewHolder, item: FeeItem) {
        holder.getView<TextView>(R.id.tv_amount).text = NumberUtils.toString(item.amount, 2)
        holder.getView<TextView>(R.id.tv_title).text = item.tollTypeName
    }
}
