/*
 * Binds load orders to list rows. Stall area, product, contact, plate and order time are always
 * shown, while the appointment time, the price and the status badge depend on the item. orderState
 * "3" and "4" both count as finished and show the price, but only "3" also reveals view_empty. Any
 * other state is styled as pending.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class LoadAdapter(data: MutableList<LoadEntity>) :
        BaseQuickAdapter<LoadEntity, BaseViewHolder>(R.layout.item_load_list, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: LoadEntity) {
        helper.getView<TextView>(R.id.tv_number).text = item.stallArea
        helper.getView<TextView>(R.id.tv_goods).text = "商品: ${item.productName}"
        helper.getView<TextView>(R.id.tv_name).text = "联系人: ${item.contactName}"
        helper.getView<TextView>(R.id.tv_car_num).text = "车牌号: ${item.licensePlate}"
        helper.getView<TextView>(R.id.tv_receive_time).text = "下单时间: ${item.placeOrderTime}"
        // setGone hides the view when its argument is true, so view_empty is visible only for
        // orderState "3". A "4" order is styled as finished but still hides it.
        helper.setGone(R.id.view_empty, item.orderState != "3")

        val tv_time = helper.getView<TextView>(R.id.tv_time)
        // The appointment line is hidden for both a null and an empty string, so an order without
        // a booked time takes no row space.
        if (item.appointmentTimeStr != null && !item.appointmentTimeStr!!.isEmpty()) {
            tv_time.visibility = View.VISIBLE
            tv_time.text = item.appointmentTimeStr.toString()
        } else {
            tv_time.visibility = View.GONE
        }

        val status = helper.getView<RoundTextView>(R.id.rtv_status)
        val tv_money = helper.getView<TextView>(R.id.tv_money)
        if (item.orderState == "3" || item.orderState == "4") {
            status.text = "已完成"
            status.rvBackgroundColor = Color.parseColor("#F0F0F0")
            status.setTextColor(Color.parseColor("#888888"))
            tv_money.visibility = View.VISIBLE
            // The price is formatted by NumberUtils.toString with 2 as its second argument and
            // prefixed with the currency sign. Unfinished orders hide the amount with GONE.
            tv_money.text = "￥" + NumberUtils.toString(item.price, 2)
        } else {
            SpUtils.getString("sp_user_type")
            status.text = "待完成"
            status.rvBackgroundColor = Color.parseColor("#F6F8FF")
            status.setTextColor(Color.parseColor("#0062FF"))
            tv_money.visibility = View.GONE
        }

    }
}
