/*
 * Binds each Batch to a selectable fee row showing merchant, amount, product lines, total quantity
 * and fee content. The adapter-wide weight field, when set by the caller, replaces the quantity
 * line on every row. A paid batch swaps the selection icon for a paid mark, so only unpaid rows
 * show the select state.
 */
package com.solsarex.smart_platform.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Batch

class FeePartAdapter(data: MutableList<Batch>) : BaseQuickAdapter<Batch, BaseViewHolder>(R.layout.item_fee, data),LoadMoreModule{

    /**
     * Shared by all rows: when it is non-empty, each row shows this gross weight in place of the
     * summed quantity, so it has to be set before the rows are bound or refreshed.
     */
    var weight:String ?= null

    override fun convert(holder: BaseViewHolder, item: Batch) {
        val image = holder.getView<ImageView>(R.id.img_select)
        if (item.select) {
            image.setImageResource(R.mipmap.login_icon_select02)
        } else {
            image.setImageResource(R.mipmap.login_icon_select01)
        }
        var number = 0.0
        var productName = ""
        if (item.productDetailVos != null) {
            // productDetailVos is read again with !! on each use because a mutable property cannot
            // be smart-cast after the null check.
            for (i in item.productDetailVos!!.indices) {
                val productDetailInfo = item.productDetailVos!![i]
                number += NumberUtils.toDouble(productDetailInfo.packages)
                // Each product reads name(tName-packTypeName), or name(tName) without a pack type,
                // and the products are joined by newlines without a trailing one.
                productName = productName + productDetailInfo.productName + "(" + productDetailInfo.tName + (if (productDetailInfo.packTypeName.isNullOrEmpty()) "" else "-" + productDetailInfo.packTypeName) + ")"
                if (i < item.productDetailVos!!.size - 1) {
                    productName += "\n"
                }
            }
        }
        holder.getView<TextView>(R.id.tv_title).text = item.propertyName + " " + item.merchant
        holder.getView<TextView>(R.id.tv_amount).text = "¥" + NumberUtils.toString(item.amount, 2)
        holder.getView<TextView>(R.id.tv_product_names).text = productName
        // The quantity is the sum of all packages, for example "3" and "2.5" give 5.5, and the
        // unit comes only from the first product; an empty or null list adds no unit.
        holder.getView<TextView>(R.id.tv_number).text = "数量: " + NumberUtils.toString(number, 2) + (item.productDetailVos?.firstOrNull()?.unit ?: "")
        if (!this.weight.isNullOrEmpty()) {
            holder.getView<TextView>(R.id.tv_number).text = "进场毛重：" + this.weight + " 吨"
        }
        holder.getView<TextView>(R.id.tv_fee_content).text = "费用： " + item.feeContent
        val imgPayed = holder.getView<ImageView>(R.id.img_payed)
        // Only payState "1" counts as paid; any other value, null included, keeps the selection
        // icon visible.
        if ("1" == item.payState) {
            imgPayed.visibility = View.VISIBLE
            image.visibility = View.GONE
        } else {
            imgPayed.visibility = View.GONE
            image.visibility = View.VISIBLE
        }
    }

}
