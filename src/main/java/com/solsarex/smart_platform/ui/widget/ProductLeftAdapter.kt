/*
 * Shows category names in a side list and highlights the one row whose position matches
 * mSelectIndex.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ProductCategory

class ProductLeftAdapter(data: MutableList<ProductCategory>) :
    BaseQuickAdapter<ProductCategory, BaseViewHolder>(
        R.layout.item_stall_left,
        data
    ) {
    /**
     * Layout position of the highlighted row, which is the first row by default. Convert applies
     * it only as rows are bound, so callers must refresh rows after changing it.
     */
    var mSelectIndex = 0

    override fun convert(holder: BaseViewHolder, item: ProductCategory) {
        val viewContent = holder.getView<LinearLayout>(R.id.view_content)
        val name = holder.getView<TextView>(R.id.tv_name)
        name.text = item.name

        // Every other row is reset to a transparent background and the default text color, so a
        // recycled view drops an old highlight.
        if (holder.layoutPosition == mSelectIndex) {
            viewContent.setBackgroundColor(-0x1)
            name.setTextColor(Color.parseColor("#0062FF"))
        } else {
            viewContent.setBackgroundColor(Color.TRANSPARENT)
            name.setTextColor(Color.parseColor("#2f2f2f"))
        }
    }
}
