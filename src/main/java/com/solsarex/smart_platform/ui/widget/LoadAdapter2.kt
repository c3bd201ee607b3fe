/*
 * Binds load orders to a second row layout. It lists every product name in goods rather than a
 * single product name, and it shows no plate or appointment time. Status and price follow the same
 * rule: orderState "3" or "4" counts as finished, and every other state is pending.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class LoadAdapter2(data: MutableList<LoadEntity>) : BaseQuickAdapter<LoadEntity, BaseViewHolder>(R.layout.item_load_list2, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: LoadEntity) {
        helper.getView<TextView>(R.id.tv_number).text = item.stallArea
        var productName = ""
        // Joins the names with "、" between them but not after the last one, so goods [A, B, C]
        // gives "A、B、C". A null or empty goods list leaves productName empty, and the row then
        // shows only the label.
        item.goods?.forEachIndexed { index, product ->
            if (index != item.goods!!.size - 1) {
                productName = productName + product.name + "、"
            } else {
                productName += product.name
            }
        }
        helper.getView<TextView>(R.id.tv_goods).text = "商品: ${productName}"
        helper.getView<TextView>(R.id.tv_name).text = "联系人: ${item.contactName}"
        helper.setGone(R.id.view_empty, item.orderState != "3")
        val status = helper.getView<RoundTextView>(R.id.rtv_status)
        if (item.orderState == "3" || item.orderState == "4") {
            status.text = "已完成"
            status.rvBackgroundColor = Color.parseColor("#F0F0F0")
            status.setTextColor(Color.parseColor("#888888"))
        } else {
            status.text = "待完成"
            status.rvBackgroundColor = Color.parseColor("#F6F8FF")
            status.setTextColor(Color.parseColor("#0062FF"))
        }
        // setVisible makes the amount invisible rather than gone, so it keeps its space. The text
        // is still written on every bind, so it is already current when a row becomes finished.
        helper.setVisible(
                R.id.tv_money,
                item.orderState == "3" || item.orderState == "4"
        )
        helper.getView<TextView>(R.id.tv_money).text = "￥" + NumberUtils.toString(item.price, 2)
        helper.getView<TextView>(R.id.tv_receive_time).text = "下单时间: ${item.placeOrderTime}"
    }
}
