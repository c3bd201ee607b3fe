/*
 * Binds each monitored sale into a card: order number, stall, goods, time, amount, a coloured
 * state badge and the operator controls. LoadMoreModule lets the screen page further sales into
 * the same list. Both state and show_operator are compared as strings.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.TransactionMonitorEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

/**
 * Sales of the central settlement monitor. state "1" normal, "2" abnormal, "3" cancelled; a
 * sale with show_operator "1" shows the cancel and authorise buttons (tv_cancel,
 * tv_authorize), with "2" the authorised mark.
 */
class TransactionMonitorAdapter(data: MutableList<TransactionMonitorEntity>) :
    BaseQuickAdapter<TransactionMonitorEntity, BaseViewHolder>(R.layout.item_transaction_monitor, data),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: TransactionMonitorEntity) {
        holder.setText(R.id.tv_order_no, item.order_no)
            .setText(R.id.tv_shop_name, "档口：${item.shop_name.orEmpty()}")
            .setText(R.id.tv_goods_name, "商品：${item.goods_name.orEmpty()}")
            .setText(R.id.tv_time, "交易时间：${item.time.orEmpty()}")
            .setText(R.id.tv_amount, "¥${NumberUtils.toStringDecimal(item.amount)}")

        val tvState = holder.getView<RoundTextView>(R.id.tv_state)
        // Any state other than "1" or "2", null included, gets the cancelled look; every branch
        // sets text, text colour and background, so a recycled badge keeps nothing of the previous
        // sale.
        when (item.state) {
            "1" -> {
                tvState.text = "交易正常"
                tvState.setTextColor(Color.parseColor("#0062FF"))
                tvState.setRvBackgroundColor(Color.parseColor("#F3F8FF"))
            }
            "2" -> {
                tvState.text = "交易异常"
                tvState.setTextColor(Color.parseColor("#E93A38"))
                tvState.setRvBackgroundColor(Color.parseColor("#FFF2F2"))
            }
            else -> {
                tvState.text = "已取消"
                tvState.setTextColor(Color.parseColor("#888888"))
                tvState.setRvBackgroundColor(Color.parseColor("#F0F0F0"))
            }
        }
        // The checks are independent: "1" shows only ll_operator, "2" only tv_authorized, anything
        // else or null hides both.
        holder.setGone(R.id.tv_authorized, item.show_operator != "2")
        holder.setGone(R.id.ll_operator, item.show_operator != "1")
    }
}
