package com.solsarex.smart_platform.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RepairEnity

/**
 * Progress steps of a repair order; InspectionActivity fills it with a task's dynamics too.
 */
class RepairDynamicAdapter(data: MutableList<RepairEnity.ProgressVos>) :
        BaseQuickAdapter<RepairEnity.ProgressVos, BaseViewHolder>(R.layout.item_step, data) {
    override fun convert(holder: BaseViewHolder, item: RepairEnity.ProgressVos) {
        val icon = holder.getView<ImageView>(R.id.img_icon)
        val tvOperator = holder.getView<TextView>(R.id.tv_reason)
        // The first row gets its own icon. view_line2 is hidden on the first row and view_line on
        // the last.
        if (holder.layoutPosition == 0) {
            icon.setImageResource(R.mipmap.icon_circle02)
        } else {
            icon.setImageResource(R.mipmap.icon_circle01)
        }
        // A null or empty operator hides the operator row.
        if (item.operator.isNullOrEmpty()) {
            tvOperator.visibility = View.GONE
        } else {
            tvOperator.visibility = View.VISIBLE
            tvOperator.text = item.operator
        }
        holder.setGone(R.id.view_line, holder.layoutPosition == data.size - 1)
        holder.setGone(R.id.view_line2, holder.layoutPosition == 0)
        holder.getView<TextView>(R.id.tv_contact).text = item.progressContent
        holder.getView<TextView>(R.id.tv_time).text = item.createTime
    }
}
