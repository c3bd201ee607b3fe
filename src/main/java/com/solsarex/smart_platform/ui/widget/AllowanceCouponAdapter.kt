/*
 * Binds allowance records to item_allowance_v2 rows showing the order number and the amount, which
 * is passed to NumberUtils.toString with 2 and prefixed with ¥.
 */
package com.solsarex.smart_platform.ui.widget

import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceEntity

class AllowanceCouponAdapter(data: MutableList<AllowanceEntity>):
    BaseQuickAdapter<AllowanceEntity, BaseViewHolder>(R.layout.item_allowance_v2, data) {
    override fun convert(holder: BaseViewHolder, item: AllowanceEntity) {
        holder.setText(R.id.tv_allowance,item.orderNo)
        holder.setText(R.id.tv_allowance_amount,"¥${NumberUtils.toString(item.allowanceAmount,2)}")
        // The coupon icon is hidden for type "1" and shown for any other type, null included.
        holder.setGone(R.id.iv_coupon,"1"==item.type)
    }
}
