/*
 * Binds StatisticsItem records into paged, load-more rows. Each row shows the date in bold, the
 * inbound and outbound package counts, and the piece fee. Every value is concatenated into its
 * label with a unit suffix.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.StatisticsItem

class ColdStorageStaticticsAdapter(data: MutableList<StatisticsItem>) : BaseQuickAdapter<StatisticsItem, BaseViewHolder>(
        R.layout.item_cold_storage_statistics, data
), LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: StatisticsItem) {
        val tvDate = holder.getView<TextView>(R.id.tv_date)
        tvDate.text = item.date
        // Fake bold is applied through the view's Paint on every bind, not set in the layout.
        tvDate.paint.isFakeBoldText = true
        holder.getView<TextView>(R.id.tv_in_number).text = "入库数量：" + item.inPackages + "件"
        holder.getView<TextView>(R.id.tv_out_number).text = "出库数量：" + item.outPackages + "件"
        holder.getView<TextView>(R.id.tv_amount).text = "计件费：" + item.pieceAmount + "元"
    }
}
