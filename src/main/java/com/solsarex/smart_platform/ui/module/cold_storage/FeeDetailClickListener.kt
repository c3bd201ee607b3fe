/*
 * Opens a popup listing the activity's charge details, sized to the screen height minus the bottom
 * operator bar and the status bar. The activity's mShowFeeFlag blocks a second popup from opening,
 * and the popup itself is stored in mFeePop. While it is open, the fee label is highlighted and
 * shows an up arrow. Dismissing it, by tapping the mask view or outside, restores the label and
 * arrow and clears the flag 200 ms later.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.graphics.Color
import android.os.Handler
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
import com.solsarex.smart_platform.ui.widget.ColdStorageFeeTotalAdapter

internal class FeeDetailClickListener(private val activity: RegistActivity) : View.OnClickListener {


    override fun onClick(v: View) {
        // A tap while the popup is shown, or within 200 ms after it closes, does nothing.
        if (activity.mShowFeeFlag) {
            return
        }
        //显示费用明细
        val layout = activity.getLayoutInflater().inflate(R.layout.dialog_fee_detail, null)
        val screenHeight = UiUtils.getScreenHeight(activity)
        val commitViewHeight = activity.findViewById<LinearLayout>(R.id.ll_operator).getHeight()
        val statusBarHeight = UiUtils.getStatusBarHeight(activity)
        val pop: PopupWindow = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight - commitViewHeight - statusBarHeight)
        activity.mFeePop = pop
        pop.setTouchable(true)
        pop.setOutsideTouchable(true)
        // Gravity 0 at offset 0,0 places the popup at the top-left of the window that holds the
        // operator bar.
        pop.showAtLocation(activity.findViewById<LinearLayout>(R.id.ll_operator), 0, 0, 0)
        activity.mShowFeeFlag = true

        activity.findViewById<TextView>(R.id.tv_fee_label).setTextColor(Color.parseColor("#0062FF"))
        activity.findViewById<ImageView>(R.id.img_fee_arrow).setImageResource(R.mipmap.icon_arrow_up)

        layout.findViewById<View>(R.id.view_mark).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop.dismiss()
            }
        })

        pop.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                activity.findViewById<TextView>(R.id.tv_fee_label).setTextColor(Color.parseColor("#888888"))
                activity.findViewById<ImageView>(R.id.img_fee_arrow).setImageResource(R.mipmap.icon_arrow_down)
                // The delayed reset stops a tap on the fee bar that dismisses the popup as an
                // outside touch from reopening it straight away.
                Handler().postDelayed({ activity.mShowFeeFlag = false }, 200)
            }
        })

        val recyclerView = layout.findViewById<RecyclerView>(R.id.rcy)
        // The adapter reads mChargeDetail as it is at open time, so the list reflects charges
        // computed before the tap.
        val adapter = ColdStorageFeeTotalAdapter(activity.mChargeDetail)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        recyclerView.setAdapter(adapter)
    }
}
