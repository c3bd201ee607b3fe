/*
 * Lists repair subjects by name and shows the selection image only on the row whose id equals
 * selectId, so at most one matching id is marked.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RepairSubject

class RepairSubjectAdapter(data: MutableList<RepairSubject>) : BaseQuickAdapter<RepairSubject, BaseViewHolder>(R.layout.item_car_type, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RepairSubject) {
        holder.getView<TextView>(R.id.tv_name).setText(item.name)
        holder.setVisible(R.id.image_select, item.id == selectId)
    }

    /**
     * Selection is matched by id rather than by position, so it still marks the same subject after
     * the list is reordered; rows update only when rebound.
     */
    var selectId: String? = null
}
