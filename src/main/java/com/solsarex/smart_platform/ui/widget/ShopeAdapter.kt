/*
 * Lists shops for selection; the row whose seller_id equals id shows its right-side marker and a
 * highlighted name color, and all other rows hide the marker and use the default color.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.SellerAndOperEntity

/**
 * 商户选择
 */
class ShopeAdapter(data: MutableList<SellerAndOperEntity>) : BaseQuickAdapter<SellerAndOperEntity, BaseViewHolder>(R.layout.item_sele, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: SellerAndOperEntity) {
        helper.setText(R.id.tv_name, item.shop_name)
        // setGone hides the marker for every shop whose seller_id differs from the selected id.
        helper.setGone(R.id.right_view, item.seller_id != id)
        helper.setTextColor(R.id.tv_name, Color.parseColor(if (item.seller_id == id) "#0062ff" else "#2f2f2f"))
        helper.setText(R.id.tv_detail, item.prop_codes)
    }

    /**
     * Holds the selected seller id; changes appear only after rows are rebound.
     */
    var id: String? = null
}
