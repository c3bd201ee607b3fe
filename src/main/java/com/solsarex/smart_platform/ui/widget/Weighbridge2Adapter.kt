/*
 * Lists BridgeEntity items by bwName with a check icon that marks the one bridge whose id equals
 * selId. Because selId is a plain property, changing it redraws nothing until the caller notifies
 * the adapter.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.BridgeEntity

class Weighbridge2Adapter(data: MutableList<BridgeEntity>): BaseQuickAdapter<BridgeEntity, BaseViewHolder>(R.layout.item_weigh_bridge_2, data),
    LoadMoreModule {
    /**
     * This holds a single selection, compared by equality with each item's id during binding.
     */
    var selId = ""
    override fun convert(helper: BaseViewHolder, item: BridgeEntity) {
        helper.setText(R.id.tv_name, item.bwName)
        // Both branches set an icon, so a recycled row never keeps a check mark that belongs to
        // another bridge.
        if(selId == item.id){
            helper.setImageResource(R.id.iv_is_check, R.mipmap.login_icon_select02)
        }else{
            helper.setImageResource(R.id.iv_is_check, R.mipmap.login_icon_select01)
        }
    }
}
