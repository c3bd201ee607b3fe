/*
 * Binds ProductCat items into item_common_product rows that show only each item's name. There is
 * no load-more module.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ProductCat

class CommonProductAdapter(data: MutableList<ProductCat>) : BaseQuickAdapter<ProductCat, BaseViewHolder>(
        R.layout.item_common_product, data
) {

    override fun convert(holder: BaseViewHolder, item: ProductCat) {
        holder.getView<TextView>(R.id.tv_name).text = item.name
    }
}
