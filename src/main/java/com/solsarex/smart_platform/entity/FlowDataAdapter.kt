/*
 * Binds each VehicleFlowData to an item_flow_data row by filling its ll_content layout with one
 * fixed-size cell per carModelData entry, each showing that entry's carCount. BaseQuickAdapter
 * calls convert for each bound position.
 */
package com.solsarex.smart_platform.entity

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R

class FlowDataAdapter : BaseQuickAdapter<VehicleFlowData, BaseViewHolder> {

    constructor(data: MutableList<VehicleFlowData>) : super(R.layout.item_flow_data, data)

    override fun convert(holder: BaseViewHolder, item: VehicleFlowData) {
        val contentLayout = holder.getView<LinearLayout>(R.id.ll_content)
        // Rows are reused, so old cells are cleared first; without this, cells from an earlier
        // item would remain and new ones would be appended after them.
        contentLayout.removeAllViews()
        // Each cell is 100dp by 40dp converted to pixels, so three entries give a row 300dp wide.
        val width = DensityUtil.dip2px(context, 100f)
        val height = DensityUtil.dip2px(context, 40f)

        // A null carModelData leaves the row empty.
        item.carModelData?.forEach {
            // Inflated without a parent, so the cell size comes only from the LayoutParams passed
            // to addView.
            val view = LayoutInflater.from(context).inflate(R.layout.item_vehicle_flow_date, null)
            val itemContent = view.findViewById<View>(R.id.view_content)
            // the last row gets a grey background
            if (holder.layoutPosition == data.size - 1) {
                itemContent.setBackgroundColor(Color.parseColor("#f5f5f5"))
            } else {
                itemContent.setBackgroundColor(Color.parseColor("#ffffff"))
            }
            val tvCount = view.findViewById<TextView>(R.id.tv_date)
            tvCount.text = it.carCount
            // Top and left divider lines are hidden in every cell.
            val topLine = view.findViewById<View>(R.id.line_top)
            topLine.visibility = View.GONE
            val leftLine = view.findViewById<View>(R.id.line_left)
            leftLine.visibility = View.GONE
            contentLayout.addView(view, LinearLayout.LayoutParams(width, height))
        }
    }
}
