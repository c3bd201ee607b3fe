/*
 * Shows a popup listing fees for the current batch, and records its open state in the activity's
 * mShowFeeFlag. The popup sits above the view_check bar and fills the rest of the screen. Fee
 * items from entryTollDtos and otherTolls are merged into one list with equal items dropped, then
 * summed per tollTypeId into fresh FeeItem rows for FeeTotalAdapter. While the popup is open, the
 * fee label and arrow are highlighted, and dismissing it restores them.
 */
package com.solsarex.smart_platform.ui.module.enter_register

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

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.UiUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.ui.widget.FeeTotalAdapter

internal class VegetableFeeDetailClickListener(private val activity:VegetableEnterRegistActivity):View.OnClickListener {

    override fun onClick(v: View) {
        // The flag stays true until 200 ms after dismissal, so a tap in that window does not
        // reopen the popup.
        if (activity.mShowFeeFlag){
            return
        }
        //费用明细
        val view = activity.layoutInflater.inflate(R.layout.dialog_fee_detail, null)
        val height = UiUtils.getScreenHeight(activity)
        val bh = activity.findViewById<LinearLayout>(R.id.view_check).height
        val statusHeight = UiUtils.getStatusBarHeight(activity)
        // Height example: a 1920 px screen, a 150 px view_check bar and a 60 px status bar give a
        // 1710 px popup.
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height - bh - statusHeight)
        pop.isTouchable = true
        pop.isOutsideTouchable = true
        pop.showAtLocation(activity.findViewById<LinearLayout>(R.id.view_check), 0, 0, 0)
        activity.mShowFeeFlag = true
        activity.findViewById<TextView>(R.id.tv_fee_label).setTextColor(Color.parseColor("#0062FF"))
        activity.findViewById<ImageView>(R.id.img_fee_arrow).setImageResource(R.mipmap.icon_arrow_up)
        view.findViewById<View>(R.id.view_mark).setOnClickListener {
            pop.dismiss()
        }
        // Tapping view_mark or touching outside dismisses the popup, and both paths end here.
        pop.setOnDismissListener {
            activity.findViewById<TextView>(R.id.tv_fee_label).setTextColor(Color.parseColor("#888888"))
            activity.findViewById<ImageView>(R.id.img_fee_arrow).setImageResource(R.mipmap.icon_arrow_down)
            Handler().postDelayed({
                activity.mShowFeeFlag = false
            },200)

        }
        //集合
        val recyclerView: RecyclerView = view.findViewById(R.id.rv_fee_item)
        val feeItemList = ArrayList<FeeItem>()
        //为了避免重复，将entryTollDtos和otherTolls中相同的合并
        if (activity.batch?.entryTollDtos != null) {
            for (item in activity.batch!!.entryTollDtos!!) {
                // contains() relies on FeeItem equality, so an item found in both batch lists
                // appears only once.
                if (!feeItemList.contains(item)) {
                    feeItemList.add(item)
                }
            }
        }
        if (activity.batch?.otherTolls != null) {
            for (item in activity.batch!!.otherTolls!!) {
                if (!feeItemList.contains(item)) {
                    feeItemList.add(item)
                }
            }
        }
        //相同的费用类型，要汇总到一起
        val feeTotalList = ArrayList<FeeItem>()
        for (item in feeItemList){
            var flag = false
            // Amounts are added to the existing total with the same tollTypeId, so two items of
            // type 3 become one row holding their sum.
            for (itemTotal in feeTotalList){
                if (itemTotal.tollTypeId == item.tollTypeId){
                    itemTotal.amount = NumberUtils.add(itemTotal.amount,item.amount).toString()
                    flag = true
                }
            }
            if (!flag){
                // A new FeeItem is built rather than reusing item, so summing later amounts never
                // changes the batch's own FeeItem objects.
                val feeItem = FeeItem()
                feeItem.amount = item.amount
                feeItem.tollTypeId = item.tollTypeId
                feeItem.tollTypeName = item.tollTypeName
                feeTotalList.add(feeItem)
            }
        }
        val mFeeItemAdapter = FeeTotalAdapter(feeTotalList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mFeeItemAdapter
    }
}
