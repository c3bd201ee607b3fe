package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Plan

/**
 * The home's to-do grid: each plan's count and name. Clicks are routed by the host through
 * MainActivity.planClick.
 */
class PlanAdapter(data: MutableList<Plan>) :
    BaseQuickAdapter<Plan, BaseViewHolder>(R.layout.item_plan, data) {

    override fun convert(holder: BaseViewHolder, item: Plan) {
        holder.setText(R.id.tv_num, item.num.toString())
        holder.setText(R.id.tv_name, item.name)
    }
}
