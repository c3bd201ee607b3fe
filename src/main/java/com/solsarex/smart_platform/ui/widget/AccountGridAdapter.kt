package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.PayAccountEntity

/**
 * The accounts of an account picker, shown by name in a grid; the screens act on a tap.
 */
class AccountGridAdapter(data: MutableList<PayAccountEntity>) :
    BaseQuickAdapter<PayAccountEntity, BaseViewHolder>(R.layout.item_account_grid, data) {

    override fun convert(holder: BaseViewHolder, item: PayAccountEntity) {
        holder.setText(R.id.tv_name, item.accountName)
    }
}
