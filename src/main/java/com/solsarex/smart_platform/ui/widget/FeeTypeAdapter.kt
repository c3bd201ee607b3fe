/*
 * Shows fee types as a list of names and marks the one whose id equals selectId with a selected
 * icon; LoadMoreModule adds the library's paging support.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeType

class FeeTypeAdapter(data: MutableList<FeeType>) :
    BaseQuickAdapter<FeeType,BaseViewHolder>(R.layout.item_fee_type, data),
    LoadMoreModule
{

    // Read in convert on each bind, so after changing it the rows must be re-bound before the
    // selection mark moves.
    var selectId : String? = null


    override fun convert(holder: BaseViewHolder, item: FeeType) {
        holder.getView<TextView>(R.id.tv_name).text = item.name
        holder.setVisible(R.id.img_selected, item.id == selectId)
    }
}
