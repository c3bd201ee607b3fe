/*
 * Lists categories in the same item_car_type row used for vehicle types, checking the row whose id
 * equals selectId.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Category

class CategoryAdapter(data: MutableList<Category>) : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_car_type, data), LoadMoreModule {

    /**
     * 类型id
     */
    var selectId: String? = null

    override fun convert(holder: BaseViewHolder, item: Category) {
        holder.setText(R.id.tv_content, item.name)
        // A null selectId checks no row unless an item's id is also null. selectId is read at bind
        // time, so changing it needs a refresh.
        holder.setVisible(R.id.iv_check, item.id == selectId)
    }
}
