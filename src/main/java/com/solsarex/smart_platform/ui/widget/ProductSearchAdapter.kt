/*
 * Shows product search results as single lines of each product's fullName, using the same row
 * layout as ProductCatSearchAdapter.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Product

class ProductSearchAdapter(data: MutableList<Product>) :
    BaseQuickAdapter<Product, BaseViewHolder>(
        R.layout.item_car_type,
        data
    ) {
    override fun convert(holder: BaseViewHolder, item: Product) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = item.fullName
    }
}
