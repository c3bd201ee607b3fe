/*
 * Binds product rows that show the code and the construction area in square meters. Checked items
 * get a highlight and an overlay mask, and rows whose lease status is "2" show a state label. Each
 * bind also sets position-based margins on the row's root layout.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.UiUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ProDetail
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout

class PropertyAdapter(data: MutableList<ProDetail>): BaseQuickAdapter<ProDetail, BaseViewHolder>(R.layout.item_product, data) {

    override fun convert(helper: BaseViewHolder, item: ProDetail) {
        helper.setText(R.id.tv_name, item.code)
        helper.setText(R.id.tv_cate, item.constructionArea + "㎡")

        var view = helper.getView<RoundRelativeLayout>(R.id.view_content)
        var rootView = helper.getView<RoundRelativeLayout>(R.id.view_content)
        var mask = helper.getView<View>(R.id.f_mask)

        // isCheck decides both the two colors of the rounded content view and the mask: f_mask is
        // shown only for checked items and hidden for all others.
        if(item.isCheck) {
            view.setRvBackgroundColor(Color.parseColor("#f6f8ff"), Color.parseColor("#0062ff"))
            helper.setGone(R.id.f_mask, false)
        } else {
            view.setRvBackgroundColor(Color.parseColor("#f5f5f5"), Color.parseColor("#f5f5f5"))
            helper.setGone(R.id.f_mask, true)
        }

        if("2" == item.leaseStatus) {
            helper.setGone(R.id.tv_state, false)
        } else {
            helper.setGone(R.id.tv_state, true)
        }

        // Margins depend only on layoutPosition and are rewritten on every bind, so a recycled row
        // never keeps another row's spacing.
        var layoutParams = rootView.layoutParams as RecyclerView.LayoutParams

        var padding = UiUtils.dp2px(context, 15f)
        layoutParams.leftMargin = padding

        // Odd positions also get a right margin: position 0 gets left 15dp and right 0, while
        // position 3 gets left, right and top 15dp.
        if(helper.layoutPosition % 2 == 1) {
            layoutParams.rightMargin = padding
        } else {
            layoutParams.rightMargin = 0
        }

        // Positions 0 and 1 get no top margin, and every later position gets 15dp.
        if(helper.layoutPosition > 1) {
            layoutParams.topMargin = padding
        } else {
            layoutParams.topMargin = 0
        }
    }
}
