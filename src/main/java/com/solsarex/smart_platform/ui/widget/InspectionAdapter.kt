/*
 * Binds inspection task records to list rows, filling the text fields from each InspectionEntityX
 * and styling a status badge from its state code. The action buttons (tv_feedback, tv_edit,
 * iv_delete) and the view_bottom bar are shown or hidden from three inputs: the row's state, the
 * adapter-wide taskType and the results of VehicleUtil.checkAuthority. Every permission check runs
 * again on each bind. LoadMoreModule lets the host page append further pages to the same list.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.InspectionEntityX
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.VehicleUtil

class InspectionAdapter(data: MutableList<InspectionEntityX>) :
    BaseQuickAdapter<InspectionEntityX, BaseViewHolder>(R.layout.item_inspection_record, data),
    LoadMoreModule {
    /**
     * Selects which permission codes gate the buttons: "0" uses 883/884/885 and "1" uses
     * 894/895/896. It is read on every bind, so rows already on screen only follow a change once
     * they are rebound.
     */
    var taskType = "0"
    override fun convert(helper: BaseViewHolder, item: InspectionEntityX) {
        helper.getView<TextView>(R.id.tv_title).text = item.taskName
        helper.getView<TextView>(R.id.tv_factory).text = "巡检点名称: ${item.pointName}"
        helper.getView<TextView>(R.id.tv_operator).text = "执行人: ${item.executor}"
        helper.getView<TextView>(R.id.tv_area).text = "所属区域: ${item.regionName}"
        helper.getView<TextView>(R.id.tv_type).text = "任务类型: ${item.typeName}"
        helper.getView<TextView>(R.id.tv_time).text = "计划开始日期: ${item.taskTimeStart}"
        val tv_time_end = helper.getView<TextView>(R.id.tv_time_end)
        val rtv_status = helper.getView<RoundTextView>(R.id.rtv_status)
        val view_bottom = helper.getView<View>(R.id.view_bottom)
        val tv_look = helper.getView<RoundTextView>(R.id.tv_feedback)
        val tv_edit = helper.getView<RoundTextView>(R.id.tv_edit)
        val tv_delete = helper.getView<RoundTextView>(R.id.iv_delete)
        // Rows are recycled, so these two defaults are reset on every bind before the state
        // branches override them. The states "2", "3" and "4" never touch view_bottom, so without
        // this reset a finished row could keep the bottom bar of a pending row it last showed.
        view_bottom.visibility = View.GONE
        tv_look.visibility = View.VISIBLE

        // The state codes map to these badges: "0" not started, "1" pending, "2" completed, "3"
        // completed late and "4" expired. Only "0" and "1" open the bottom action bar and hide the
        // end-time line. The other three show the actual end time instead.
        when (item.state) {
            "0" -> {
                rtv_status.rvBackgroundColor = Color.parseColor("#f3f8ff")
                rtv_status.setTextColor(Color.parseColor("#0062ff"))
                rtv_status.text = "未开始"

                // A task that has not started never shows the view button, whatever the
                // permissions. Edit and delete each depend on their own check.
                tv_time_end.visibility = View.GONE
                view_bottom.visibility = View.VISIBLE
                tv_look.visibility = View.GONE
                // With taskType "0", codes 883 and 884 gate edit and delete. With "1", codes 894
                // and 895 do. For example, with taskType "1" and only checkAuthority("894")
                // returning true, the row shows edit but not delete.
                if ("0" == taskType) {
                    if (VehicleUtil.checkAuthority("883")) {
                        tv_edit.visibility = View.VISIBLE
                    } else {
                        tv_edit.visibility = View.GONE
                    }
                    if (VehicleUtil.checkAuthority("884")) {
                        tv_delete.visibility = View.VISIBLE
                    } else {
                        tv_delete.visibility = View.GONE
                    }
                } else if ("1" == taskType) {
                    if (VehicleUtil.checkAuthority("894")) {
                        tv_edit.visibility = View.VISIBLE
                    } else {
                        tv_edit.visibility = View.GONE
                    }
                    if (VehicleUtil.checkAuthority("895")) {
                        tv_delete.visibility = View.VISIBLE
                    } else {
                        tv_delete.visibility = View.GONE
                    }
                }
            }
            "1" -> {
                rtv_status.rvBackgroundColor = Color.parseColor("#fff2f2")
                rtv_status.setTextColor(Color.parseColor("#e93a38"))
                rtv_status.text = "待处理"

                tv_time_end.visibility = View.GONE
                view_bottom.visibility = View.VISIBLE
                // Unlike state "0", a pending task may also show the view button. It is gated by
                // 885 for taskType "0" or by 896 for "1", on top of the same edit and delete
                // checks.
                if ("0" == taskType) {
                    if (VehicleUtil.checkAuthority("883")) {
                        tv_edit.visibility = View.VISIBLE
                    } else {
                        tv_edit.visibility = View.GONE
                    }
                    if (VehicleUtil.checkAuthority("884")) {
                        tv_delete.visibility = View.VISIBLE
                    } else {
                        tv_delete.visibility = View.GONE
                    }
                    if (VehicleUtil.checkAuthority("885")) {
                        tv_look.visibility = View.VISIBLE
                    } else {
                        tv_look.visibility = View.GONE
                    }
                } else if ("1" == taskType) {
                    if (VehicleUtil.checkAuthority("894")) {
                        tv_edit.visibility = View.VISIBLE
                    } else {
                        tv_edit.visibility = View.GONE
                    }
                    if (VehicleUtil.checkAuthority("895")) {
                        tv_delete.visibility = View.VISIBLE
                    } else {
                        tv_delete.visibility = View.GONE
                    }
                    if (VehicleUtil.checkAuthority("896")) {
                        tv_look.visibility = View.VISIBLE
                    } else {
                        tv_look.visibility = View.GONE
                    }
                }

            }
            "2" -> {
                rtv_status.rvBackgroundColor = Color.parseColor("#f0f0f0")
                rtv_status.setTextColor(Color.parseColor("#888888"))
                rtv_status.text = "已完成"

                // Finished, late and expired tasks share one grey badge style and all show
                // actualTimeEnd. Only the label text differs.
                tv_time_end.visibility = View.VISIBLE
                tv_time_end.text = "实际完成时间: ${item.actualTimeEnd}"
            }
            "4" -> {
                rtv_status.rvBackgroundColor = Color.parseColor("#f0f0f0")
                rtv_status.setTextColor(Color.parseColor("#888888"))
                rtv_status.text = "已过期"

                tv_time_end.visibility = View.VISIBLE
                tv_time_end.text = "实际完成时间: ${item.actualTimeEnd}"
            }
            "3" -> {
                rtv_status.rvBackgroundColor = Color.parseColor("#f0f0f0")
                rtv_status.setTextColor(Color.parseColor("#888888"))
                rtv_status.text = "超时完成"

                tv_time_end.visibility = View.VISIBLE
                tv_time_end.text = "实际完成时间: ${item.actualTimeEnd}"
            }
        }
    }
}
