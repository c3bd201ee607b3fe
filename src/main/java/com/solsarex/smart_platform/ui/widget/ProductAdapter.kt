/*
 * Binds Product rows into cards that show the name, optionally the category, and a selected style.
 * Each bind reads mSelectIds and mType, so callers change those fields and then refresh rows for
 * the new state to appear. Margins are set again on every bind because recycled views keep the
 * values of their previous row.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.UiUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout

class ProductAdapter(data: MutableList<Product>) :
    BaseQuickAdapter<Product, BaseViewHolder>(R.layout.item_product, data) {
    /**
     * Ids of selected products. A row counts as selected when its id equals any entry, and an
     * empty list selects nothing.
     */
    var mSelectIds: ArrayList<String> = arrayListOf()
    /**
     * When this is 1, the category line shows tName. Any other value hides the category line.
     */
    var mType = 1

    override fun convert(holder: BaseViewHolder, item: Product) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvCate = holder.getView<TextView>(R.id.tv_cate)
        tvName.text = item.name
        if (mType == 1) {
            tvCate.visibility = View.VISIBLE
            tvCate.text = item.tName
        } else {
            tvCate.visibility = View.GONE
        }

        val viewContent = holder.getView<RoundRelativeLayout>(R.id.view_content)
        val viewSelIcon = holder.getView<View>(R.id.img_select)
        val layoutParams = viewContent.layoutParams as RecyclerView.LayoutParams
        val dp15 = UiUtils.dp2px(context, 15f)
        layoutParams.leftMargin = dp15
        // Positions 2, 5, 8 and so on also get a right margin, so the last item of each run of
        // three is inset on both sides. All other positions get a right margin of 0.
        if (holder.layoutPosition % 3 == 2) {
            layoutParams.rightMargin = dp15
        } else {
            layoutParams.rightMargin = 0
        }

        var isSelect = false
        mSelectIds.forEach {
            if (it == item.id) {
                isSelect = true
            }
        }

        // Both branches set every color and visibility, so a recycled view never keeps the
        // previous row's selection look.
        if (isSelect) {
            viewContent.setRvBackgroundColor(Color.parseColor("#f3f8ff"), Color.parseColor("#0062ff"))
            viewSelIcon.visibility = View.VISIBLE
            tvName.setTextColor(context.resources.getColor(R.color.colorPrimary))
            tvCate.setTextColor(context.resources.getColor(R.color.colorPrimary))
        } else {
            viewContent.setRvBackgroundColor(Color.parseColor("#f5f5f5"), 0)
            viewSelIcon.visibility = View.GONE
            tvName.setTextColor(Color.parseColor("#2f2f2f"))
            tvCate.setTextColor(Color.parseColor("#888888"))
        }
    }
}
