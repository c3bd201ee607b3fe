/*
 * Binds Stall items into item_car_type rows, putting each stall's code into tv_content and nothing
 * else.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Stall

/**
 * Description：摊位
 */
class StallSearchAdapter(data: MutableList<Stall>) : BaseQuickAdapter<Stall, BaseViewHolder>(R.layout.item_car_type, data) {

    override fun convert(holder: BaseViewHolder, item: Stall) {
        val tvCarNum = holder.getView<TextView>(R.id.tv_content)
        tvCarNum.text = item.code
    }

}
