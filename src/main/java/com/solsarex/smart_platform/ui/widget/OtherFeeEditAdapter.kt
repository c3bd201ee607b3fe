package com.solsarex.smart_platform.ui.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeItem

/**
 * Editable fee rows: the fee type (picked by the screen on a tap of the type), the amount typed
 * here and written to the item, and a delete mark.
 */
class OtherFeeEditAdapter(data: MutableList<FeeItem>) :
    BaseQuickAdapter<FeeItem, BaseViewHolder>(R.layout.item_other_fee_edit, data) {

    override fun convert(holder: BaseViewHolder, item: FeeItem) {
        holder.setText(R.id.tv_selector, item.tollTypeName)
        val edit = holder.getView<EditText>(R.id.edit_amount)
        // drop the watcher of the row this view showed before
        (edit.tag as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        edit.setText(item.amount)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                item.amount = s.toString()
            }
        }
        edit.addTextChangedListener(watcher)
        edit.tag = watcher
    }
}
