/*
 * Shows EnterRegistActivity's fee breakdown in a popup when its fee bar is tapped. The click reads
 * the owner's batch list and collects each batch's vehicle fees and other fees once. It then sums
 * them into one row per toll type for FeeTotalAdapter. It shares state with the owner:
 * mShowFeeFlag blocks a second popup while one is up, and mFeePop holds the current popup. While
 * it shows, the fee label turns blue and the arrow points up; both revert on dismiss.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.UiUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.ui.widget.FeeTotalAdapter

internal class ViewCheckClickListener(
    private val owner: EnterRegistActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Set while a popup shows and until 200 ms after it closes, so a tap cannot stack a second
        // one.
        if (owner.mShowFeeFlag) {
            return
        }
        val dialogView = owner.layoutInflater.inflate(R.layout.dialog_fee_detail, null)
        val screenHeight = UiUtils.getScreenHeight(owner)
        val viewHeight = owner.findViewById<LinearLayout>(R.id.view_check).height
        val statusBarHeight = UiUtils.getStatusBarHeight(owner)
        // The popup fills the screen less the status bar and the fee bar, e.g. 1920 - 120 - 60 =
        // 1740 px for a 120 px bar and a 60 px status bar.
        val pop = PopupWindow(
            dialogView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            screenHeight - viewHeight - statusBarHeight
        )
        owner.mFeePop = pop
        pop.isTouchable = true
        pop.isOutsideTouchable = true
        pop.showAtLocation(owner.findViewById<LinearLayout>(R.id.view_check), Gravity.NO_GRAVITY, 0, 0)
        owner.mShowFeeFlag = true
        owner.findViewById<TextView>(R.id.tv_fee_label).setTextColor(Color.parseColor("#0062FF"))
        owner.findViewById<ImageView>(R.id.img_fee_arrow).setImageResource(R.mipmap.icon_arrow_up)
        dialogView.findViewById<View>(R.id.view_mark).setOnClickListener { pop.dismiss() }
        pop.setOnDismissListener {
            owner.findViewById<TextView>(R.id.tv_fee_label).setTextColor(Color.parseColor("#888888"))
            owner.findViewById<ImageView>(R.id.img_fee_arrow).setImageResource(R.mipmap.icon_arrow_down)
            // The delay keeps the flag set while the outside tap that dismissed the popup can
            // still reach the fee bar, so that tap does not reopen it.
            Handler().postDelayed({ owner.mShowFeeFlag = false }, 200)
        }

        val rvList = dialogView.findViewById<RecyclerView>(R.id.rv_fee)
        // 全部费用列表（车辆费用与其它费用）
        val feeList = arrayListOf<FeeItem>()
        // A null batch list leaves the popup empty. A fee found in two batches, as judged by
        // FeeItem's equals, is counted once.
        owner.mBatchList?.let {
            it.forEach { batch ->
                // 车辆费用
                batch.entryTollDtos?.forEach { vehicle ->
                    if (!feeList.contains(vehicle)) feeList.add(vehicle)
                }
                // 其它费用
                batch.otherTolls?.forEach { other ->
                    if (!feeList.contains(other)) feeList.add(other)
                }
            }
        }
        // Totals are new FeeItem objects, so summing never changes the batches' own items; two
        // fees of type A with amounts 10 and 5 give one row of A with 15.
        val totalList = arrayListOf<FeeItem>()
        // 按费用类型汇总
        feeList.forEach { item ->
            var flag = true
            totalList.forEach {
                if (it.tollTypeId == item.tollTypeId) {
                    it.amount = NumberUtils.add(it.amount, item.amount).toString()
                    flag = false
                }
            }
            if (flag) {
                val feeItem = FeeItem()
                feeItem.amount = item.amount
                feeItem.tollTypeId = item.tollTypeId
                feeItem.tollTypeName = item.tollTypeName
                totalList.add(feeItem)
            }
        }
        val adapter = FeeTotalAdapter(totalList)
        rvList.layoutManager = LinearLayoutManager(owner)
        rvList.adapter = adapter
    }
}
