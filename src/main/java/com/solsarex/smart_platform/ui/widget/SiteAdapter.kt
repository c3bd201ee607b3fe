/*
 * Shows warehouse sites as selectable cards. It supports either a single selection through
 * mSelectId or several through listSelected. Any site matching either one gets the selected
 * background, a border and the check image. Card margins depend on row position.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.UiUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.Warehouse
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout

class SiteAdapter(data: MutableList<Warehouse.Site>) : BaseQuickAdapter<Warehouse.Site, BaseViewHolder>(R.layout.item_product, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: Warehouse.Site) {
        helper.setText(R.id.tv_name, item.siteName)
        helper.getView<TextView>(R.id.tv_cate).setVisibility(View.GONE)
        val rl: RoundRelativeLayout = helper.getView(R.id.view_content)
        val view: View = helper.getView(R.id.image_select)
        // The cast requires view_content to be the item's root view inside the RecyclerView; any
        // other parent's params would throw ClassCastException.
        val params: RecyclerView.LayoutParams = rl.layoutParams as RecyclerView.LayoutParams
        val i: Int = UiUtils.dp2px(context, 15f)
        params.leftMargin = i
        // Every card gets a 15dp left margin, but only odd positions get a 15dp right margin.
        // Position 0 gets left 15 and right 0, while position 1 gets 15 on both sides.
        if ((helper.getLayoutPosition() % 2) == 1) {
            params.rightMargin = i
        } else {
            params.rightMargin = 0
        }
        // `or` evaluates both sides, and contains relies on Warehouse.Site equality, so a site
        // counts as selected if either check succeeds.
        if ((mSelectId == item.siteId) or listSelected.contains(item)) {
            rl.setRvBackgroundColor(Color.parseColor("#f3f8ff"), Color.parseColor("#0062ff"))
            view.setVisibility(View.VISIBLE)
        } else {
            // A stroke color of 0 is passed for unselected cards, clearing the border used by
            // selected ones.
            rl.setRvBackgroundColor(Color.parseColor("#f5f5f5"), 0)
            view.setVisibility(View.GONE)
        }
    }

    /**
     * Single-selection key, compared with siteId; null leaves selection to listSelected alone.
     */
    var mSelectId: String? = null
    /**
     * Multi-selection set; the caller adds or removes sites and then refreshes the rows.
     */
    var listSelected: ArrayList<Warehouse.Site> = ArrayList<Warehouse.Site>()
}
