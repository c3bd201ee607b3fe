/*
 * Declares an adapter for refund batches on the item_refund_detail layout whose bind step sets no
 * views, so rows show the layout exactly as inflated.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RefundBatchData

class RefundDetailAdapter(data: MutableList<RefundBatchData>): BaseQuickAdapter<RefundBatchData, BaseViewHolder>(R.layout.item_refund_detail) {
    override fun convert(helper: BaseViewHolder, item: RefundBatchData) {
    }
}
