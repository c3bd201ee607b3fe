/*
 * Shows home menu entries, each with a name, an icon and a count badge, with load-more support.
 * The icon resource id is looked up by name once and stored back on the entity.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.HomeItemEntity

class HomeItemAdapter(data: MutableList<HomeItemEntity>) :
    BaseQuickAdapter<HomeItemEntity, BaseViewHolder>(R.layout.item_main, data),
    LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: HomeItemEntity) {
        holder.setText(R.id.tv_query_purchaser_reward, item.menuName)
        // A zero iconIndex means no id yet. getIdentifier also returns 0 when no mipmap has that
        // name, so a failed lookup is retried on every bind.
        if (item.iconIndex == 0) {
            // 直接通过图片名称查找图片对应的资源id
            item.iconIndex= context.resources.getIdentifier(item.icon, "mipmap", context.packageName)
        }
        holder.setImageResource(R.id.iv_query_purchaser_reward,item.iconIndex)
        // The badge is hidden for zero or negative counts. Counts above 99 are capped, so 150
        // shows "99+" and 42 shows "42".
        holder.setGone(R.id.tv_toll_count, item.num <= 0)
        holder.setText(R.id.tv_toll_count, if (item.num <= 99) item.num.toString() else "99+")
    }
}
