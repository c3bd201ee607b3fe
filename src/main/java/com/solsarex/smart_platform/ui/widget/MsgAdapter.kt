/*
 * Lists messages with load-more support, marking unread ones with a dot and showing an
 * end-of-unread marker on the first read message that follows an unread one.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.MsgEntity

class MsgAdapter(data: MutableList<MsgEntity>) :
    BaseQuickAdapter<MsgEntity, BaseViewHolder>(R.layout.msg_item, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MsgEntity) {
        holder.setText(R.id.tv_time, item.updateTime)
        holder.setText(R.id.tv_project_code, item.title)
        holder.setText(R.id.tv_body, item.content)
        // Hidden first on every bind so a recycled row only shows it when the check below turns it
        // on.
        holder.setGone(R.id.tv_end_unread, true)
        if ("1" == item.state) {
            holder.setGone(R.id.v_unread, true)
            // Show the divider on the first read message after an unread one
            if (holder.layoutPosition > 0) {
                if ("0" == data.get(holder.layoutPosition - 1).state) {
                    holder.setGone(R.id.tv_end_unread, false)
                }
            }
        } else {
            holder.setGone(R.id.v_unread, false)
        }
        // setVisible keeps the hidden view's space; rows of type "102" never show it.
        holder.setVisible(R.id.tv_look, item.type != "102")

    }
}
