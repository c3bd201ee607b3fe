/*
 * Binds each vehicle entry into a list row with paging through LoadMoreModule. The state code
 * drives both the badge text and its colours, and also picks which time is shown; missing values
 * fall back to "-".
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.VehicleItem
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

/**
 * Rows of the vehicle entry list: plate, entry state, car model, goods, region and entry time.
 */
class VehicleAdapter(data: MutableList<VehicleItem>) :
    BaseQuickAdapter<VehicleItem, BaseViewHolder>(R.layout.item_vehicle, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: VehicleItem) {
        holder.setText(R.id.tv_vehicle, item.carNumber)
        // isTemporary is nullable: only true shows the tag, false or null hide it.
        holder.setGone(R.id.tv_temporary, item.isTemporary != true)
        val state = holder.getView<RoundTextView>(R.id.tv_state)
        // Entries still to be registered or audited stand out in red; the others are grey.
        when (item.state) {
            "0" -> state.text = "待登记"
            "1" -> state.text = "待审核"
            "2" -> state.text = "已审核"
            "3" -> state.text = "已出场"
            else -> state.text = ""
        }
        // Colours are chosen apart from the text, so an unknown state gets empty text in the grey
        // style.
        if (item.state == "0" || item.state == "1") {
            state.setRvBackgroundColor(Color.parseColor("#FFF2F2"))
            state.setTextColor(Color.parseColor("#E93A38"))
        } else {
            state.setRvBackgroundColor(Color.parseColor("#F0F0F0"))
            state.setTextColor(Color.parseColor("#888888"))
        }
        holder.setText(R.id.tv_car_type, "车型: " + (item.carModel ?: "-"))
        holder.setText(R.id.tv_product_cat, "商品: " + (item.productName ?: "-"))
        // Property name wins over region name: property "" with region "A" shows "A"; both empty
        // show "-".
        val region = if (item.actualPropertyName.isNullOrEmpty()) item.actualRegionName else item.actualPropertyName
        holder.setText(R.id.tv_region, "到货区域: " + if (region.isNullOrEmpty()) "-" else region)
        // The reserve time is shown only for state "0" with a non-empty value; otherwise the entry
        // time, where only null becomes "-" and an empty string leaves the label bare.
        val time = if (item.state == "0" && !item.reserveTime.isNullOrEmpty()) "预约时间: " + item.reserveTime
        else "进场时间: " + (item.enterTime ?: "-")
        holder.setText(R.id.tv_time, time)
    }
}
