/*
 * Fills one row of the item_vehicle_merchart list for a VehicleMerchart, showing vehicle counts,
 * net weights and money amounts, with the same-period value beside each current figure.
 * BaseQuickAdapter holds the list and calls convert each time a row is bound, and LoadMoreModule
 * adds paging at the list end. Rows are recycled, so convert sets every view again on each call.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.VehicleMerchart

class VehicleMerchartAdapter(data: MutableList<VehicleMerchart>) :
    BaseQuickAdapter<VehicleMerchart, BaseViewHolder>(R.layout.item_vehicle_merchart, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: VehicleMerchart) {
        helper.getView<TextView>(R.id.tv_merchant_name).text = item.user_name
        helper.getView<TextView>(R.id.tv_car_number).text = item.car_amount
        helper.getView<TextView>(R.id.tv_pre_car_number).text = "同期 ${item.pre_car_amount}"
        val tv_car_number_incr_rate = helper.getView<TextView>(R.id.tv_car_number_incr_rate)
        // The sign check runs on the parsed number, but the text comes from the raw string. Zero
        // or more gets the first colour and an added "+", so "12.5" shows "+12.5%" and "0" shows
        // "+0%". A negative value such as "-3" shows its own text, "-3%". Both branches set the
        // colour, so a recycled row never keeps the colour from its last item.
        if (NumberUtils.toDouble(item.car_amount_incr_rate) >= 0) {
            tv_car_number_incr_rate.setTextColor(Color.parseColor("#e93a38"))
            tv_car_number_incr_rate.text = "+${item.car_amount_incr_rate}%"
        }else {
            tv_car_number_incr_rate.setTextColor(Color.parseColor("#00c200"))
            tv_car_number_incr_rate.text = "${item.car_amount_incr_rate}%"
        }
        // The weights go through NumberUtils.toString with 2 as the second argument, unlike the
        // counts and amounts, which are shown as raw strings.
        helper.getView<TextView>(R.id.tv_water_weight).text = NumberUtils.toString(item.net_weight,2)
        helper.getView<TextView>(R.id.tv_pre_water_weight).text = "同期 ${NumberUtils.toString(item.pre_net_weight,2)}"
        val tv_weight_incr_rate = helper.getView<TextView>(R.id.tv_weight_incr_rate)
        if (NumberUtils.toDouble(item.net_weight_incr_rate) >= 0) {
            tv_weight_incr_rate.setTextColor(Color.parseColor("#e93a38"))
            tv_weight_incr_rate.text = "+${item.net_weight_incr_rate}%"
        } else {
            tv_weight_incr_rate.setTextColor(Color.parseColor("#00c200"))
            tv_weight_incr_rate.text = "${item.net_weight_incr_rate}%"
        }
        // The three money fields are copied as is, with no formatting or sign colouring.
        helper.getView<TextView>(R.id.tv_pay_able).text = item.payable_amount
        helper.getView<TextView>(R.id.tv_real_amount).text = item.actual_amount
        helper.getView<TextView>(R.id.tv_receivable).text = item.treat_amount
    }

}
