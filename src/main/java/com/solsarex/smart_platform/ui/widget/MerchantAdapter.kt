/*
 * Lists stalls by merchant name with load-more support, marking the stall whose sellerId equals
 * selectId with an icon.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Stall

class MerchantAdapter (data: MutableList<Stall>) : BaseQuickAdapter<Stall, BaseViewHolder>(R.layout.item_car_type, data), LoadMoreModule {

    var selectId: String? = null

    override fun convert(holder: BaseViewHolder, item: Stall) {
        holder.setText(R.id.tv_title, item.merchant)
        val visible = item.sellerId == selectId
        // setVisible leaves unmatched icons invisible while they still take up layout space.
        holder.setVisible(R.id.iv_icon, visible)
    }
}
