/*
 * Binds allowance records to item_allowance_record rows in a list with load-more paging. Each row
 * shows plate, order number, entry and exit time, amount and a status badge whose text, text
 * colour and background all come from item.state. The constructor's type is applied last and can
 * overwrite some of these fields.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class AllowanceAdapter(data: MutableList<AllowanceEntity>, var type:Int) : BaseQuickAdapter<AllowanceEntity, BaseViewHolder>(R.layout.item_allowance_record, data),LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: AllowanceEntity) {
        holder.setText(R.id.tv_number,item.carNumber)
        holder.setText(R.id.tv_allowance,"补贴单号："+item.orderNo)
        holder.setText(R.id.tv_in_time,"进场时间："+item.enterTime)
        holder.setText(R.id.tv_out_time,"出场时间："+if (item.exitTime.isNullOrEmpty()) "-" else item.exitTime)
        // States 1 and 2 show a dash even when an amount is present, and so does an empty amount.
        holder.setText(R.id.tv_allowance_amount,"补贴金额："+
                if (item.allowanceAmount.isNullOrEmpty() || (item.state == 1 || item.state == 2)) "-" else item.allowanceAmount)

        val roundTextView = holder.getView<RoundTextView>(R.id.tv_status)
        // Only states 1 to 5 set the badge. Any other state leaves whatever text and colours the
        // recycled view last had.
        when(item.state){
            1->{
                holder.setText(R.id.tv_status,"待装车")
                holder.setTextColorRes(R.id.tv_status,R.color.color_03b)
                roundTextView.setRvBackgroundColor(Color.parseColor("#ebfffa"))
            }
            2->{
                holder.setText(R.id.tv_status,"待审核")
                holder.setTextColorRes(R.id.tv_status,R.color.color_f83)
                roundTextView.setRvBackgroundColor(Color.parseColor("#ffe9e9"))
            }
            3->{
                holder.setText(R.id.tv_status,"待领取")
                holder.setTextColorRes(R.id.tv_status,R.color.color_ff9100)
                roundTextView.setRvBackgroundColor(Color.parseColor("#fff0e9"))
            }
            4->{
                holder.setText(R.id.tv_status,"已完成")
                holder.setTextColorRes(R.id.tv_status,R.color.color_3f)
                roundTextView.setRvBackgroundColor(Color.parseColor("#f3f8ff"))
            }
            5->{
                holder.setText(R.id.tv_status,"已失效")
                holder.setTextColorRes(R.id.tv_status,R.color.color_2f)
                roundTextView.setRvBackgroundColor(Color.parseColor("#e6e6e6"))
            }
        }
        // Type 2 runs after the common fields so it overrides them. The plate becomes a fixed
        // label, the exit-time line is hidden and the exit time is shown in the entry-time view
        // instead.
        if (type==2){
            holder.setText(R.id.tv_number,"其他车辆")
            holder.setGone(R.id.tv_out_time,true)
            holder.setText(R.id.tv_in_time,"出场时间："+if (item.exitTime.isNullOrEmpty()) "-" else item.exitTime)
        }
        // noSubsidy must not be null or !! throws. tv_out_account is visible only when it is true.
        holder.setGone(R.id.tv_out_account,item.noSubsidy!!.not())
    }
}
