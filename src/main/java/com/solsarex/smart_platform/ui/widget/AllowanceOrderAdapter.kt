/*
 * Shows each allowance record's order number in the tv_car_type view of the item_car_type layout,
 * in a list with load-more paging. No other field of the record is bound.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceEntity

class AllowanceOrderAdapter(data:MutableList<AllowanceEntity>):  BaseQuickAdapter<AllowanceEntity, BaseViewHolder>(R.layout.item_car_type, data),LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: AllowanceEntity){
        holder.setText(R.id.tv_car_type,item.orderNo)
    }
}
