package com.solsarex.smart_platform.ui.widget

import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.PayAccountEntity

/**
 * The payee accounts with a switch each: a switch the user flips updates the entry's used flag and
 * reports (position, checked) to the listener, which saves it.
 */
class AccountAdapter(
    data: MutableList<PayAccountEntity>,
    private val listener: (Int, Boolean) -> Unit
) : BaseQuickAdapter<PayAccountEntity, BaseViewHolder>(R.layout.item_account, data) {

    override fun convert(holder: BaseViewHolder, item: PayAccountEntity) {
        holder.setText(R.id.tv_name, item.accountName)
        val switch = holder.getView<CompoundButton>(R.id.sw_used)
        // Cleared before the state is set, so binding a recycled row reports nothing.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = item.used
        switch.setOnCheckedChangeListener { _, isChecked ->
            item.used = isChecked
            listener(getItemPosition(item), isChecked)
        }
    }
}
