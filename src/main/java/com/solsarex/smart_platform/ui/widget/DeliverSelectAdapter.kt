/*
 * Binds users by nickname. The chosen state lives on each item's select flag rather than in the
 * adapter: selected users get primary-colored text and the detail_select02 image, and others get
 * color_2f and detail_select01. To change a choice, flip item.select and rebind that row.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo

class DeliverSelectAdapter(data: MutableList<UserInfo>) : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_deliver, data) {

    override fun convert(holder: BaseViewHolder, item: UserInfo) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val selectFlag = holder.getView<ImageView>(R.id.img_select_flag)
        tvName.text = item.nickName
        if (item.select) {
            tvName.setTextColor(context.resources.getColor(R.color.colorPrimary))
            selectFlag.setImageResource(R.mipmap.detail_select02)
        } else {
            tvName.setTextColor(context.resources.getColor(R.color.color_2f))
            selectFlag.setImageResource(R.mipmap.detail_select01)
        }
    }

}
