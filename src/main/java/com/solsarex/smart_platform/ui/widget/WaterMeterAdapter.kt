/*
 * Binds WaterMeter items to item_water_meter rows, showing each meter's name and putting its
 * amount into an editable field; LoadMoreModule adds paging.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.WaterMeter

class WaterMeterAdapter(data: MutableList<WaterMeter>): BaseQuickAdapter<WaterMeter, BaseViewHolder>(R.layout.item_water_meter, data),
    LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: WaterMeter) {
        helper.setText(R.id.tv_name, item.name)
        // Only the item's value is written into the field here. Text the user types is not copied
        // back into the item by this adapter.
        helper.getView<EditText>(R.id.etv_amount).setText(item.amount)
    }
}
