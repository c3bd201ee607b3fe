/*
 * Shows approval steps as a vertical timeline, with each step's approvers in a nested list built
 * by FlowStepAdapter. The first row gets icon_step_01 and the rest icon_step_02. When the flow
 * state is "1" or "2", the last row instead gets icon_step_03 and drops its bottom connector line.
 */
package com.solsarex.smart_platform.ui.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FlowDetailVo

class FlowDetailAdapter(data: MutableList<FlowDetailVo>)
    : BaseQuickAdapter<FlowDetailVo, BaseViewHolder>(R.layout.item_approval_step, data)
{
    //流程状态
    var state: String ?= null


    /**
     * state is read here, so it must be assigned before the rows are bound.
     */
    override fun convert(holder: BaseViewHolder, item: FlowDetailVo) {

        if (holder.layoutPosition == 0) {
            holder.setImageResource(R.id.img_circle, R.mipmap.icon_step_01)
        } else {
            holder.setImageResource(R.id.img_circle, R.mipmap.icon_step_02)
        }

        if (("2" == state) || ("1" == state)) {
            // With one item, position 0 is also the last, so icon_step_03 overrides the
            // icon_step_01 set above.
            if (holder.layoutPosition == data.size - 1) {
                holder.setImageResource(R.id.img_circle, R.mipmap.icon_step_03)
                holder.setGone(R.id.line_bottom, true)
            }
        }

        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_desc, item.desc)

        val recycler_step = holder.getView<RecyclerView>(R.id.recycler_step)
        // Each bind creates a new adapter and layout manager for the nested list from
        // item.flowUsers.
        val stepAdapter = FlowStepAdapter(item.flowUsers)
        recycler_step.layoutManager = LinearLayoutManager(context)
        recycler_step.adapter = stepAdapter
    }
}
