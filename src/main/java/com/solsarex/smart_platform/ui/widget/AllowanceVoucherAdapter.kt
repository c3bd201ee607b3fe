/*
 * Binds allowance entries to one of two layouts picked by the item's itemType: 1 gives the voucher
 * layout and 2 the coupon layout. Inside convert the branch is taken on the string type, so a type
 * "1" item is expected to be bound to the voucher layout whose views it reads.
 */
package com.solsarex.smart_platform.ui.widget

import android.view.View
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceEntity

class AllowanceVoucherAdapter(data: MutableList<AllowanceEntity>) : BaseMultiItemQuickAdapter<AllowanceEntity, BaseViewHolder>(data) {
    init {
        addItemType(1, R.layout.item_allowance_voucher)
        addItemType(2, R.layout.item_allowance_coupon)
    }

    /**
     * When true, view_delete is visible on rows bound afterwards. It is set before the branch, so
     * both layouts need a view with that id.
     */
    var canDelete = false
    override fun convert(holder: BaseViewHolder, item: AllowanceEntity) {
        holder.setGone(R.id.view_delete,canDelete.not())

        if (item.type == "1"){
            val tvNumber = holder.getView<TextView>(R.id.tv_number)
            val tvAllowanceWeight = holder.getView<TextView>(R.id.tv_allowance_weight)

            // An empty plate shows the fixed label and hides the weight line. Both branches set
            // visibility, so a recycled row never keeps the previous row's state.
            if (item.carNumber.isNullOrEmpty()){
                tvNumber.text = "其他车辆"
                tvAllowanceWeight.visibility = View.GONE
            }else{
                tvNumber.text = item.carNumber
                tvAllowanceWeight.visibility = View.VISIBLE
                tvAllowanceWeight.text = "补贴重量: ${NumberUtils.toString(item.allowanceWeight,2)}kg"
            }

            holder.getView<TextView>(R.id.tv_allowance_amount).text = "¥ ${NumberUtils.toString(item.allowanceAmount,2)}"
            holder.getView<TextView>(R.id.tv_out_account).text = "采购商: ${item.name}"
            holder.getView<TextView>(R.id.tv_allowance).text = "补贴单号: ${item.orderNo}"

            val tvOutTime = holder.getView<TextView>(R.id.tv_exit_time)
            // Visibility is set in both branches here too, for the same recycling reason as the
            // weight line.
            if (item.exitTime.isNullOrEmpty()){
                tvOutTime.visibility = View.GONE
            }else{
                tvOutTime.visibility = View.VISIBLE
                tvOutTime.text = "出场时间: ${item.exitTime}"
            }

            // The state icon is visible only for states 1 and 2: state 1 gets icon_out and state 2
            // icon_beforehand. For any other state the image is still set, but it stays hidden.
            holder.setGone(R.id.iv_state_v,item.state != 1 && item.state != 2)
            holder.setImageResource(R.id.iv_state_v,if (item.state == 1) R.mipmap.icon_out else R.mipmap.icon_beforehand)
        }else{
            holder.getView<TextView>(R.id.tv_allowance).text = item.orderNo
            holder.getView<TextView>(R.id.tv_allowance_amount).text = "¥ ${NumberUtils.toString(item.allowanceAmount,2)}"
            holder.getView<TextView>(R.id.tv_out_account).text = "采购商: ${item.name}"
            holder.getView<TextView>(R.id.tv_phone).text = "手机号码: ${item.phone}"
            holder.getView<TextView>(R.id.tv_origin).text = "来自: ${item.origin}"
            holder.getView<TextView>(R.id.tv_market).text = "市场: ${item.market}"
        }
    }
}
