/*
 * Fills one settlement goods row with the good name, type name, weight in 公斤, unit price,
 * suggested sale price and total amount. Each number passes through NumberUtils.toStringDecimal.
 */
package com.solsarex.smart_platform.ui.widget

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CentralSettlementGoodEntity

/**
 * data may be null and is handed unchanged to BaseQuickAdapter.
 */
class CentralSettlementGoodAdapter(data: MutableList<CentralSettlementGoodEntity>?) : BaseQuickAdapter<CentralSettlementGoodEntity, BaseViewHolder>(R.layout.item_central_settlement_good, data) {
    override fun convert(holder: BaseViewHolder, item: CentralSettlementGoodEntity) {
        // Each setter returns the holder, so one chain fills all six views; every view is set on
        // each bind, leaving nothing from a recycled row.
        holder.setText(R.id.tv_good_name, item.good_name)
                .setText(R.id.tv_name, item.type_name)
                .setText(R.id.tv_number, "重量：${NumberUtils.toStringDecimal(item.weight)}公斤")
                .setText(R.id.tv_unit_price, "单价：¥${NumberUtils.toStringDecimal(item.price)}")
                .setText(R.id.tv_suggest_price, "销售指导价：¥${NumberUtils.toStringDecimal(item.suggest_price)}")
                .setText(R.id.tv_price, "¥${NumberUtils.toStringDecimal(item.amount)}")
    }
}
