/*
 * Binds a sectioned calendar list: header entries show their title through convertHeader, and day
 * entries show the day number in a rounded text view. A day equal to selectDay gets a primary
 * background with white text. Other days get a transparent background, with dark text if canSelect
 * is true and grey text otherwise.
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

class DateSectionAdapter(datas: MutableList<DateSectionEntity>) : BaseSectionQuickAdapter<DateSectionEntity, BaseViewHolder>(R.layout.header_date_section,R.layout.item_day, datas) {
    /**
     * Compared with == against each bound day, so DateBean equality decides the match; null
     * matches no day, and the highlight moves only when the rows are rebound.
     */
    var selectDay: DateBean? = null

    override fun convert(holder: BaseViewHolder, item: DateSectionEntity) {
        val tvDate = holder.getView<RoundTextView>(R.id.tv_name)
        val date = item.dateBean
        // Days with year 0 are hidden
        if (date == null || date.year != 0) {
            tvDate.visibility = View.VISIBLE
            // The day number is shown as plain text, so day 7 shows as 7.
            tvDate.text = date?.day?.toString()
            if (date!! == selectDay) {
                tvDate.setRvBackgroundColor(context.resources.getColor(R.color.colorPrimary))
                tvDate.setTextColor(Color.WHITE)
            } else {
                tvDate.setRvBackgroundColor(Color.TRANSPARENT)
                if (date?.canSelect as Boolean) {
                    tvDate.setTextColor(Color.parseColor("#2f2f2f"))
                } else {
                    tvDate.setTextColor(Color.parseColor("#888888"))
                }
            }
        } else {
            // GONE rather than INVISIBLE, so the hidden day's text view takes no space in its
            // cell.
            tvDate.visibility = View.GONE
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: DateSectionEntity) {
        helper.getView<TextView>(R.id.tv_title).text = item.title
    }
}
