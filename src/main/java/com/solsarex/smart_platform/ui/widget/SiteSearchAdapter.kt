/*
 * Shows search results as a plain list of warehouse site names with no selection state.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.Warehouse

/**
 * Nothing is set here besides the name text, so the row's other views keep whatever state the
 * shared layout gives them.
 */
class SiteSearchAdapter(data: MutableList<Warehouse.Site>) : BaseQuickAdapter<Warehouse.Site, BaseViewHolder>(R.layout.item_car_type, data) {

    override fun convert(holder: BaseViewHolder, item: Warehouse.Site) {
        holder.getView<TextView>(R.id.tv_name).setText(item.siteName)
    }

}
