/*
 * Shows each FeeModifyRecord as a card with its title, reason and editor line, and nests a
 * RecyclerView that lists the record's changed charges through FeeModifyRecordInnerAdapter. The
 * nested list is rebuilt on every bind, so a recycled card never keeps the previous record's
 * items.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeModifyRecord

class FeeModifyRecordAdapter(data: MutableList<FeeModifyRecord>):BaseQuickAdapter<FeeModifyRecord, BaseViewHolder>(R.layout.item_fee_modify_record,data),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FeeModifyRecord) {
        holder.getView<TextView>(R.id.tv_title).text = item.propertyName + " " + item.merchant
        holder.getView<TextView>(R.id.tv_reason).text = "修改原因: " + item.note
        holder.getView<TextView>(R.id.tv_info).text = "修改人：" + item.editUserName + "     " + item.editTime
        val rv = holder.getView<RecyclerView>(R.id.rv)
        // A new LinearLayoutManager is set on each bind, using the adapter's own context, before
        // the inner adapter is attached.
        rv.layoutManager = LinearLayoutManager(context)
        val items = ArrayList<FeeModifyRecord.ProductItem>()
        val budgetEditVoList = item.budgetEditVoList
        // A null budgetEditVoList leaves the copy empty, so the nested list shows no rows instead
        // of failing; the inner adapter gets this fresh copy, not the record's list.
        if (budgetEditVoList != null) {
            items.addAll(budgetEditVoList)
        }
        rv.adapter = FeeModifyRecordInnerAdapter(items)
    }
}
