/*
 * Lists quantity units with paging and highlights the row whose id equals the one stored by
 * setMSelectId.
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
import com.solsarex.smart_platform.entity.Unit

/**
 * Quantity units; the unit whose id was chosen before is marked.
 */
class UnitAdapter(data: MutableList<Unit>) : BaseQuickAdapter<Unit, BaseViewHolder>(R.layout.item_unit, data),
    LoadMoreModule {
    /**
     * Compared by value with each item id; a null here also matches units whose id is null.
     */
    private var mSelectId: String? = null

    /**
     * No refresh happens here, so rows already on screen change only after the caller notifies the
     * adapter.
     */
    fun setMSelectId(id: String?) {
        mSelectId = id
    }

    /**
     * Both branches set colour and visibility, since recycled rows keep the last state.
     */
    override fun convert(holder: BaseViewHolder, item: Unit) {
        val tvName = holder.getView<TextView>(R.id.tv_title)
        val imgSel = holder.getView<ImageView>(R.id.iv_icon)
        tvName.text = item.name
        if (mSelectId == item.id) {
            tvName.setTextColor(Color.parseColor("#0062FF"))
            imgSel.visibility = View.VISIBLE
        } else {
            tvName.setTextColor(Color.parseColor("#2f2f2f"))
            imgSel.visibility = View.GONE
        }
    }
}
