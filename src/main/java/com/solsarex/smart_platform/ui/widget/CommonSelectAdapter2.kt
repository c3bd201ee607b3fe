/*
 * Binds strings in the item_bottom_select layout and colors only the row at selectIndex with the
 * primary color, with every other row dark grey; unlike CommonSelectAdapter it shows no select
 * mark.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R

class CommonSelectAdapter2(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_select, data) {

    /**
     * -1 leaves every row unhighlighted; set it, then rebind the rows to show the choice.
     */
    var selectIndex = -1

    override fun convert(holder: BaseViewHolder, item: String) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = item
        if (holder.layoutPosition == selectIndex) {
            tvName.setTextColor(context.resources.getColor(R.color.colorPrimary))
        } else {
            tvName.setTextColor(Color.parseColor("#2f2f2f"))
        }
    }
}
