package com.solsarex.smart_platform.ui.widget

import android.annotation.SuppressLint
import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ApprovalEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class ApprovalAdapter(data: MutableList<ApprovalEntity>) : BaseQuickAdapter<ApprovalEntity, BaseViewHolder>(R.layout.item_approval, data), LoadMoreModule {

    /**
     * When set to 3, the approve and refuse buttons are never made visible for any row.
     */
    var state = 0

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: ApprovalEntity) {
        // The title wraps the business name in brackets, e.g. businessName "X" gives "[X]审批".
        holder.setText(R.id.tv_title, "[" + item.businessName + "]" + "审批")
        holder.setText(R.id.tv_approval_num, "审批编号：" + item.approveNo)
        holder.setText(R.id.tv_content, "申请人：" + item.creator)
        holder.setText(R.id.tv_create_time, "申请时间：" + item.createTime)
        // A null or empty approval time is shown as "-".
        holder.setText(R.id.tv_approval_time, "审批时间：" + (if (item.approveTime.isNullOrEmpty()) "-" else item.approveTime))
        val rtv_state = holder.getView<RoundTextView>(R.id.rtv_state)
        // State is compared as a string, so a numeric-looking value must arrive as exactly "0" to
        // "3".
        if ("0" == item.state) {
            //待审批
            rtv_state.text = "待审批"
            rtv_state.setTextColor(Color.parseColor("#ff8409"))
            rtv_state.setRvBackgroundColor(Color.parseColor("#fff8f2"))
        } else if ("1" == item.state) {
            //已同意
            rtv_state.text = "已同意"
            rtv_state.setTextColor(Color.parseColor("#0062ff"))
            rtv_state.setRvBackgroundColor(Color.parseColor("#f3f8ff"))
        } else if ("2" == item.state) {
            //已拒绝
            rtv_state.text = "已拒绝"
            rtv_state.setTextColor(Color.parseColor("#e93a38"))
            rtv_state.setRvBackgroundColor(Color.parseColor("#fff2f2"))
        } else if ("3" == item.state) {
            // State "3" uses the same orange text and background as state "0".
            rtv_state.text = "审批中"
            rtv_state.setTextColor(Color.parseColor("#ff8409"))
            rtv_state.setRvBackgroundColor(Color.parseColor("#fff8f2"))
        } else {
            rtv_state.text = ""
        }
        //显示右侧操作按钮
        if ("0" == item.state || "3" == item.state) {
            //未审批时只有审批人可以进行审批操作
            if (state != 3 && "0" == item.stateOwn) {
                //审批人显示按钮
                holder.setGone(R.id.tv_refuse, false)
                // Approve and refuse are shown only for states "0" and "3", only when stateOwn is
                // "0", and only when the adapter state is not 3.
                holder.setGone(R.id.tv_agree, false)
            }
        } else {
            // Any finished state hides both approve and refuse.
            holder.setGone(R.id.tv_refuse, true)
            holder.setGone(R.id.tv_agree, true)
        }
        //申请人可以撤销审批
        if (item.creatorId == MyApplication.instance().userInfo?.id) {
            // Only the creator of a state "0" request gets the cancel button; state "3" does not.
            if ("0" == item.state) {
                holder.setGone(R.id.tv_cancel, false)
            }
        } else {
            holder.setGone(R.id.tv_cancel, true)
        }
    }
}
