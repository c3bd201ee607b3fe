/*
 * Single-choice list of pack types with load-more support: the row whose id equals mSelectId gets
 * the highlight color and a visible check icon. Other rows get the default color with the icon
 * gone.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.PackType

class PackTypeAdapter(data: MutableList<PackType>) : BaseQuickAdapter<PackType, BaseViewHolder>(
    R.layout.item_unit, data
), LoadMoreModule {
    /**
     * Plain field; setting it changes no row until that row is bound again.
     */
    var mSelectId: String? = null

    override fun convert(holder: BaseViewHolder, item: PackType) {
        var tvName = holder.getView<TextView>(R.id.tv_title)
        var imgSel = holder.getView<ImageView>(R.id.iv_icon)
        tvName!!.text = item.name
        if (mSelectId == item!!.id) {
            tvName!!.setTextColor(Color.parseColor("#0062FF"))
            imgSel!!.visibility = View.VISIBLE
        } else {
            tvName!!.setTextColor(Color.parseColor("#2f2f2f"))
            imgSel!!.visibility = View.GONE
        }
    }
}
