/*
 * Shows monitored devices with a load-more list. Each row shows the device number and name, an
 * online dot and label taken from online_state, a battery reading, and a status badge. The badge
 * reads normal when state is "1"; otherwise abnormal_type picks low battery, weight calibration or
 * offline, each with its own text and background colours from resources.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.HeadMonitorEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.SpanUtil

class HeadMonitorAdapter(data: MutableList<HeadMonitorEntity>)
    : BaseQuickAdapter<HeadMonitorEntity, BaseViewHolder>(R.layout.item_head_monitor, data),
    LoadMoreModule
{


    override fun convert(holder: BaseViewHolder, item: HeadMonitorEntity) {
        val tv_status = holder.getView<RoundTextView>(R.id.tv_status)
        val tv_electricity = holder.getView<TextView>(R.id.tv_electricity)

        // online_state "1" gives a green dot with "online"; any other value, null included, gives
        // a grey dot with "offline".
        holder.setText(R.id.tv_device_no, item.device_no)
            .setText(R.id.tv_device_name,"名称：${item.device_name}")
            .setBackgroundResource(R.id.view_online_state_flag, if (item.online_state == "1") R.drawable.shape_0dc500_oval else R.drawable.shape_888888_oval)
            .setText(R.id.tv_online_state, if (item.online_state == "1") "在线" else "离线")


        // A null or empty reading shows "-" and gets no colour span.
        if (item.electricity.isNullOrEmpty()) {
            tv_electricity.text = "电量：-"
        } else {
            tv_electricity.text = "电量：${item.electricity}%"
            // The text after the full-width colon is coloured red below 20 and dark otherwise. For
            // example, "15" gives "电量：15%" with "15%" in red, while "20" stays dark.
            if (NumberUtils.toDouble(item.electricity) < 20) {
                SpanUtil.setTextColorSpanAfter(tv_electricity, Color.parseColor("#e93a38"),"：")
            } else {
                SpanUtil.setTextColorSpanAfter(tv_electricity, Color.parseColor("#1f1f1f"),"：")
            }
        }

        // The status badge comes from state and abnormal_type, separately from online_state, so a
        // row can show both the online label and an offline badge.
        if (item.state == "1") {//设备正常
            tv_status.text = "交易正常"
            tv_status.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
            tv_status.setRvBackgroundColor(ContextCompat.getColor(context,R.color.color_f3))
        } else {
            //异常类型 1-电量过低 2-重量校准 3-断联
            if (item.abnormal_type == "1") {
                tv_status.text = "电量过低"
                tv_status.setTextColor(ContextCompat.getColor(context,R.color.color_e93a38))
                tv_status.setRvBackgroundColor(ContextCompat.getColor(context,R.color.color_fff2f2))
            } else if (item.abnormal_type == "2") {
                tv_status.text = "重量校准"
                tv_status.setTextColor(ContextCompat.getColor(context,R.color.color_FF8800))
                tv_status.setRvBackgroundColor(ContextCompat.getColor(context,R.color.color_FFF4E5))
            } else if (item.abnormal_type == "3") {
                tv_status.text = "离线"
                tv_status.setTextColor(ContextCompat.getColor(context,R.color.color_88))
                tv_status.setRvBackgroundColor(ContextCompat.getColor(context,R.color.color_f0))
            }
        }
    }
}
