/*
 * Binds strings as rows with a select mark shown only on the row at selectIndex, which starts at 0
 * so the first row is marked by default; the text color never changes.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R

class DevicesTypeAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_car_type, data) {

    var selectIndex = 0

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
        holder.setVisible(R.id.img_select, holder.layoutPosition == selectIndex)
    }

}
