/*
 * Lists search results on the item_car_type layout, binding only each item's code into the tv_name
 * text view.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ProDetail

class PropertySearchAdapter(data: MutableList<ProDetail>): BaseQuickAdapter<ProDetail, BaseViewHolder>(R.layout.item_car_type, data) {
    override fun convert(helper: BaseViewHolder, item: ProDetail) {
        var text = helper.getView<TextView>(R.id.tv_name)
        text.text = item.code
    }
}
