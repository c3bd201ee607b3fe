/*
 * Binds one shop allowance row and builds a nested list of its allowances inside it. Each bind
 * creates a fresh AllowanceCouponAdapter for item.allowanceList, attaches it with a vertical
 * linear layout manager, and registers the delete icon as a clickable child. A delete click in the
 * nested list is forwarded to subChildChickListener with both the outer row position and the inner
 * item position, so the owner can locate the exact allowance.
 */
package com.solsarex.smart_platform.ui.widget

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ShopAllowanceEntity

/**
 * 商户津贴
 */
class ShopAllowanceAdapter(data: MutableList<ShopAllowanceEntity>) : BaseQuickAdapter<ShopAllowanceEntity, BaseViewHolder>(R.layout.item_shop_allowance, data) {
    override fun convert(holder: BaseViewHolder, item: ShopAllowanceEntity) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_phone, "手机号码：" + item.phone)
        holder.setText(R.id.tv_title, "来自：" + item.origin)
        holder.setText(R.id.tv_market, "经营场所：" + item.businessSite)
        val recyclerView = holder.getView<RecyclerView>(R.id.rv)
        val adapter: AllowanceCouponAdapter = AllowanceCouponAdapter(item.allowanceList)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.setAdapter(adapter)
        adapter.addChildClickViewIds(R.id.iv_del)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // holder.layoutPosition is read when the click happens rather than at bind time,
                // so it reflects the row's current place; with no listener set the click is
                // ignored.
                subChildChickListener?.childClick(holder.layoutPosition, position)
            }
        })
    }

    /**
     * Receives the outer row position first, then the position inside that row's allowance list.
     */
    interface SubChildChickListener {
        fun childClick(position: Int, childPosition: Int)
    }

    var subChildChickListener: SubChildChickListener? = null
}
