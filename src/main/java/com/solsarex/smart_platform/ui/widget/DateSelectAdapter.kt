/*
 * Binds strings as chips laid out three to a row. The chip at selectIndex is drawn in blue tones
 * and the rest in grey. Each chip's left margin depends on its column, so the first chip in a row
 * sits flush with the edge.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class DateSelectAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_date, data) {

    /**
     * Starts at 0, so the first chip is highlighted before any choice is made.
     */
    var selectIndex = 0

    override fun convert(holder: BaseViewHolder, item: String) {
        val tvTime = holder.getView<RoundTextView>(R.id.tv_name)
        tvTime.text = item
        if (holder.layoutPosition == selectIndex) {
            tvTime.setRvBackgroundColor(Color.parseColor("#f3f8ff"), Color.parseColor("#0062ff"))
            tvTime.setTextColor(Color.parseColor("#0062ff"))
        } else {
            tvTime.setRvBackgroundColor(Color.parseColor("#f0f0f0"), Color.TRANSPARENT)
            tvTime.setTextColor(Color.parseColor("#1f1f1f"))
        }
        // The first item of each row of three has no left margin
        val rl = holder.getView<View>(R.id.view_content).layoutParams as RecyclerView.LayoutParams
        // Position mod 3 gives the column: positions 0, 3 and 6 get no margin, while 1, 2, 4 and 5
        // get 15dp, which matches a three-column grid.
        if (holder.layoutPosition % 3 == 0) {
            rl.leftMargin = 0
        } else {
            rl.leftMargin = DensityUtil.dip2px(context, 15F)
        }
    }
}
