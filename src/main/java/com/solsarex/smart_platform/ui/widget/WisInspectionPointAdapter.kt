/*
 * Lists inspection points by pointName in the item_car_type layout. It shows the iv_sel marker
 * only on the row whose id equals itemId, and LoadMoreModule adds paging.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.WisInspectionPointEntity

class WisInspectionPointAdapter(data: MutableList<WisInspectionPointEntity>):
BaseQuickAdapter<WisInspectionPointEntity, BaseViewHolder>(R.layout.item_car_type, data),
    LoadMoreModule {
    /**
     * Callers set this to the chosen point's id and then refresh the adapter, because setting it
     * does not redraw any rows.
     */
    var itemId: String? = null
    override fun convert(helper: BaseViewHolder, item: WisInspectionPointEntity) {
        helper.setText(R.id.tv_name, item.pointName)
        helper.setVisible(R.id.iv_sel, item.id == itemId)
    }
}
