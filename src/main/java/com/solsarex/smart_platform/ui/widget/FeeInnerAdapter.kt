/*
 * Lists the FeeItem charges of one fee as numbered rows in item_fee_inner, each with a ¥ amount
 * formatted by NumberUtils to 2 places.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeItem

class FeeInnerAdapter(data: MutableList<FeeItem>) : BaseQuickAdapter<FeeItem, BaseViewHolder>(R.layout.item_fee_inner, data) {
    override fun convert(holder: BaseViewHolder, item: FeeItem) {
        // The number comes from the row's layout position plus one, so the first row reads "1、"
        // followed by its toll type name.
        holder.getView<TextView>(R.id.tv_title).text = (holder.layoutPosition + 1).toString() + "、" + item.tollTypeName
        holder.getView<TextView>(R.id.tv_amount).text = "¥" + NumberUtils.toString(item.amount, 2)
    }
}
