/*
 * Lists product categories by name, with load-more paging supplied by LoadMoreModule.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ProductCat

class ProductCatAdapter(data: MutableList<ProductCat>) :
    BaseQuickAdapter<ProductCat, BaseViewHolder>(
        R.layout.item_prduct_cat_select,
        data
    ),
    LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: ProductCat) {
        val tvCat = holder.getView<TextView>(R.id.tv_name)
        tvCat.text = item.name
        // The arrow shows only when leaf is true. Otherwise setVisible makes it invisible, and it
        // still keeps its space in the row.
        holder.setVisible(R.id.img_arrow, item.leaf)
    }
}
