/*
 * Binds one repair record row: title, content, reporter and time text, then two status badges and
 * a set of action buttons whose visibility depends on assignment state, progress, evaluation, the
 * list type and four permission flags. The type passed at construction picks one of two modes. "2"
 * shows the maintainer row and an assign or reassign button, and any other value shows a progress
 * feedback button in the same view instead. The permission fields are read on every bind, so
 * callers set them before the list is shown and refresh the rows after changing them.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RepairEnity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

/**
 * 报修记录
 */
class RepairRecordAdapter(data: MutableList<RepairEnity>, var type: String?) : BaseQuickAdapter<RepairEnity, BaseViewHolder>(R.layout.item_repair_record, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RepairEnity) {
        val areaName: String? = item.areaName
        val property_name: String? = item.propertyName
        var str = ""
        // The property part is joined only when it is non-empty, so areaName "A" with propertyName
        // "B" gives "A-B", while a null or empty property name gives "A".
        if (property_name != null && property_name.length != 0) {
            str = "-" + item.propertyName
        }
        holder.setText(R.id.tv_title, areaName + str)
        holder.setText(R.id.tv_content, "内容：" + item.repairContent)
        holder.setText(R.id.tv_name, "报修人：" + item.name + " " + item.phone)
        holder.setText(R.id.tv_date, "报修时间：" + item.repairTime)
        val roundTvEnd = holder.getView<RoundTextView>(R.id.round_tv_end)
        val roundTvState = holder.getView<RoundTextView>(R.id.round_tv_state)
        val cl_content = holder.getView<View>(R.id.cl_content)
        val rl_maintainer: View = holder.getView(R.id.rl_maintainer)
        val roundTvCancel = holder.getView<RoundTextView>(R.id.tv_cancle)
        val roundTvPj = holder.getView<RoundTextView>(R.id.tv_evaluation)
        val roundTvEdit = holder.getView<RoundTextView>(R.id.tv_exchange)
        val roundTvCance2l = holder.getView<RoundTextView>(R.id.tv_feedback)
        // State 1 gets the not-assigned badge styling; every other state value falls into the
        // assigned styling.
        if (item.state == 1) {
            roundTvEnd.setText("未指派")
            roundTvEnd.setTextColor(Color.parseColor("#e93a38"))
            roundTvEnd.setRvBackgroundColor(Color.parseColor("#ffecec"))
        } else {
            roundTvEnd.setText("已指派")
            roundTvEnd.setTextColor(Color.parseColor("#888888"))
            roundTvEnd.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
        }
        // The assignment badge is visible only in mode "2" while progress is 1; in all other cases
        // it is hidden even though its text and colors were set above.
        roundTvEnd.setVisibility(if ("2" == type && item.progress == 1) View.VISIBLE else View.GONE)

        roundTvPj.setVisibility(if (item.progress == 2 && item.evaluate == "2") View.VISIBLE else View.GONE)
        // Holders are recycled, so these views are reset to a default here and only the branches
        // below may reopen them; without the reset a row could keep buttons left over from a
        // previously bound record.
        roundTvEdit.setVisibility(View.GONE)
        roundTvCancel.setVisibility(View.GONE)
        cl_content.setVisibility(View.VISIBLE)

        // 1待完成，2已完成，3无法完成，4已撤销
        if (item.progress == 1) {
            roundTvState.setText("待完成")
            roundTvState.setTextColor(Color.parseColor("#e93a38"))
            roundTvState.setRvBackgroundColor(Color.parseColor("#ffecec"))
        } else if (item.progress == 2) {
            roundTvState.setText("已完成")
            roundTvState.setTextColor(Color.parseColor("#888888"))
            roundTvState.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
            roundTvPj.setVisibility(if (item.evaluate == "2") View.VISIBLE else View.GONE)
            // Outside mode "2", a completed record with evaluate "1" hides the content block;
            // evaluate "2" shows the evaluation button instead.
            if ("1" == type && item.evaluate == "1") {
                cl_content.setVisibility(View.GONE)
            }
        } else if (item.progress == 3) {
            roundTvState.setText("无法完成")
            roundTvState.setTextColor(Color.parseColor("#ff9100"))
            roundTvState.setRvBackgroundColor(Color.parseColor("#fff0e9"))
        } else if (item.progress == 4) {
            roundTvState.setText("已撤销")
            roundTvState.setTextColor(Color.parseColor("#888888"))
            roundTvState.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
            cl_content.setVisibility(View.GONE)
        }
        if ("2" == type) {
            rl_maintainer.setVisibility(if (item.state == 1) View.GONE else View.VISIBLE)
            // The assign button is offered only for progress 1 or 3, and only when mAuthSet is
            // true; its label and colors are then chosen by state 1 or 2 below.
            roundTvCance2l.setVisibility(if (item.progress == 1 || item.progress == 3) if (mAuthSet) View.VISIBLE else View.GONE else View.GONE)
            // Unassigned records get a filled assign button. While such a record is still at
            // progress 1, edit and cancel also appear, each gated by its own permission flag.
            if (item.state == 1) {
                roundTvCance2l.setTextColor(context.resources.getColor(R.color.color_white))
                roundTvCance2l.setText("指派工单")
                roundTvCance2l.setRvBackgroundColor(Color.parseColor("#ff7f2a"), Color.parseColor("#ff7f2a"))
                if (item.progress == 1) {
                    roundTvEdit.setVisibility(if (mAuthEdit) View.VISIBLE else View.GONE)
                    roundTvCancel.setVisibility(if (mAuthCancel) View.VISIBLE else View.GONE)
                }
            } else if (item.state == 2) {
                // Assigned records show the maintainer name and a reassign button; cancel stays
                // available only while progress is 1.
                holder.setText(R.id.tv_maintainer, item.repairName)
                if (item.progress == 1) {
                    roundTvCancel.setVisibility(if (mAuthCancel) View.VISIBLE else View.GONE)
                }
                roundTvCance2l.setText("重新指派")
                roundTvCance2l.setTextColor(context.resources.getColor(R.color.color_1f))
                roundTvCance2l.setRvBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#707070"))
            }
        } else {
            // Outside mode "2" the maintainer row is hidden and the same button becomes a feedback
            // button, visible for progress 1 or 3 when mAuthFeedback is true.
            rl_maintainer.setVisibility(View.GONE)
            roundTvCance2l.setTextColor(context.resources.getColor(R.color.color_white))
            roundTvCance2l.setText("进度反馈")
            roundTvCance2l.setRvBackgroundColor(context.resources.getColor(R.color.colorPrimary), context.resources.getColor(R.color.colorPrimary))
            roundTvCance2l.setVisibility(if ((item.progress == 1 || item.progress == 3)) if (mAuthFeedback) View.VISIBLE else View.GONE else View.GONE)
        }
    }

    /**
     * All four flags default to false, so every permission-gated button stays hidden until the
     * caller turns its flag on.
     */
    var mAuthSet = false //指派
    var mAuthEdit = false //编辑
    var mAuthCancel = false //取消
    var mAuthFeedback = false
}
