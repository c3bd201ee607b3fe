/*
 * Draws an order's progress steps as a timeline, one DynamicVos per row, showing its content, its
 * time and an optional remark. The first row's marker and connector lines differ from the rest.
 */
package com.solsarex.smart_platform.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.load.LoadEntity

class LoadDynamicAdapter(data: MutableList<LoadEntity.DynamicVos>) :
        BaseQuickAdapter<LoadEntity.DynamicVos, BaseViewHolder>(R.layout.item_step, data) {
    override fun convert(holder: BaseViewHolder, item: LoadEntity.DynamicVos) {
        val icon = holder.getView<ImageView>(R.id.img_icon)
        val tv_reason = holder.getView<TextView>(R.id.tv_reason)
        if (holder.layoutPosition == 0) {
            icon.setImageResource(R.mipmap.icon_circle02)
        } else {
            icon.setImageResource(R.mipmap.icon_circle01)
        }
        // A null or empty remark hides the reason line completely. Otherwise it is shown with the
        // remark text.
        if (item.remark == null || item.remark!!.isEmpty()) {
            tv_reason.visibility = View.GONE
        } else {
            tv_reason.visibility = View.VISIBLE
            tv_reason.text = item.remark
        }
        // view_line is hidden on the last row and view_line2 on the first, so the connector never
        // runs past either end. With a single step, both lines are hidden. The check compares
        // layoutPosition with data.size, so it assumes row positions equal list indexes.
        holder.setGone(R.id.view_line, holder.layoutPosition == data.size - 1)
        holder.setGone(R.id.view_line2, holder.layoutPosition == 0)
        holder.getView<TextView>(R.id.tv_contact).text = item.content
        holder.getView<TextView>(R.id.tv_time).text = item.createTime
    }
}
