/*
 * Lists cold-storage fee items, one per toll, as its tollName and its tollAmount formatted by
 * NumberUtils.toString with 2 as the second argument.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity

class ColdStorageFeeTotalAdapter(data: MutableList<OrderEntity.Toll>) : BaseQuickAdapter<OrderEntity.Toll, BaseViewHolder>(R.layout.item_fee_total, data) {
    override fun convert(helper: BaseViewHolder, item: OrderEntity.Toll) {
        // Both views are written on every bind, so a recycled row shows only the current toll's
        // values.
        helper.getView<TextView>(R.id.tv_price).text = NumberUtils.toString(item.tollAmount, 2)
        helper.getView<TextView>(R.id.tv_content).text = item.tollName
    }
}
