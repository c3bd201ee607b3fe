/*
 * Binds meter entries for a paged list: each row shows the name and a type tag whose text and
 * colors depend on item.type. LoadMoreModule adds the library's load-more support to the adapter.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Electricity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class ElectricityAdapter(data: MutableList<Electricity>) : BaseQuickAdapter<Electricity, BaseViewHolder>(R.layout.item_electricity, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Electricity) {
        holder.setText(R.id.tv_name, item.name)
        val tvType = holder.getView<RoundTextView>(R.id.tv_type)
        // type is compared as a string. "1" gives the water meter label and "2" the smart water
        // meter label, both blue; "3" gives the electricity meter label in orange. Any other value
        // sets nothing on the tag, so it keeps whatever the view last held.
        if (item.type == "1") {
            tvType.text = "水表"
            tvType.setRvBackgroundColor(Color.parseColor("#f3f8ff"))
            tvType.setTextColor(Color.parseColor("#0062ff"))
        } else if (item.type == "2") {
            tvType.text = "智能水表"
            tvType.setRvBackgroundColor(Color.parseColor("#f3f8ff"))
            tvType.setTextColor(Color.parseColor("#0062ff"))
        } else if (item.type == "3") {
            tvType.text = "电表"
            tvType.setRvBackgroundColor(Color.parseColor("#fff6e5"))
            tvType.setTextColor(Color.parseColor("#e96838"))
        }
    }
}
