package com.solsarex.smart_platform.ui.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.PayAccountEntity

/**
 * The accounts of a split payment, each with the amount paid into it (field id edit, typed on the
 * cashier's number keyboard). Every change of a field is written to the account's money.
 */
class AccountMuAdapter(data: MutableList<PayAccountEntity>) :
    BaseQuickAdapter<PayAccountEntity, BaseViewHolder>(R.layout.item_account_mu, data) {

    override fun convert(holder: BaseViewHolder, item: PayAccountEntity) {
        holder.setText(R.id.tv_name, item.accountName)
        val edit = holder.getView<EditText>(R.id.edit)
        // drop the watcher of the row this view showed before
        (edit.tag as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        edit.showSoftInputOnFocus = false
        edit.setText(if (item.money > 0) NumberUtils.toString(item.money, 2) else "")
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                item.money = NumberUtils.toDouble(s.toString())
            }
        }
        edit.addTextChangedListener(watcher)
        edit.tag = watcher
    }
}
