/*
 * Binds a vehicle's dynamic entries as a vertical timeline. Each row shows a circle icon, two
 * connector lines, the action message, and a line made of the creation time followed by the
 * operator message.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.VehicleDetail

class DynamicAdapter(data: MutableList<VehicleDetail.DynamicVos>) : BaseQuickAdapter<VehicleDetail.DynamicVos, BaseViewHolder>(R.layout.item_step, data) {

    override fun convert(holder: BaseViewHolder, item: VehicleDetail.DynamicVos) {
        val imgIcon = holder.getView<ImageView>(R.id.img_icon)
        // Row 0 gets icon_circle02 and every later row gets icon_circle01.
        if (holder.layoutPosition == 0){
            imgIcon.setImageResource(R.mipmap.icon_circle02)
        }else{
            imgIcon.setImageResource(R.mipmap.icon_circle01)
        }
        // view_line is hidden on the last row and view_line2 on the first. With three entries, row
        // 0 hides view_line2, row 2 hides view_line, and row 1 shows both; with a single entry
        // both are hidden.
        holder.setGone(R.id.view_line, holder.layoutPosition == data.size - 1)
        holder.setGone(R.id.view_line2, holder.layoutPosition == 0)
        holder.getView<TextView>(R.id.tv_action).text = item.msg
        holder.getView<TextView>(R.id.tv_operation_time).text = "${item.createTime} ${item.operatorMsg}"
    }
}
