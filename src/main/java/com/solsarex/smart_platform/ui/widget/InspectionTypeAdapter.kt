/*
 * Lists inspection types by name and shows the img_check mark on the row whose id equals mId. A
 * change to mId only reaches rows that are rebound after it. setVisible leaves unmarked rows
 * invisible, so they still take up the icon's space.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.InspectionType

class InspectionTypeAdapter(data: MutableList<InspectionType>) :
        BaseQuickAdapter<InspectionType, BaseViewHolder>(R.layout.item_car_type, data),
        LoadMoreModule {
    var mId: String? = null
    override fun convert(holder: BaseViewHolder, item: InspectionType) {
        val tvName = holder.getView<TextView>(R.id.tv_title)
        tvName.text = item.type_name
        holder.setVisible(R.id.img_check, item.id.equals(mId))
    }
}
