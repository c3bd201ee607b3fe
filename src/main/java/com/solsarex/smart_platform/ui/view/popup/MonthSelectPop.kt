/*
 * Presents a popup of the 60 months of the five years ending with the current year, in a
 * five-column grid under year headers, and passes a tapped selectable month to a listener.
 * Construction runs initData to build the section list and find the preselected month's position,
 * wires the adapter and grid, scrolls there and configures the window through setPopup; show()
 * then sizes it below an anchor view. It uses the same layout as the day picker, with the weekday
 * row hidden.
 */
package com.solsarex.smart_platform.ui.view.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.DateBean
import com.solsarex.smart_platform.entity.DateSectionEntity
import com.solsarex.smart_platform.ui.widget.MonthSectionAdapter

import java.util.Calendar

class MonthSelectPop(context: Context, calendar: Calendar, beginCalendar: Calendar?) : PopupWindow(context) {
    /**
     * Year headers followed by their twelve months, with no padding, matching adapter positions.
     */
    private var mDateList: ArrayList<DateSectionEntity> = arrayListOf()
    /**
     * Adapter position of the preselected month; stays 0 if that month is outside the five years.
     */
    private var mSelectIndex = 0

    lateinit var rv: RecyclerView
    lateinit var menuView: View
    private var mListener: MonthSelectListener? = null

    init {
        initData(calendar, beginCalendar)
        val inflater = LayoutInflater.from(context)
        menuView = inflater.inflate(R.layout.dialog_date_select3, null)
        menuView.findViewById<View>(R.id.view_week).visibility = View.GONE
        rv = menuView.findViewById(R.id.rv)
        val adapter = MonthSectionAdapter(mDateList)
        val dateBean = DateBean()
        dateBean.year = calendar[Calendar.YEAR]
        dateBean.month = calendar[Calendar.MONTH] + 1
        // The adapter gets the year and the 1-based month to highlight; no day is set.
        adapter.selectMonth = dateBean
        // section headers (view type -99) span the whole row
        adapter.setGridSpanSizeLookup { _, viewType, _ ->
            if (viewType == -99) 5 else 1
        }
        // There are no padding cells, so every non-header entry has a DateBean; months that cannot
        // be selected do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            if (!mDateList[position].isHeader) {
                val selectDate = mDateList[position].dateBean
                if (selectDate!!.canSelect) {
                    val date = mDateList[position].dateBean
                    // Only year and month are set. Day comes from the current moment, capped to the
                    // month's length, and time comes from the current moment.
                    val calendar = Calendar.getInstance()
                    val day = calendar[Calendar.DAY_OF_MONTH]
                    // Day 1 is set first so the lenient Calendar does not roll over while
                    // getActualMaximum computes the new month: with today's day 31 and February
                    // picked, the result is min(31, 28) = 28 in a common year.
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    calendar.set(Calendar.YEAR, date!!.year)
                    calendar.set(Calendar.MONTH, date.month - 1)
                    calendar.set(Calendar.DAY_OF_MONTH, minOf(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
                    mListener?.onMonthSelect(calendar)
                    dismiss()
                }
            }
        }
        // Five columns give rows of five months, so each year fills 12 cells.
        rv.layoutManager = GridLayoutManager(context, 5)
        rv.adapter = adapter
        rv.scrollToPosition(mSelectIndex)
        setPopup()
    }

    private fun initData(seletCalendar: Calendar?, beginCalendar: Calendar?) {
        //今天
        val current = Calendar.getInstance()
        mDateList.clear()
        val calendar = Calendar.getInstance()
        // Going back five years and adding one before each pass covers four years ago through the
        // current year.
        calendar.add(Calendar.YEAR, -5)
        var index = 0
        for (y in 0 until 5) {
            calendar.add(Calendar.YEAR, 1)
            //头
            val head = DateSectionEntity(calendar[Calendar.YEAR].toString() + "年")
            mDateList.add(head)
            // A header takes one position, so year block k starts at 13k and month j sits at 13k +
            // 1 + j.
            index++
            for (j in 0 until 12) {
                val dateBean = DateBean()
                // Only the month changes, so canSelect compares this month, keeping the calendar's
                // other fields, against beginCalendar and the time captured at the start.
                calendar.set(Calendar.MONTH, j)
                dateBean.year = calendar[Calendar.YEAR]
                dateBean.month = j + 1
                dateBean.canSelect = calendar.compareTo(beginCalendar) == 1 && calendar.compareTo(current) != 1
                mDateList.add(DateSectionEntity(dateBean))
                // For example, March of the current year (block 4, j = 2) is recorded as position
                // 52 + 1 + 2 = 55.
                if (seletCalendar!![Calendar.YEAR] == dateBean.year && seletCalendar[Calendar.MONTH] + 1 == dateBean.month) {
                    mSelectIndex = index
                }
                index++
            }
        }
    }

    private fun setPopup() {
        this.contentView = menuView
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 设置 Cancel 外关闭 PopupWindow
        menuView.setOnTouchListener { _, event ->
            if (event.y > rv.bottom) {
                dismiss()
            }
            false
        }

    }

    /**
     * The anchor's context must be an Activity. On API 24 and up the popup is sized to reach from
     * the anchor's visible bottom to the bottom of the visible display frame.
     */
    fun show(anchor: View) {
        if (Build.VERSION.SDK_INT >= 24) {
            val scrollBar = Rect()
            // getGlobalVisibleRect anchor 可见区矩形
            anchor.getGlobalVisibleRect(scrollBar)
            val activity = anchor.context as Activity
            val rect = Rect()
            val decorView = activity.window.decorView
            decorView.getWindowVisibleDisplayFrame(rect)
            // 弹窗高度 = 显示区底部 - anchor 可见区底部
            this.height = rect.bottom - scrollBar.bottom

            showAsDropDown(anchor, 0, 0)
        } else {
            showAsDropDown(anchor, 0, 0)
        }
    }

    /**
     * Replaces any earlier listener; without one a tap still closes the popup.
     */
    fun setListener(l: MonthSelectListener) {
        mListener = l
    }

    /**
     * Receives the picked month as a Calendar whose day is capped to that month's length.
     */
    interface MonthSelectListener {
        fun onMonthSelect(date: Calendar)
    }
}
