/*
 * Binds OrderEntity.Toll service items into rows with a selection image and a name. The image
 * reflects each item's select flag at bind time, so a change to that flag shows only after the row
 * is bound again.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity

class ColdStorageServiceAdapter(data: MutableList<OrderEntity.Toll>) : BaseQuickAdapter<OrderEntity.Toll, BaseViewHolder>(
        R.layout.item_cold_storage_service, data
) {

    override fun convert(holder: BaseViewHolder, item: OrderEntity.Toll) {
        val imgSelect = holder.getView<ImageView>(R.id.img_select_state)
        // select true shows detail_select02 and false shows detail_select01. Both branches set the
        // image, so a recycled row never keeps the previous item's mark.
        if (item.select) imgSelect.setImageResource(R.mipmap.detail_select02)
        else imgSelect.setImageResource(R.mipmap.detail_select01)

        holder.getView<TextView>(R.id.tv_name).text = item.tollName
    }
}
