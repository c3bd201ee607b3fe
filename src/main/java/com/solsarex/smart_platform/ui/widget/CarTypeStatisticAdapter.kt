/*
 * Shows per-vehicle-type statistics as a name, a count such as "12辆" and a colored tag. It offsets
 * every odd-position row by 15dp on the left, so consecutive rows alternate between two indents.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CarTypeStatistic
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class CarTypeStatisticAdapter(data: MutableList<CarTypeStatistic>) : BaseQuickAdapter<CarTypeStatistic, BaseViewHolder>(R.layout.item_car_type_percent, data) {

    override fun convert(holder: BaseViewHolder, item: CarTypeStatistic) {
        holder.getView<TextView>(R.id.tv_name).text = item.carModelName
        holder.getView<TextView>(R.id.tv_count).text = "${item.sum}辆"

        val tvIcon = holder.getView<RoundTextView>(R.id.tv_icon)
        // A null or blank color leaves the tag background as it was; a non-blank string that
        // Color.parseColor cannot read throws IllegalArgumentException.
        if (!item.color.isNullOrBlank()) {
            tvIcon.setRvBackgroundColor(Color.parseColor(item.color))
        }

        val viewContent = holder.getView<View>(R.id.view_content)
        // The cast requires view_content to be the item's root view, held directly by the
        // RecyclerView.
        var layoutParams = viewContent.layoutParams as RecyclerView.LayoutParams
        // Positions 1 and 3 get dip2px(15f) pixels and positions 0 and 2 get 0. Setting a margin
        // in both cases overrides one carried over from a recycled view.
        if (holder.layoutPosition % 2 == 1) {
            layoutParams.leftMargin = DensityUtil.dip2px(context, 15f)
        } else {
            layoutParams.leftMargin = 0
        }
        // Assigning layoutParams again makes the view request a layout, so the new margin takes
        // effect.
        viewContent.layoutParams = layoutParams
    }

}
