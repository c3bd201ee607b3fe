/*
 * Month picker grid built on a section adapter: header entities are bound by convertHeader with
 * their title, and other entities by convert as month cells. A cell is highlighted when its
 * dateBean year and month both equal selectMonth. Otherwise it is colored by whether it can be
 * selected.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.DateBean
import com.solsarex.smart_platform.entity.DateSectionEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class MonthSectionAdapter(datas: MutableList<DateSectionEntity>) :
    BaseSectionQuickAdapter<DateSectionEntity, BaseViewHolder>(
        R.layout.header_date_section,
        R.layout.item_day, datas
    ) {
    var selectMonth: DateBean? = null

    override fun convert(holder: BaseViewHolder, item: DateSectionEntity) {
        val tv = holder.getView<RoundTextView>(R.id.tv_title)
        val dateBean = item.dateBean
        tv.visibility = View.VISIBLE
        // Month 3 shows as "3月".
        tv.text = dateBean?.month.toString() + '月'
        if (selectMonth?.year == dateBean?.year) {
            if (selectMonth?.month == dateBean?.month) {
                tv.setRvBackgroundColor(context.resources.getColor(R.color.colorPrimary))
                tv.setTextColor(Color.WHITE)
                // Returning here skips the canSelect coloring, so a selected cell looks the same
                // whether or not it is selectable.
                return
            }
        }
        // Cleared on every non-selected bind so a recycled cell doesn't keep an earlier highlight.
        tv.setRvBackgroundColor(Color.TRANSPARENT)
        if (dateBean!!.canSelect) {
            tv.setTextColor(Color.parseColor("#2F2F2F"))
        } else {
            tv.setTextColor(Color.parseColor("#888888"))
        }

    }

    override fun convertHeader(helper: BaseViewHolder, item: DateSectionEntity) {
        val tv = helper.getView<TextView>(R.id.title)
        tv.text = item.title
    }

}
