package com.solsarex.smart_platform.ui.widget

import android.app.Activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ProductCatInfo

/**
 * Products of a vegetable (weighed) entry: name and category; in edit mode each row has a
 * delete mark (iv_del) that the screen handles as a child click.
 */
class VegetableProductAdapter(val activity: Activity, data: MutableList<ProductCatInfo>) :
    BaseQuickAdapter<ProductCatInfo, BaseViewHolder>(R.layout.item_vegetable_product, data) {

    private var canEdit = true

    fun setMCanEdit(canEdit: Boolean) {
        this.canEdit = canEdit
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: ProductCatInfo) {
        holder.setText(R.id.tv_name, item.productName)
        holder.setText(R.id.tv_cat_name, item.tName)
        holder.setGone(R.id.tv_cat_name, item.tName.isNullOrEmpty())
        holder.setGone(R.id.iv_del, !canEdit)
    }
}
