/*
 * Binds a flat Stall list that supports load-more into item_product cells showing the stall code,
 * optionally its region, and a selected highlight. A row counts as selected when its id equals
 * mSelectId or it is in listSelected, so one adapter serves single and multiple selection. mType,
 * mSelectId and listSelected are read only during binding.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.UiUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout

import java.util.ArrayList

/**
 * Description：摊位
 */
class StallAdapter(data: MutableList<Stall>) : BaseQuickAdapter<Stall, BaseViewHolder>(R.layout.item_product, data), LoadMoreModule {

    var mSelectId: String? = null
    /**
     * When 1, each cell shows the stall's regionName in tv_cate; any other value hides it.
     */
    var mType = 1
    var listSelected: ArrayList<Stall> = arrayListOf()

    override fun convert(holder: BaseViewHolder, item: Stall) {
        holder.setText(R.id.tv_content, item.code)

        val tvCate = holder.getView<TextView>(R.id.tv_cate)
        if (mType == 1) {
            tvCate.visibility = View.VISIBLE
            tvCate.text = item.regionName
        } else {
            tvCate.visibility = View.GONE
        }

        val viewContent = holder.getView<RoundRelativeLayout>(R.id.view_content)
        val ivMark = holder.getView<View>(R.id.iv_mark)

        //设置item宽度
        val layoutParams = viewContent.layoutParams as RecyclerView.LayoutParams
        val dp8 = UiUtils.dp2px(context, 15f)
        layoutParams.leftMargin = dp8

        //奇数位置加右边距
        if (holder.layoutPosition % 2 == 1) {
            layoutParams.rightMargin = dp8
        } else {
            layoutParams.rightMargin = 0
        }

        if (mSelectId == item.id || listSelected.contains(item)) {
            viewContent.setRvBackgroundColor(Color.parseColor("#f3f8ff"), Color.parseColor("#0062ff"))
            ivMark.visibility = View.VISIBLE
        } else {
            viewContent.setRvBackgroundColor(Color.parseColor("#f5f5f5"), 0)
            ivMark.visibility = View.GONE
        }
    }

}
