/*
 * Shows each BridgeEntity's bwName in an item_weighbridge row. It keeps no selection state, and
 * LoadMoreModule adds paging at the end of the list.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.BridgeEntity

class WeighbridgeAdapter(data: MutableList<BridgeEntity>): BaseQuickAdapter<BridgeEntity, BaseViewHolder>(R.layout.item_weighbridge, data),
    LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: BridgeEntity) {
        helper.setText(R.id.tv_name, item.bwName)
    }
}
