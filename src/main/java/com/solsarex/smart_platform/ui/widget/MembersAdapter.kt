/*
 * Single-choice member list with load-more support: each row shows the nick name, and only the row
 * whose id equals the adapter's id field shows the check icon and the highlight title color.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo

class MembersAdapter(data: MutableList<UserInfo>) : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_sele, data), LoadMoreModule {
    var id: String? = null

    override fun convert(holder: BaseViewHolder, item: UserInfo) {
        holder.setText(R.id.tv_title, item.nick_name)
        holder.setGone(R.id.iv_sel, !item.id.equals(id))
        holder.setTextColor(R.id.tv_title,
            Color.parseColor(if (item.id.equals(id)) "#0062ff" else "#2f2f2f"))
    }
}
