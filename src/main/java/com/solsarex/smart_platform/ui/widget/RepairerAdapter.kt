/*
 * Lists repairers by nick name and marks one row as selected by comparing its current layout
 * position with selectIndex.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo

class RepairerAdapter(data: MutableList<UserInfo>) : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_car_type, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: UserInfo) {
        holder.setText(R.id.tv_name, item.nick_name)
        holder.setVisible(R.id.image_select, selectIndex == holder.getLayoutPosition())
    }

    /**
     * -1 matches no position, so no row is marked. Because the selection is positional, inserting
     * or removing rows shifts which person appears selected.
     */
    var selectIndex: Int = -1
}
