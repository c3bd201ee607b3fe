/*
 * Lists the products of a load order with name, quantity and price. Each row's delete icon is
 * shown only while mCanEdit is true.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.load.LoadEntity

class LoadProductAdapter(data: MutableList<LoadEntity.Product>) :
        BaseQuickAdapter<LoadEntity.Product, BaseViewHolder>(R.layout.item_load_product, data) {
    /**
     * Read on every bind, so toggling it only changes rows that are rebound afterwards.
     */
    var mCanEdit = false
    override fun convert(holder: BaseViewHolder, item: LoadEntity.Product) {
        holder.getView<TextView>(R.id.tv_title).text = item.name
        // The quantity and the unit name are joined directly with no separator between them.
        holder.getView<TextView>(R.id.tv_number).text = item.handleNumber + item.unitName
        holder.getView<TextView>(R.id.tv_money).text =
            "￥" + NumberUtils.toString(item.handlePrice, 2)
        holder.setGone(R.id.img_delete, !mCanEdit)
    }
}
