/*
 * Binds property entries to item_sele rows as "regionName-code" and marks the rows found in
 * selList with the check icon and #0062ff text. convert reads selList and isAll on every bind, so
 * a change to either shows only after the rows are bound again.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ProDetail

class AssociatedPropertyAdapter(data: MutableList<ProDetail>) : BaseQuickAdapter<ProDetail, BaseViewHolder>(R.layout.item_sele, data), LoadMoreModule {

    var selList = ArrayList<ProDetail>()

    // 是否全部设置
    var isAll = false

    override fun convert(holder: BaseViewHolder, item: ProDetail) {
        holder.setText(R.id.tv_content, item.regionName + "-" + item.code) //区域名称-编号
        // While isAll is true no row is marked, even if selList holds it. Membership uses
        // contains, so matching follows ProDetail's equals.
        if (!isAll && selList.contains(item)) {
            holder.setGone(R.id.iv_sele, false)
            holder.setTextColor(R.id.tv_content, Color.parseColor("#0062ff")) //选中
        } else {
            holder.setGone(R.id.iv_sele, true)
            holder.setTextColor(R.id.tv_content, Color.parseColor("#2f2f2f")) //未选择
        }
    }
}
