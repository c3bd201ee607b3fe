/*
 * Lists date strings, telling rows apart only by their position. The first row gets a light blue
 * background and a top divider, the last row a light grey background, and every other row white.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R

class FlowDateAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_vehicle_flow_date, data) {


    override fun convert(holder: BaseViewHolder, item: String) {
        val view_content = holder.getView<RelativeLayout>(R.id.view_content)
        holder.getView<TextView>(R.id.tv_date).text = item

        // With a single item, position 0 is also the last index, but the first branch wins, so
        // that row is light blue.
        if (holder.layoutPosition == 0) {
            view_content.setBackgroundColor(Color.parseColor("#d1e3ff"))
        } else if (holder.layoutPosition == data.size - 1){
            view_content.setBackgroundColor(Color.parseColor("#f5f5f5"))
        } else {
            view_content.setBackgroundColor(Color.parseColor("#ffffff"))
        }

        val line = holder.getView<View>(R.id.line_top)
        // The top line is set on every bind, so recycled rows lose it unless they land at position
        // 0.
        line.visibility = if (holder.layoutPosition == 0) View.VISIBLE else View.GONE
    }
}
