/*
 * Binds each car-model entry of VehicleFlowData to an item_vehicle_number row, showing the model
 * name and its count, with no paging or selection state.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.VehicleFlowData

class VehicleNumberAdapter(data: MutableList<VehicleFlowData.CarModelData>) :
    BaseQuickAdapter<VehicleFlowData.CarModelData, BaseViewHolder>(R.layout.item_vehicle_number, data) {
    override fun convert(helper: BaseViewHolder, item: VehicleFlowData.CarModelData) {
        helper.getView<TextView>(R.id.tv_name).text = item.carModelName
        // carCount goes straight into the text with no number formatting.
        helper.getView<TextView>(R.id.tv_number).text = item.carCount
    }
}
