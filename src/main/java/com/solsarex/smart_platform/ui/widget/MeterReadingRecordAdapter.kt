/*
 * Shows read-only meter reading records: project code, region, device type, operator, date, this
 * and last reading, and usage, each as a labelled line.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ElectricityRecordEntity
import com.solsarex.smart_platform.utils.SpanUtil

class MeterReadingRecordAdapter(data: MutableList<ElectricityRecordEntity>) :
    BaseQuickAdapter<ElectricityRecordEntity, BaseViewHolder>(R.layout.item_meter_reading_record, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ElectricityRecordEntity) {
        holder.setText(R.id.tv_project_code, item.proCode)
        holder.setText(R.id.tv_region, item.regionName)
        holder.setText(R.id.tv_type, item.deviceTypeName)
        holder.setText(R.id.tv_title, "抄表人：" + item.operatorName)
        holder.setText(R.id.tv_time, "抄表日期：" + item.readDate)
        holder.setText(R.id.tv_num, "本次：" + item.readNum)
        holder.setText(R.id.tv_last, "上次：" + item.lastNum)
        holder.setText(R.id.tv_use_num, "用量：" + item.usage)
        var tvLast = holder.getView<TextView>(R.id.tv_num)
        var tvNowtNum = holder.getView<TextView>(R.id.tv_last)
        var tvUseNum = holder.getView<TextView>(R.id.tv_use_num)
        // This full-width colon ends every label prefix set above, and SpanUtil receives it with
        // each color as the boundary for the span.
        var end = "："
        // Runs after the setText calls, since a later setText would replace the styled text; the
        // current reading gets its own color, distinct from the other two.
        SpanUtil.setTextColorSpanAfter(tvLast, Color.parseColor("#e93a38"), end)
        SpanUtil.setTextColorSpanAfter(tvNowtNum, Color.parseColor("#1f1f1f"), end)
        SpanUtil.setTextColorSpanAfter(tvUseNum, Color.parseColor("#1f1f1f"), end)
    }
}
