/*
 * Binds the product lines of an order into item_cold_storage_product rows. There is no load-more.
 * mType chooses the inbound layout (1), with count, unit price and amount, or the outbound layout,
 * with inbound time, warehouse, count and, when overdue, the delay fee. After that, mState and
 * mEditFlag decide whether the plain count, the inbound bottom block or the delete icon appear.
 * The owner sets all three fields, and they apply to every row alike.
 */
package com.solsarex.smart_platform.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity

class ColdStorageProductAdapter(data: MutableList<OrderEntity.Product>) : BaseQuickAdapter<OrderEntity.Product, BaseViewHolder>(
        R.layout.item_cold_storage_product, data
) {

    /**
     * 1 means inbound. Any other value means outbound.
     */
    var mType = 1
    /**
     * Order state compared against "1", "2", "3" and "5". A null value matches none of them, so
     * outside edit mode both the plain count and the bottom block stay hidden.
     */
    var mState: String? = null
    /**
     * Edit mode shows the delete icon. In inbound mode it also replaces the plain count with the
     * bottom block.
     */
    var mEditFlag = false

    override fun convert(holder: BaseViewHolder, item: OrderEntity.Product) {
        // The package type is appended in parentheses only when present. For example, name "A"
        // with type "B" gives "A(B)", and an empty type gives "A".
        holder.getView<TextView>(R.id.tv_name).text = item.productName + if (item.packageTypeName.isNullOrEmpty()) "" else "(" + item.packageTypeName + ")"
        holder.getView<TextView>(R.id.tv_spec).text = item.spec + "斤/件"
        val llInBottom = holder.getView<View>(R.id.ll_in_bottom)
        val llOutInfo = holder.getView<View>(R.id.ll_out_info)
        val llOutAmount = holder.getView<View>(R.id.ll_out_amount)
        val tvTime = holder.getView<TextView>(R.id.tv_in_time)
        val tvOutAmount = holder.getView<TextView>(R.id.tv_out_amount)
        val tvWarehouse = holder.getView<TextView>(R.id.tv_in_warehouse)
        val tvNumber1 = holder.getView<TextView>(R.id.tv_number)
        val tvNumber2 = holder.getView<TextView>(R.id.tv_number2)
        val tvNumber3 = holder.getView<TextView>(R.id.tv_number3)
        val tvAmount = holder.getView<TextView>(R.id.tv_in_amount)
        val tvDelayS = holder.getView<TextView>(R.id.tv_delay_flag)
        val tvDelayPrice = holder.getView<TextView>(R.id.tv_delay_fee_price)
        val tvPrice = holder.getView<TextView>(R.id.tv_in_price)
        val imgDelete = holder.getView<ImageView>(R.id.img_delete)
        if (mType == 1) {
            tvTime.visibility = View.GONE
            llOutInfo.visibility = View.GONE
            llOutAmount.visibility = View.GONE
            tvDelayS.visibility = View.GONE
            tvNumber2.text = item.packages.toString() + "件"
            tvPrice.text = item.uniPrice.toString() + "元/件"
            tvAmount.text = "¥" + NumberUtils.toString(item.amount, 2)
        } else {
            tvTime.visibility = View.VISIBLE
            llOutInfo.visibility = View.VISIBLE
            tvTime.text = "入库时间：" + item.inTime
            // A present site name is appended straight after the warehouse name, with no
            // separator.
            tvWarehouse.text = "仓库: " + item.inHouseName + if (item.inSiteName.isNullOrEmpty()) "" else item.inSiteName
            tvNumber3.text = item.packages.toString() + "件"
            // 2-已超时
            if (item.isDelay == "2") {
                tvDelayS.visibility = View.VISIBLE
                tvDelayPrice.visibility = View.VISIBLE
                llOutAmount.visibility = View.VISIBLE
                tvDelayS.text = "超时" + item.delayDays + "天"
                tvDelayPrice.text = "单价: " + NumberUtils.toString(item.delayFeePrice, 2) + "元/件/天"
                tvOutAmount.text = "¥" + NumberUtils.toString(item.amount, 2)
            } else {
                tvDelayPrice.visibility = View.GONE
                tvDelayS.visibility = View.GONE
                llOutAmount.visibility = View.GONE
            }
        }
        // Applied after both branches. The plain count shows only in inbound mode, outside edit
        // mode, for state "1", "2" or "5". The bottom block shows in inbound mode while editing or
        // for state "3". For example, mType 1, not editing and mState "3" shows the block and
        // hides the count.
        tvNumber1.visibility = if (mType == 1 && !mEditFlag && (mState == "1" || mState == "2" || mState == "5")) View.VISIBLE else View.GONE
        llInBottom.visibility = if (mType == 1 && (mEditFlag || mState == "3")) View.VISIBLE else View.GONE
        imgDelete.visibility = if (mEditFlag) View.VISIBLE else View.GONE
        tvNumber1.text = item.packages.toString() + "件"
    }
}
