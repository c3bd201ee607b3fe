package com.solsarex.smart_platform.ui.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.FeeItem

/**
 * The batches of an entry with their fees: one row per entry toll, then one per other toll, each
 * with an editable amount, and the batch's note. Edits are written straight into the items, which
 * the screen compares with its copy of the originals.
 */
class FeeModifyAdapter(data: MutableList<FeeCalculateResult.BatchFee>) :
    BaseQuickAdapter<FeeCalculateResult.BatchFee, BaseViewHolder>(R.layout.item_fee_modify, data) {

    override fun convert(holder: BaseViewHolder, item: FeeCalculateResult.BatchFee) {
        holder.setText(R.id.tv_title, "${item.propertyName.orEmpty()} ${item.merchant.orEmpty()}")
        val container = holder.getView<LinearLayout>(R.id.ll_fee)
        container.removeAllViews()
        item.entryTollDtos?.forEach { addFeeRow(container, it) }
        item.otherTolls?.forEach { addFeeRow(container, it) }
        bindEdit(holder.getView(R.id.edit_note), item.note) { item.note = it }
    }

    private fun addFeeRow(container: LinearLayout, fee: FeeItem) {
        val row = LayoutInflater.from(context).inflate(R.layout.item_fee_modify_toll, container, false)
        row.findViewById<TextView>(R.id.tv_name).text = fee.tollTypeName
        bindEdit(row.findViewById(R.id.edit_amount), fee.amount) { fee.amount = it }
        container.addView(row)
    }

    /**
     * Shows text in edit and hands every later change to onChange. The watcher the view had for
     * an earlier item is dropped first.
     */
    private fun bindEdit(edit: EditText, text: String?, onChange: (String) -> Unit) {
        (edit.tag as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        edit.setText(text)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onChange(s.toString())
            }
        }
        edit.addTextChangedListener(watcher)
        edit.tag = watcher
    }
}
