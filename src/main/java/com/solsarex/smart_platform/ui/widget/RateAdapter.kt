/*
 * Shows rate options by percentageName. The row whose position equals selIndex gets a blue
 * background and white text, and every other row gets a grey background with the color_1f text
 * color.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RateEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class RateAdapter(data: MutableList<RateEntity>): BaseQuickAdapter<RateEntity, BaseViewHolder>(R.layout.item_rate, data) {

    /**
     * Position of the selected row. The value -1 matches no bound position, so nothing is
     * highlighted. Changing it does not redraw any row, so callers must notify the adapter
     * afterwards.
     */
    var selIndex = -1

    override fun convert(helper: BaseViewHolder, item: RateEntity) {
        helper.setText(R.id.tv_rate, item.percentageName)

        var view = helper.getView<RoundTextView>(R.id.tv_rate)

        if(helper.layoutPosition == selIndex) {
            view.setTextColor(Color.WHITE)
            view.setRvBackgroundColor(Color.parseColor("#0062ff"))
        } else {
            view.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
            view.setTextColor(context.resources.getColor(R.color.color_1f))
        }
    }
}
