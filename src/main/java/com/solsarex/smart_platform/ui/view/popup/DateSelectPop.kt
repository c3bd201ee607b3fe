/*
 * Presents a full-screen popup calendar of the 36 months ending with the current month, in a
 * seven-column grid, and passes a tapped selectable day to a listener. All setup happens in
 * construction: initData fills the flat section list and records where the preselected date sits,
 * the adapter and grid are wired, the list scrolls there, and setPopup configures the window.
 * show() then sizes the popup to fill the space below an anchor view. A day can be picked only if
 * it is later than beginCalendar and not later than the time captured when initData starts.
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
import com.solsarex.smart_platform.ui.widget.DateSectionAdapter

import java.util.Calendar

class DateSelectPop(context: Context, calendar: Calendar, beginCalendar: Calendar?) : PopupWindow(context) {
    /**
     * Flat list of month headers, blank padding cells and day cells, in the same order as the
     * adapter's positions.
     */
    private var mDateList: ArrayList<DateSectionEntity> = arrayListOf()
    /**
     * Adapter position of the preselected day; stays 0 if that day is outside the 36 months.
     */
    private var mSelectIndex = 0

    lateinit var rv: RecyclerView
    lateinit var menuView: View
    private var mListener: DateSelectListener? = null

    init {
        initData(calendar, beginCalendar)
        val inflater = LayoutInflater.from(context)
        menuView = inflater.inflate(R.layout.dialog_date_select3, null)
        menuView.findViewById<View>(R.id.view_week).visibility = View.VISIBLE
        rv = menuView.findViewById(R.id.rv)
        val adapter = DateSectionAdapter(mDateList)
        val dateBean = DateBean()
        dateBean.year = calendar[Calendar.YEAR]
        dateBean.month = calendar[Calendar.MONTH] + 1
        dateBean.day = calendar[Calendar.DAY_OF_MONTH]
        adapter.selectDay = dateBean
        // section headers (view type -99) span the whole row
        adapter.setGridSpanSizeLookup { _, viewType, _ ->
            if (viewType == -99) 7 else 1
        }
        // Headers are ignored and days that cannot be selected do nothing; a selectable day is
        // turned back into a Calendar, with the 1-based month converted to Calendar's 0-based
        // month, passed to the listener and the popup is closed.
        adapter.setOnItemClickListener { _, _, position ->
            if (!mDateList[position].isHeader) {
                val selectDate = mDateList[position].dateBean
                if (selectDate != null) {
                    if (selectDate.canSelect) {
                        val date = mDateList[position].dateBean
                        if (date != null) {
                            // Only year, month and day are set, so the time of day comes from the
                            // current moment.
                            val calendar = Calendar.getInstance()
                            calendar.set(Calendar.YEAR, date.year)
                            calendar.set(Calendar.MONTH, date.month - 1)
                            calendar.set(Calendar.DAY_OF_MONTH, date.day)
                            mListener?.onDateSelect(calendar)
                            dismiss()
                        } else {
                            throw NullPointerException()
                        }
                    }
                } else {
                    throw NullPointerException()
                }
            }

        }
        // Seven columns match the days of the week.
        rv.layoutManager = GridLayoutManager(context, 7)
        rv.adapter = adapter
        // Scrolling needs the adapter to be set first so the position exists.
        rv.scrollToPosition(mSelectIndex)
        setPopup()
    }

    private fun initData(seletCalendar: Calendar?, beginCalendar: Calendar?) {
        //今天
        val current = Calendar.getInstance()
        mDateList.clear()
        val calendar = Calendar.getInstance()
        // Going back 36 months and adding one before each pass covers the month 35 months ago
        // through the current month.
        calendar.add(Calendar.MONTH, -36)
        var index = 0
        for (y in 0 until 36) {
            calendar.add(Calendar.MONTH, 1)
            //头
            val head = DateSectionEntity(calendar[Calendar.YEAR].toString() + "年" + (calendar[Calendar.MONTH] + 1) + "月")
            mDateList.add(head)
            // Day 1 is set before DAY_OF_WEEK is read, so startSpan is the number of blank cells
            // before the 1st: Sunday (1) gives 0 and Saturday (7) gives 6, so columns run from
            // Sunday.
            calendar[Calendar.DAY_OF_MONTH] = 1
            val startSpan = calendar[Calendar.DAY_OF_WEEK] - 1
            // index advances with every add, so it always equals the next position in mDateList.
            index++
            for (j in 0 until startSpan) {
                val dateBean = DateSectionEntity(DateBean())
                mDateList.add(dateBean)
                index++
            }
            // Days in this month, for example 28 or 29 for February.
            val days = calendar.getActualMaximum(Calendar.DATE)
            for (d in 0 until days) {
                val dateBean = DateBean()
                dateBean.year = calendar[Calendar.YEAR]
                dateBean.month = calendar[Calendar.MONTH] + 1
                // The calendar is moved to this day before canSelect is computed, so the
                // comparison uses this day with the current time of day.
                calendar[Calendar.DAY_OF_MONTH] = d + 1
                dateBean.day = d + 1
                dateBean.canSelect = calendar.compareTo(beginCalendar) == 1 && calendar.compareTo(current) != 1
                mDateList.add(DateSectionEntity(dateBean))
                // The constructor's calendar is non-null, so the assertion holds when called from
                // init.
                if (seletCalendar!![Calendar.YEAR] == dateBean.year && seletCalendar[Calendar.MONTH] + 1 == dateBean.month && seletCalendar[Calendar.DAY_OF_MONTH] == dateBean.day) {
                    mSelectIndex = index
                }
                index++
            }
        }
    }

    /**
     * Fills the screen and is focusable; the transparent background gives no visible frame of its
     * own.
     */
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
            // Returning false leaves the touch unconsumed so child views still get it.
            false
        }

    }

    /**
     * The anchor's context must be an Activity for the cast to work. On API 24 and up the height
     * is the visible frame's bottom minus the anchor's visible bottom, for example 1920 − 400 =
     * 1520; below that it stays MATCH_PARENT.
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
    fun setListener(l: DateSelectListener) {
        mListener = l
    }

    /**
     * Receives the picked day as a Calendar.
     */
    interface DateSelectListener {
        fun onDateSelect(date: Calendar)
    }
}
