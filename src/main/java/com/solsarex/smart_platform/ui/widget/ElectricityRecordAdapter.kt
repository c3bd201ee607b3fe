/*
 * Binds each ElectricityRecord to one item_electricity_record row with its reading time, labelled
 * previous reading and current reading. The reader line is a fixed string that is not taken from
 * the item, and LoadMoreModule enables paged loading.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ElectricityRecord

class ElectricityRecordAdapter(data: MutableList<ElectricityRecord>) : BaseQuickAdapter<ElectricityRecord, BaseViewHolder>(R.layout.item_electricity_record, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ElectricityRecord) {
        holder.setText(R.id.tv_time, item.time)
        holder.setText(R.id.tv_last, "上次: " + item.last)
        holder.setText(R.id.tv_current, item.current)
        holder.setText(R.id.tv_info, "抄表人: 张三")
    }
}
