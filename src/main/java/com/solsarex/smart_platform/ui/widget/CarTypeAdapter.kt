/*
 * Lists vehicle types by name and shows the check icon only on the row whose carModelId equals
 * mSelectId.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CarType

/**
 * 车辆类型适配器
 */
class CarTypeAdapter(data: MutableList<CarType>) : BaseQuickAdapter<CarType, BaseViewHolder>(R.layout.item_car_type, data), LoadMoreModule {


    /**
     * 类型id
     */
    var mSelectId: String? = null

    override fun convert(holder: BaseViewHolder, item: CarType) {
        holder.getView<TextView>(R.id.tv_content).text = item.name
        // The values are compared with ==, so a null mSelectId checks only types whose carModelId
        // is also null. After mSelectId changes, the rows must be bound again to move the check.
        holder.setVisible(R.id.iv_check, mSelectId == item.carModelId)
    }
}
