/*
 * Binds a sectioned stall picker. Header rows from item_product_title show a region's regionName,
 * and content rows from item_product show a stall's code with spacing and a selected highlight.
 * Header entities go to convertHeader and all others go to convert. The highlight compares each
 * stall's id with mSelectId, and header markers follow mCanSelectRegion; both are read only while
 * binding.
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
import com.solsarex.smart_platform.entity.StallSectionEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout

class StallSectionAdapter(data: MutableList<StallSectionEntity>) : BaseSectionQuickAdapter<StallSectionEntity, BaseViewHolder>(R.layout.item_product_title, R.layout.item_product, data) {

    var mSelectId: String? = null
    /**
     * Defaults to false, so header markers stay invisible until a caller enables region selection.
     */
    var mCanSelectRegion = false

    override fun convert(holder: BaseViewHolder, item: StallSectionEntity) {
        val stall = item.stall

        val tvContent = holder.getView<TextView>(R.id.tv_content)
        tvContent.text = stall?.code

        holder.setGone(R.id.tv_cate, true)
        val viewContent = holder.getView<RoundRelativeLayout>(R.id.view_content)
        val ivMark = holder.getView<View>(R.id.iv_mark)

        //设置item宽度
        val layoutParams = viewContent.layoutParams as RecyclerView.LayoutParams
        val dp8 = UiUtils.dp2px(context, 15f)
        layoutParams.leftMargin = dp8

        //奇数位置加右边距，首行不加上边距
        if (item.stallIndex % 2 == 1) {
            layoutParams.rightMargin = dp8
        } else {
            layoutParams.rightMargin = 0
        }
        if (item.stallIndex <= 1) {
            layoutParams.topMargin = 0
        } else {
            layoutParams.topMargin = dp8
        }

        // When mSelectId is null, a row whose stall or stall id is null also matches.
        if (mSelectId == stall?.id) {
            viewContent.setRvBackgroundColor(Color.parseColor("#f3f8ff"), Color.parseColor("#0062ff"))
            ivMark.visibility = View.VISIBLE
        } else {
            viewContent.setRvBackgroundColor(Color.parseColor("#f5f5f5"), 0)
            ivMark.visibility = View.GONE
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: StallSectionEntity) {
        val tvContent = helper.getView<TextView>(R.id.tv_mark)
        val region = item.region
        tvContent.text = region?.regionName
        helper.setVisible(R.id.iv_mark, mCanSelectRegion)
    }

}
