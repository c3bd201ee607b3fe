/*
 * Styles each action button from its colors code. Codes 1, 2 and 3 give #0062ff, #2c9dff and
 * #ff9443 for both background colors, with white text. Code 4 gives white for both, #363636 text,
 * a zero left margin and a visible divider. Any other value gives white plus #707070 as the second
 * color, with #1f1f1f text.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.BtnActinEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class BtnAdapter(data: MutableList<BtnActinEntity>) : BaseQuickAdapter<BtnActinEntity, BaseViewHolder>(R.layout.item_btn, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: BtnActinEntity) {
        holder.setText(R.id.rtv_btn, item.title)
        val rtv_btn = holder.getView<RoundTextView>(R.id.rtv_btn)
        // The divider is hidden first so that only code 4 shows it again; a row recycled from a
        // code 4 item loses it on the next bind.
        holder.setGone(R.id.v_view, true) //分割线
        if (item.colors == 1) {
            rtv_btn.setRvBackgroundColor(Color.parseColor("#0062ff"), Color.parseColor("#0062ff"))
            // -0x1 is the Int with all bits set, which as an ARGB color is opaque white.
            rtv_btn.setTextColor(-0x1)
        } else if (item.colors == 2) {
            rtv_btn.setRvBackgroundColor(Color.parseColor("#2c9dff"), Color.parseColor("#2c9dff"))
            rtv_btn.setTextColor(-0x1)
        } else if (item.colors == 3) {
            rtv_btn.setRvBackgroundColor(Color.parseColor("#ff9443"), Color.parseColor("#ff9443"))
            rtv_btn.setTextColor(-0x1)
        } else if (item.colors == 4) {
            rtv_btn.setRvBackgroundColor(-0x1, -0x1)
            rtv_btn.setTextColor(Color.parseColor("#363636"))
            // The cast requires rtv_btn to sit inside a LinearLayout, otherwise it throws
            // ClassCastException.
            val params = rtv_btn.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = 0
            holder.setGone(R.id.v_view, false)
        } else {
            rtv_btn.setRvBackgroundColor(-0x1, Color.parseColor("#707070"))
            rtv_btn.setTextColor(Color.parseColor("#1f1f1f"))
        }
    }
}
