/*
 * Shows a popup listing fee totals over VehicleDetailActivity and updates the fee label and arrow
 * to an open state. host.mShowFeeFlag blocks repeated taps while the popup is up. The popup is
 * stored in host.mFeePop. Taps on view_mark go to FeeDetailMarkClickListener with the popup, and
 * dismissal goes to FeeDetailDismissListener, which receives this listener. Rows come from
 * host.mDetail's calculateCostVo.totalCast.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.UiUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.ui.widget.FeeTotalAdapter

/**
 * 费用详情点击监听
 */
class FeeDetailClickListener(val host: VehicleDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The flag is set to true below, and nothing in this file sets it back to false.
        if (host.mShowFeeFlag) {
            //避免重复显示
            return
        }
        val dialogView = host.layoutInflater.inflate(R.layout.dialog_fee_detail, null)
        val screenHeight = UiUtils.getScreenHeight(host)
        val checkHeight = host.findViewById<LinearLayout>(R.id.view_bottom_checked).height
        val statusBarHeight = UiUtils.getStatusBarHeight(host)
        // The height leaves out the bottom checked bar and the status bar. For example, with a
        // 2000 px screen, a 160 px bar and an 80 px status bar, the popup is 1760 px tall.
        val pop = PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - checkHeight - statusBarHeight)
        host.mFeePop = pop
        pop.isTouchable = true
        pop.isOutsideTouchable = true
        // With NO_GRAVITY and offsets of 0, 0, the popup is placed at the window origin; the bar
        // view only supplies the window token.
        pop.showAtLocation(host.findViewById<LinearLayout>(R.id.view_bottom_checked), Gravity.NO_GRAVITY, 0, 0)
        //修改标记, label 颜色, 图片
        host.mShowFeeFlag = true
        host.findViewById<TextView>(R.id.tv_fee_label).setTextColor(Color.parseColor("#0062FF"))
        host.findViewById<ImageView>(R.id.img_fee_arrow).setImageResource(R.mipmap.icon_arrow_up)

        dialogView.findViewById<View>(R.id.view_mark).setOnClickListener(FeeDetailMarkClickListener(pop))
        pop.setOnDismissListener(FeeDetailDismissListener(this))

        //列表内容
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = FeeTotalAdapter(ArrayList<FeeItem>().apply {
            // If mDetail, calculateCostVo or totalCast is null, the list is empty, so the popup
            // still opens with no rows. Copying into a new list keeps the adapter off the detail's
            // own list.
            this.addAll(host.mDetail?.calculateCostVo?.totalCast ?: emptyList())
        })
        recyclerView.layoutManager = LinearLayoutManager(host)
        recyclerView.adapter = adapter
    }

}
