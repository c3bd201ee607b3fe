/*
 * Offers six fixed date-range entries in a dropdown below an anchor and reports the chosen
 * position. The constructor collects the six RoundTextViews in a fixed order, so positions 0
 * through 5 follow the layout ids from yesterday to custom. It gives the entry at the preselected
 * index the selected colors and the rest the plain ones, then attaches a click handler to each.
 * setPopup makes the layout the full-size window content, and show places it a fixed margin below
 * the anchor.
 */
package com.solsarex.smart_platform.ui.view.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class VehicleMerchantDateSelectPop(
    context: Context,
    selectIndex: Int
) : PopupWindow(
    context
) {

    var menuView: View
    private val mTvList = ArrayList<RoundTextView>()
    private val mContext = context
    private val mSelectIndex = selectIndex
    private var mListener: OnSelectListener? = null
    var viewContent: View

    interface OnSelectListener {
        fun onSelect(index: Int)
    }

    init {
        menuView = LayoutInflater.from(context).inflate(R.layout.dialog_vehicle_merchant_date_select, null)
        viewContent = menuView.findViewById(R.id.view_content)

        mTvList.clear()
        mTvList.add(menuView.findViewById(R.id.tv_yestoday))
        mTvList.add(menuView.findViewById(R.id.tv_today))
        mTvList.add(menuView.findViewById(R.id.tv_week))
        mTvList.add(menuView.findViewById(R.id.tv_month))
        mTvList.add(menuView.findViewById(R.id.tv_year))
        mTvList.add(menuView.findViewById(R.id.tv_custom))
        // Only an index equal to mSelectIndex gets the selected style, so a value outside 0..5
        // leaves all six entries unselected.
        mTvList.forEachIndexed { index, roundTextView ->
            if (mSelectIndex == index){
                roundTextView.setRvBackgroundColor(Color.parseColor("#f3f8ff"),Color.parseColor("#0062ff"))
                roundTextView.setTextColor(Color.parseColor("#0062ff"))
            }else{
                roundTextView.setRvBackgroundColor(Color.parseColor("#f0f0f0"),Color.parseColor("#00000000"))
                roundTextView.setTextColor(Color.parseColor("#1f1f1f"))
            }
            // The popup is dismissed before the listener is notified, so the listener runs with
            // the popup already closed. The reported index is the entry's position in mTvList.
            roundTextView.setOnClickListener {
                dismiss()
                mListener?.onSelect(index)
            }
        }


        setPopup()
    }

    private fun setPopup() {
        contentView = menuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x00000000))
        // A touch whose y lies past viewContent's bottom edge dismisses the popup; returning false
        // leaves the touch unconsumed.
        menuView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.y > viewContent.bottom) {
                    dismiss()
                }
                return false
            }
        })
    }

    fun show(anchor: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Limit the popup height to the space below the anchor, minus the offset
            val visibleFrame = Rect()
            anchor.getGlobalVisibleRect(visibleFrame)
            // The anchor's context must be an Activity, otherwise this cast throws
            // ClassCastException.
            val activity = anchor.context as Activity
            val displayFrame = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(displayFrame)
            val margin = DensityUtil.dip2px(mContext, 15F)
            // The 15 dp margin is used both as the drop offset and as a deduction from the height,
            // so the popup's bottom still meets the visible frame's bottom. At density 3 the
            // margin is 45 px, and a frame bottom of 1920 with an anchor bottom of 400 gives a
            // height of 1475. Below API 24 there is no margin and the MATCH_PARENT height stays.
            val height = displayFrame.bottom - visibleFrame.bottom - margin
            setHeight(height)
            showAsDropDown(anchor, 0, margin)
        } else {
            showAsDropDown(anchor, 0, 0)
        }
    }

    fun setListener(l: OnSelectListener) {
        mListener = l
    }
}
