/*
 * Binds strings as single-choice rows: only the row whose layout position equals selectIndex gets
 * primary-colored text and a visible img_select mark, and every other row is drawn dark grey.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R

class CommonSelectAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_car_type, data) {

    /**
     * -1 matches no position, so nothing is marked until a caller sets it, and the change shows
     * only once the rows are rebound.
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
        holder.setVisible(R.id.img_select, holder.layoutPosition == selectIndex)
    }
}
