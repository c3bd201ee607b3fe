/*
 * Shows products grouped under section headers. Header entries use the title layout and are filled
 * in convertHeader, while other entries use the product card layout and go through convert. Cards
 * are spaced by item.productIndex, and a card is styled as selected when its product id is in
 * mSelectIds. Callers change mSelectIds and then refresh rows for the new selection to show.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.UiUtils

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ProductSectionEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout

class ProductSectionAdapter(data: MutableList<ProductSectionEntity>) :
    BaseSectionQuickAdapter<ProductSectionEntity, BaseViewHolder>(
        R.layout.item_product_title,
        R.layout.item_product,
        data
    ) {
    /**
     * Selected product ids. An empty list means nothing is selected.
     */
    var mSelectIds: ArrayList<String> = arrayListOf()

    override fun convert(holder: BaseViewHolder, item: ProductSectionEntity) {
        // The product may be null. In that case the name shows empty and the id check matches no
        // entry in mSelectIds.
        val product = item.product
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = product?.name
        //隐藏分类
        holder.setGone(R.id.tv_cate, true)

        val viewContent = holder.getView<RoundRelativeLayout>(R.id.view_content)
        val viewSelIcon = holder.getView<View>(R.id.img_select)
        val layoutParams = viewContent.layoutParams as RecyclerView.LayoutParams
        val dp15 = UiUtils.dp2px(context, 15f)
        layoutParams.leftMargin = dp15
        // Odd indexes get a right margin and even ones get none, so each pair (0-1, 2-3) ends with
        // a card inset on both sides. For example, index 3 gets 15dp on the right and index 2 gets
        // 0.
        if (item.productIndex % 2  == 1) {
                layoutParams.rightMargin = dp15
            } else {
                layoutParams.rightMargin = 0
            }
            // Indexes 0 and 1 get no top margin, and index 2 onward gets 15dp, so only the first
            // pair sits flush at the top.
            if (item.productIndex <= 1) {
                layoutParams.topMargin = 0
            } else {
                layoutParams.topMargin = dp15
            }

        var isSelect = false
        mSelectIds.forEach {
            if (it == product?.id) {
                isSelect = true
            }
        }

        if (isSelect) {
            viewContent.setRvBackgroundColor(Color.parseColor("#f3f8ff"), Color.parseColor("#0062ff"))
            viewSelIcon.visibility = View.VISIBLE
            tvName.setTextColor(context.resources.getColor(R.color.colorPrimary))
        } else {
            viewContent.setRvBackgroundColor(Color.parseColor("#f5f5f5"), 0)
            viewSelIcon.visibility = View.GONE
            tvName.setTextColor(Color.parseColor("#2f2f2f"))
        }
    }

    /**
     * A header shows only the entry's title.
     */
    override fun convertHeader(helper: BaseViewHolder, item: ProductSectionEntity) {
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        tvTitle.text = item.title
    }
}
