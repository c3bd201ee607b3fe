package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Address

/**
 * Rows of the origin picker: provinces, cities, districts or (paged) countries, by name.
 */
class AddressAdapter(data: MutableList<Address>) : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.item_address, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Address) {
        holder.setText(R.id.tv_name, item.name)
    }
}
