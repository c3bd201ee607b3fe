/*
 * Fills one item_exit_product row for each OrderEntity.Product with its name, spec per piece,
 * warehouse, stock and in-time, and shows an overdue badge only for delayed products. Every bind
 * sets each view again, hiding the badge too, because the RecyclerView reuses rows.
 */
package com.solsarex.smart_platform.ui.widget

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity

class ExitProductAdapter(data: MutableList<OrderEntity.Product>) : BaseQuickAdapter<OrderEntity.Product, BaseViewHolder>(R.layout.item_exit_product, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: OrderEntity.Product) {
        // The package type is added in parentheses only when it is non-empty, so "A" with type "B"
        // reads A(B).
        holder.getView<TextView>(R.id.tv_product_name).text = item.productName + if (item.packageTypeName.isNullOrEmpty()) "" else "(" + item.packageTypeName + ")"
        holder.getView<TextView>(R.id.tv_spec).text = item.spec + "斤/件"
        // The site name is appended straight after the warehouse name with no separator, and is
        // left out when null or empty.
        holder.getView<TextView>(R.id.tv_house).text = "仓库：" + item.inHouseName + if (item.inSiteName.isNullOrEmpty()) "" else item.inSiteName
        holder.getView<TextView>(R.id.tv_stock).text = "库存：" + item.stock + "件"
        holder.getView<TextView>(R.id.tv_in_time).text = item.inTime
        val tvDelayFlag = holder.getView<TextView>(R.id.tv_delay_flag)
        // Only the exact string "2" counts as delayed; null or any other value hides the badge.
        // With delayDays 3 the badge reads 超时3天.
        if (item.isDelay == "2") {
            tvDelayFlag.visibility = View.VISIBLE
            tvDelayFlag.text = "超时" + item.delayDays + "天"
        } else {
            tvDelayFlag.visibility = View.GONE
        }
    }
}
