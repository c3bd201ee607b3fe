/*
 * Renders warehouses as a selectable menu. The row at mSelectIndex gets a white background and
 * accent text, and rows whose houseId is in listP show the v_point dot.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.Warehouse

class LeftSiteAdapter(data: MutableList<Warehouse>) :
        BaseQuickAdapter<Warehouse, BaseViewHolder>(R.layout.item_stall_left, data) {
    /**
     * Compared with the holder's layoutPosition, so it is a row position, not an index into listP.
     * The default of 0 highlights the first row. Moving the highlight needs both the old row and
     * the new row to be rebound.
     */
    var mSelectIndex = 0

    /**
     * Holds the house ids that should carry the dot. Each bound row runs a contains scan over it,
     * and a row whose id is absent has the dot set gone.
     */
    var listP: ArrayList<String> = ArrayList()

    override fun convert(holder: BaseViewHolder, item: Warehouse) {
        val view_content = holder.getView<LinearLayout>(R.id.view_content)
        val tv_title = holder.getView<TextView>(R.id.tv_title)
        tv_title.text = item.houseName

        if (holder.layoutPosition == mSelectIndex) {
            view_content.setBackgroundColor(Color.WHITE)
            tv_title.setTextColor(Color.parseColor("#0062FF"))
        } else {
            view_content.setBackgroundColor(Color.TRANSPARENT)
            tv_title.setTextColor(Color.parseColor("#2f2f2f"))
        }

        if (listP.contains(item.houseId)) {
            holder.setGone(R.id.v_point, false)
        } else {
            holder.setGone(R.id.v_point, true)
        }
    }
}
