/*
 * Lets the user pick a year on a non-cyclic wheel shown as a dropdown below an anchor. The wheel
 * runs from 2021 to the current calendar year. Wheel positions and years convert by that same 2021
 * offset in both directions. The first selection the wheel reports goes as a year to the listener
 * set with setListener and closes the popup, while a tap below the picker closes it without a
 * report.
 */
package com.solsarex.smart_platform.ui.view.popup

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import com.contrarywind.view.WheelView
import com.solsarex.smart_platform.R

import java.util.Calendar

class YearSelectPop(context: Context, selectYear:Int) : PopupWindow(context) {

    var menuView: View
    var timepicker: View
    private var mListener: YearSelectListener? = null
    var wheelView:WheelView


    interface YearSelectListener {
        fun onYearSelect(year:Int)
    }

    init {
        this.menuView = LayoutInflater.from(context).inflate(R.layout.dialog_year_select, null)
        timepicker = menuView.findViewById(R.id.timepicker)
        wheelView = menuView.findViewById(R.id.year)
        val calendar = Calendar.getInstance()
        val numericWheelAdapter = NumericWheelAdapter(2021, calendar.get(Calendar.YEAR))
        wheelView.setAdapter(numericWheelAdapter)
        // For example, a selectYear of 2023 sets wheel position 2.
        wheelView.setCurrentItem(selectYear - 2021)
        wheelView.setCyclic(false)
        // The wheel reports a position, so position 2 maps back to 2023. The popup closes as soon
        // as the wheel reports a selected item, with no separate confirm step.
        wheelView.setOnItemSelectedListener { index ->
            mListener?.onYearSelect(index + 2021)
            dismiss()
        }
        setPopup()
    }

    private fun setPopup() {
        contentView = menuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x00000000))
        // A touch whose y lies past the picker's bottom edge dismisses the popup; returning false
        // leaves the touch unconsumed.
        menuView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.y > timepicker.bottom) {
                    dismiss()
                }
                return false
            }
        })
    }

    fun show(anchor: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Limit the popup height to the space below the anchor
            val visibleFrame = Rect()
            anchor.getGlobalVisibleRect(visibleFrame)
            // The anchor's context must be an Activity, otherwise this cast throws
            // ClassCastException.
            val activity = anchor.context as Activity
            val displayFrame = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(displayFrame)
            // For example, a frame bottom of 1920 px and an anchor bottom of 400 px give a height
            // of 1520 px. Below API 24 the MATCH_PARENT height from setPopup remains.
            val height = displayFrame.bottom - visibleFrame.bottom
            setHeight(height)
            showAsDropDown(anchor, 0, 0)
        } else {
            showAsDropDown(anchor, 0, 0)
        }
    }

    fun setListener(l:YearSelectListener) {
        mListener = l
    }
}
