/*
 * Builds a vehicle-count statistics screen with four sections. A top summary shows today, month
 * and year counts. A daily line chart has three series, and a pie chart with a matching grid
 * breaks counts down by car model. A bar chart compares last-term and this-term counts per model.
 * mStartDate and mEndDate drive both the line chart and the pie/grid request. The bar chart has
 * its own inputs: mCarType2, mTabSelectIndex, mYear, the month range and mSearchDate. Each
 * request's success handler refills a cached list and calls a refresh method that rebuilds its
 * chart from that list, so a visibility toggle or selection change redraws from the cache without
 * a new request.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.NumberUtils

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CarModelGrow
import com.solsarex.smart_platform.entity.CarModelGrowData
import com.solsarex.smart_platform.entity.CarTypeStatistic
import com.solsarex.smart_platform.entity.CarTypeStatisticData
import com.solsarex.smart_platform.entity.VechicleStatisticsTop
import com.solsarex.smart_platform.entity.VehicleCountItem
import com.solsarex.smart_platform.entity.VehicleDataStatistics
import com.solsarex.smart_platform.service.StatisticService
import com.solsarex.smart_platform.ui.view.VehicleGrowMarkerView
import com.solsarex.smart_platform.ui.view.VehicleMarkerView
import com.solsarex.smart_platform.ui.widget.CarTypeStatisticAdapter
import com.solsarex.smart_platform.ui.widget.DateSelectAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils

import kotlinx.android.synthetic.main.activity_vehicle_statistics.*
import kotlinx.android.synthetic.main.dialog_statistic_date_select.view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class VehicleStatisticsActivity : ToolbarActivity() {

    lateinit var mPickView: TimePickerView
    lateinit var mTvStart :TextView
    lateinit var mTvEnd:TextView
    lateinit var mDateCancelView:View
    lateinit var mDateConfirmView:View
    lateinit var mStartLine:View
    lateinit var mEndLine:View
    /**
     * Car-type filter for the pie/grid request, sent as its decimal string; the three tabs only
     * ever set 0, 1 or 2.
     */
    private var mCarType = 0
    /**
     * Separate car-type filter used only by the growth bar-chart request, so the two sections can
     * filter independently.
     */
    private var mCarType2 = 0
    /**
     * Position in mCarTypeList, not in mPieEntityList; the two differ whenever a model with a zero
     * sum is left out of the pie.
     */
    private var mCarTypeSelectIndex = 0   //车辆类型选择index
    /**
     * The default of 4 matches the initial mStartDate and mEndDate below, which use the same
     * DateUtils calls as the type-4 branch of showDateTypeDialog.
     */
    private var mDateType = 4  //0本周  1上周  2本月  3上月  4近七天 5近30天  6自定义
    private var mDateTypeList = arrayOf("本周","上周","本月","上月","近七天","近30天","自定义")
    private var mStartDate = DateUtils.getLastDays(6, "yyyy-MM-dd")
    private var mEndDate = DateUtils.getToday()
    private var mCarTypeList = arrayListOf<CarTypeStatistic>()
    /**
     * getCarType clears and refills mCarTypeList in place and then calls notifyDataSetChanged on
     * this adapter.
     */
    private var mCarTypeAdapter = CarTypeStatisticAdapter(mCarTypeList)
    /**
     * Holds only models whose sum is positive; each entry's data is that model's position in
     * mCarTypeList, used to map pie taps and grid clicks back and forth.
     */
    private var mPieEntityList = arrayListOf<PieEntry>()
    /**
     * Cached daily rows from the last range request; refreshLineChart reads only this list, so the
     * series toggles redraw without refetching.
     */
    private var mVehicleDatas = arrayListOf<VehicleCountItem>()
    /**
     * Visibility flags for the private, delivery and purchases line series; they are also passed
     * to VehicleMarkerView on each redraw.
     */
    private var mIsPrivateShow = true
    private var mIsDeliveryShow = true
    private var mIsPurchasesShow = true
    /**
     * Assigned in onCreate before the first growth request reads it; a read before that assignment
     * throws because the property is lateinit.
     */
    lateinit var mSearchDate:String
    /**
     * Matches the tab tags set in initTabLayout and is sent as the type of the growth request.
     */
    private var mTabSelectIndex = 1  //1环比 2同比
    /**
     * Year and month range are only put into the growth request when mTabSelectIndex is 2.
     */
    internal var mYear = 0
    internal var mStartMonth = 0
    internal var mEndMonth = 0
    /**
     * Chooses which of the two picker text views a wheel change writes into; the views' click
     * listeners switch it.
     */
    internal var mCustomerDateIndex = 0  //0起始时间  1结束时间
    private var mCarModelGrowList = arrayListOf<CarModelGrow>()
    /**
     * Prevents a second date-type popup from stacking on the first; the popup's dismiss listener
     * clears it.
     */
    private var mIsDateDialogShow = false

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VehicleStatisticsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_statistics)
        setToolbarTitle("车辆数统计")
        // The update time is the moment the screen was created, not the time of any response.
        tv_update_time.text = "更新于 ${DateUtils.getToday("MM-dd HH:mm")}"
        // Two-column grid whose items mirror mCarTypeList, which starts empty until getCarType
        // returns.
        rv_car_type.layoutManager = GridLayoutManager(this, 2)
        rv_car_type.adapter = mCarTypeAdapter
        // A grid click selects a model and moves the pie highlight to the matching slice.
        mCarTypeAdapter.setOnItemClickListener { adapter, view, position ->
            if(mCarTypeSelectIndex == position) return@setOnItemClickListener
            mCarTypeSelectIndex = position
            var index = -1
            // Finds the pie slice whose data equals the clicked grid position. With sums [5, 0,
            // 3], the slices carry data 0 and 2, so grid position 2 maps to slice index 1.
            mPieEntityList.forEachIndexed { i, pieEntry ->
                if((pieEntry.data as Int) == position) {
                    index = i
                }
            }
            // A model with a zero sum has no slice, so index stays -1. In that case the selection
            // index changes, but neither the highlight nor the center text does.
            if(index >= 0) {
                // For a pie chart the highlight x is the slice index; data-set index 0 is the only
                // set.
                pie_chart.highlightValue(Highlight(index.toFloat(), 0, -1))  //通知饼图更新
                refreshPieChartCenterUi()
            }
        }
        tv_date.text = "$mStartDate 至 $mEndDate"
        // The growth request's month starts as the current year-month in yyyy-MM form.
        mSearchDate = SimpleDateFormat("yyyy-MM").format(Date())  //yyyy-MM
        tv_grow1_date.text = mSearchDate
        var calendar = Calendar.getInstance()
        calendar.time = Date()
        mYear = calendar.get(Calendar.YEAR)
        mStartMonth = 1
        // Calendar.MONTH is zero-based, so one is added to get the current month number as the
        // default end of the range.
        mEndMonth = calendar.get(Calendar.MONTH) + 1
        tv_grow2_year.text = "${mYear}年"
        tv_grow2_month.text = "${mStartMonth}月 - ${mEndMonth}月"
        // Tabs are built before any request, and all labels and date fields above are set first,
        // because the request methods read them.
        initTabLayout()
        vehicleDataStatisticsTop()
        vehicleDataStatisticsForCarType()
        getCarType()
        vehicleDataStatisticsForCarModelGrow()
        initEvent()
    }

    /**
    初始化TabLayout
     */
    private fun initTabLayout() {
        // Each tab's tag carries the value later stored in mTabSelectIndex; tag 1 equals its
        // initial value.
        var tabRing = tab_layout.newTab()
        tabRing.tag = 1
        tabRing.setText("环比")
        tab_layout!!.addTab(tabRing)
        var tabYoy = tab_layout.newTab()
        tabYoy.tag = 2
        tabYoy.setText("同比")
        tab_layout!!.addTab(tabYoy)
        // The listener is added after both tabs, so the automatic selection of the first tab does
        // not trigger a request.
        tab_layout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tag must be an Int, or the cast throws.
                var index = tab?.tag as Int
                // Reselecting the current mode does nothing; a real switch swaps the date-input
                // views and refetches.
                if(index != mTabSelectIndex) {
                    mTabSelectIndex = index
                    // Tag 1 uses the single-month input (view_grow1_date); tag 2 uses the year and
                    // month-range inputs.
                    if(mTabSelectIndex == 1) {
                        view_grow1_date.visibility = View.VISIBLE
                        view_grow2_date.visibility = View.GONE
                    }
                    else {
                        view_grow1_date.visibility = View.GONE
                        view_grow2_date.visibility = View.VISIBLE
                    }
                    vehicleDataStatisticsForCarModelGrow()
                }
            }
        })
    }

    /**
    获取数据统计  车辆数统计顶部
     */
    private fun vehicleDataStatisticsTop() {
        // Loads the top summary once from onCreate; nothing else on this screen refreshes it.
        StatisticService.vehicleDataStatisticsTop()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<VechicleStatisticsTop>() {
                override fun onSucceed(t: VechicleStatisticsTop?) {
                    // A null body leaves the summary text views unchanged.
                    if(t == null) return
                    tv_today_count.setText(t.today)
                    tv_yestoday_count.setText("昨日 ${t.yesterday}")
                    tv_this_month.setText(t.thismonth)
                    tv_last_month.setText(t.lastmonth)
                    tv_this_year.setText(t.thisyear)
                    tv_last_year.setText(t.lastyear)
                }
            })
    }

    private fun initEvent() {
        // Each of the three legend toggles flips its flag, greys out or restores its icon and
        // text, and redraws the line chart from cached data.
        mViewHigh.setOnClickListener {
            if(mIsPrivateShow) {
                mIsPrivateShow = false
                mIconHigh.setBackgroundResource(R.drawable.bg_quotation_hide)
                tv_high.setTextColor(resources.getColor(R.color.color_88))
            } else {
                mIsPrivateShow = true
                mIconHigh.setBackgroundResource(R.drawable.bg_high_icon)
                tv_high.setTextColor(resources.getColor(R.color.color_chart_higest))
            }
            // Only a redraw is needed, because refreshLineChart drops hidden series and gives the
            // marker the current flags.
            refreshLineChart()
        }
        mViewAvg.setOnClickListener {
            if(mIsDeliveryShow) {
                mIsDeliveryShow = false
                mIconAvg.setBackgroundResource(R.drawable.bg_quotation_hide)
                tv_avg.setTextColor(resources.getColor(R.color.color_88))
            } else {
                mIsDeliveryShow = true
                mIconAvg.setBackgroundResource(R.drawable.bg_avg_icon)
                tv_avg.setTextColor(resources.getColor(R.color.color_chart_avg))
            }
            refreshLineChart()
        }
        mViewLow.setOnClickListener {
            if(mIsPurchasesShow) {
                mIsPurchasesShow = false
                mIconLow.setBackgroundResource(R.drawable.bg_quotation_hide)
                tv_low.setTextColor(resources.getColor(R.color.color_88))
            } else {
                mIsPurchasesShow = true
                mIconLow.setBackgroundResource(R.drawable.bg_low_icon)
                tv_low.setTextColor(resources.getColor(R.color.color_chart_lowest))
            }
            refreshLineChart()
        }
        // The car-type tabs ignore a click on the current type. Otherwise they restyle the tabs
        // and refetch only the pie/grid data with the current date range.
        tv_car_type_0.setOnClickListener{
            if(mCarType == 0) return@setOnClickListener
            mCarType = 0
            refreshCarTypeTab()
            getCarType()
        }
        tv_car_type_1.setOnClickListener{
            if(mCarType == 1) return@setOnClickListener
            mCarType = 1
            refreshCarTypeTab()
            getCarType()
        }
        tv_car_type_2.setOnClickListener{
            if(mCarType == 2) return@setOnClickListener
            mCarType = 2
            refreshCarTypeTab()
            getCarType()
        }
        // The date-type popup and tapping the date text both change mStartDate and mEndDate, which
        // feed the line chart and the pie.
        view_date_type.setOnClickListener {
            showDateTypeDialog()
        }
        tv_date.setOnClickListener {
            showDateSelectDialog()
        }
        // These tabs change only the growth filter, so only the bar chart is refetched.
        tv_car_type2_0.setOnClickListener{
            if(mCarType2 == 0) return@setOnClickListener
            mCarType2 = 0
            refreshCarTypeTab2()
            vehicleDataStatisticsForCarModelGrow()
        }
        tv_car_type2_1.setOnClickListener{
            if(mCarType2 == 1) return@setOnClickListener
            mCarType2 = 1
            refreshCarTypeTab2()
            vehicleDataStatisticsForCarModelGrow()
        }
        tv_car_type2_2.setOnClickListener {
            if(mCarType2 == 2) return@setOnClickListener
            mCarType2 = 2
            refreshCarTypeTab2()
            vehicleDataStatisticsForCarModelGrow()
        }
        // Receives the activity itself, whose internal growth fields and
        // vehicleDataStatisticsForCarModelGrow are visible to other classes in the module.
        view_grow1_date.setOnClickListener(GrowDateClickListener(this))
        view_grow2_year.setOnClickListener {
            showYearSelectDialog()
        }
        view_grow2_month.setOnClickListener {
            showMonthSelectDialog()
        }
    }

    /**
    显示月份选择
     */
    private fun showMonthSelectDialog() {
        // The picker always opens editing the start month.
        mCustomerDateIndex = 0
        var calendar = Calendar.getInstance()
        calendar.time = Date()
        // The library's select callback is left empty; confirming is handled by the custom confirm
        // view, which reads the months back from the two text views.
        mPickView = TimePickerBuilder(this, OnTimeSelectListener { _, _ -> })
            .setType(arrayOf(false,true,false,false,false,false).toBooleanArray())  //月
            .setLayoutRes(R.layout.dialog_date_select, CustomListener { v ->
                mTvStart = v.findViewById(R.id.tv_start)
                // The custom layout's views are stored in lateinit fields so the wheel-change
                // listener can write into them.
                mTvEnd = v.findViewById(R.id.tv_end)
                mStartLine = v.findViewById(R.id.view_start_line)
                mEndLine = v.findViewById(R.id.view_end_line)
                mDateCancelView = v.findViewById(R.id.tv_cancel)
                mDateConfirmView = v.findViewById(R.id.tv_confirm)
                // The text views are prefilled with the current range so an unchanged confirm
                // keeps it.
                mTvStart.text = "${mStartMonth}月"
                mTvEnd.text = "${mEndMonth}月"
                // Tapping start or end chooses which text view later wheel changes update and
                // moves the underline to it.
                mTvStart.setOnClickListener {
                    mCustomerDateIndex = 0
                    mStartLine.visibility = View.VISIBLE
                    mEndLine.visibility = View.INVISIBLE
                }
                mTvEnd.setOnClickListener {
                    mCustomerDateIndex = 1
                    mStartLine.visibility = View.INVISIBLE
                    mEndLine.visibility = View.VISIBLE
                }
                mDateCancelView.setOnClickListener {
                    mPickView.dismiss()
                }
                mDateConfirmView.setOnClickListener {
                    // Each month is parsed back from its label by stripping the 月 suffix, so the
                    // label format here must match what onTimeSelectChanged writes. A wheel on
                    // March gives "3月", which parses to 3.
                    mStartMonth = NumberUtils.toInt(mTvStart.text.toString().replace("月", ""))
                    mEndMonth = NumberUtils.toInt(mTvEnd.text.toString().replace("月", ""))
                    tv_grow2_month.text = "${mStartMonth}月 - ${mEndMonth}月"
                    // The range is only applied and fetched on confirm; cancel leaves mStartMonth
                    // and mEndMonth as they were.
                    vehicleDataStatisticsForCarModelGrow()
                    mPickView.dismiss()
                }
            })
            .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                override fun onTimeSelectChanged(date: Date?) {
                    var c= Calendar.getInstance()
                    c.time = date
                    // Only the month field is shown, so only the month of the scrolled date is
                    // used, again shifted from zero-based.
                    if(mCustomerDateIndex == 0) {
                        mTvStart.text = "${c.get(Calendar.MONTH) + 1}月"
                    } else {
                        mTvEnd.text = "${c.get(Calendar.MONTH) + 1}月"
                    }
                }
            })
            .setOutSideCancelable(false)
            .build()
        // The day is set to 1 before the month so a lenient Calendar cannot roll over. On the
        // 31st, setting February would otherwise land in March.
        var c = Calendar.getInstance()
        c.set(Calendar.DAY_OF_MONTH, 1)
        c.set(Calendar.MONTH, mStartMonth -1)
        // The wheel opens at the stored start month.
        mPickView.setDate(c)
        mPickView.show()
    }

    /**
    显示年份选择
     */
    private fun showYearSelectDialog() {
        // Only the year wheel is shown; confirm and cancel both just close the picker.
        mPickView = TimePickerBuilder(this, OnTimeSelectListener { _, _ -> })
            .setType(arrayOf(true,false,false,false,false,false).toBooleanArray())  //年
            .setLayoutRes(R.layout.dialog_date_select2, CustomListener { v ->
                v.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                    mPickView.dismiss()
                }
                v.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                    mPickView.dismiss()
                }
            })
            .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                override fun onTimeSelectChanged(date: Date?) {
                    var c = Calendar.getInstance()
                    c.time = date
                    // Every wheel change applies the year at once and fires a growth request, so
                    // closing with cancel does not undo it.
                    mYear = c[Calendar.YEAR]
                    tv_grow2_year.text = "${mYear}年"
                    vehicleDataStatisticsForCarModelGrow()
                }
            })
            .setOutSideCancelable(false)
            .build()
        mPickView.show()
    }

    /**
    显示车辆数日期选择类型
     */
    private fun showDateTypeDialog() {
        // Opens a drop-down with the seven date presets, unless one is already showing.
        if(mIsDateDialogShow) return
        tv_date_type.setTextColor(Color.parseColor("#0062ff"))
        img_date_type.setImageResource(R.mipmap.icon_arrow_shouqi)
        // The popup content is inflated without a parent and given full width under
        // view_date_anchor.
        var quotationContentView = layoutInflater.inflate(R.layout.dialog_statistic_date_select, null)
        var pop = PopupWindow(quotationContentView, LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        var rvDate = quotationContentView.rv_date
        rvDate.layoutManager = GridLayoutManager(this, 3)
        var adapter = DateSelectAdapter(mDateTypeList.toMutableList())
        // The current preset is marked as selected in the grid.
        adapter.selectIndex = mDateType
        rvDate.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            if(position == 6) {  //自定义
                // The custom option opens the range dialog without changing mDateType. That
                // dialog's confirm sets type 6 and reloads.
                showDateSelectDialog()
                pop.dismiss()
            } else {
                // Choosing the preset already in use only closes the popup, with no request.
                if (position != mDateType) {
                    mDateType = position
                    tv_date_type.text = mDateTypeList[mDateType]
                    if (mDateType == 0) {  //本周
                        mStartDate = DateUtils.getWeekFirstDay()
                        mEndDate = DateUtils.getToday()
                    } else if (mDateType == 1) {  //上周
                        mEndDate = DateUtils.getLastWeekLastDay()
                        val cal = Calendar.getInstance()
                        // Setting Monday as the first day before setting DAY_OF_WEEK keeps the
                        // result inside a Monday-to-Sunday week. On a Wednesday this moves back
                        // two days to this week's Monday, and minus seven gives last Monday.
                        // Without it, a Sunday in a Sunday-first locale would move forward to the
                        // next day.
                        cal.firstDayOfWeek = Calendar.MONDAY
                        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                        cal.add(Calendar.DATE, -7)
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        mStartDate = sdf.format(cal.time)
                    } else if (mDateType == 2) {  //本月
                        mEndDate = DateUtils.getToday()
                        mStartDate = DateUtils.getMonthFirstDay()
                    } else if (mDateType == 3) {  //上月
                        mStartDate = DateUtils.getBeforeMonthFirstDay()
                        mEndDate = DateUtils.getBeforeMonthLastDay()
                    } else if (mDateType == 4) {  //近7天
                        mEndDate = DateUtils.getToday()
                        mStartDate = DateUtils.getLastDays(6, "yyyy-MM-dd")
                    } else if (mDateType == 5) {  //近30天
                        mEndDate = DateUtils.getToday()
                        mStartDate = DateUtils.getLast30Days()
                    }
                    // The new range is shown and both range-based sections are refetched; the bar
                    // chart is not, because it does not use this range.
                    tv_date.text = "$mStartDate 至 $mEndDate"
                    getCarType()
                    vehicleDataStatisticsForCarType()
                }
                // Every non-custom choice closes the popup, whether or not it changed anything.
                pop.dismiss()
            }
        }
        // Outside touches dismiss the popup, which fires the dismiss listener registered below.
        pop.isTouchable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(view_date_anchor)
        // The flag is cleared only in the dismiss listener, so any way of closing the popup allows
        // it to open again.
        mIsDateDialogShow = true
        pop.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
                tv_date_type.setTextColor(Color.parseColor("#1f1f1f"))
                img_date_type.setImageResource(R.mipmap.icon_arrow_zhankai)
                mIsDateDialogShow = false
            }
        })
    }

    /**
    显示自定义时间范围
     */
    private fun showDateSelectDialog() {
        // The dialog is seeded with the current range; the section updates only on confirm.
        DateSelectUtils(this).showDateDialog(mStartDate, mEndDate, object : DateSelectUtils.Listener {
            override fun onConfirm(startDate: String, endDate: String) {
                mStartDate = startDate
                mEndDate = endDate
                tv_date.text = "$mStartDate 至 $mEndDate"
                // Index 6 is the custom entry, so the preset label shows custom after any
                // confirmed range.
                mDateType = 6
                tv_date_type.text = mDateTypeList[mDateType]
                getCarType()
                vehicleDataStatisticsForCarType()
            }
        })
    }

    /**
    刷新车辆数统计车辆类型Tab
     */
    private fun refreshCarTypeTab() {
        // All three tabs are cleared first and then only the selected one gets -1. A type outside
        // 0 to 2 would leave all three cleared.
        tv_car_type_0.setRvBackgroundColor(0)
        tv_car_type_1.setRvBackgroundColor(0)
        tv_car_type_2.setRvBackgroundColor(0)
        if(mCarType == 0) {
            tv_car_type_0.setRvBackgroundColor(-1)
        } else if(mCarType == 1) {
            tv_car_type_1.setRvBackgroundColor(-1)
        } else if(mCarType == 2) {
            tv_car_type_2.setRvBackgroundColor(-1)
        }
    }

    /**
    车辆增长 刷新车辆类型Tab
     */
    private fun refreshCarTypeTab2() {
        tv_car_type2_0.setRvBackgroundColor(0)
        tv_car_type2_1.setRvBackgroundColor(0)
        tv_car_type2_2.setRvBackgroundColor(0)
        if(mCarType2 == 0) {
            tv_car_type2_0.setRvBackgroundColor(-1)
        } else if(mCarType2 == 1) {
            tv_car_type2_1.setRvBackgroundColor(-1)
        } else if(mCarType2 == 2) {
            tv_car_type2_2.setRvBackgroundColor(-1)
        }
    }

    /**
    获取数据统计  车辆数统计折线图
     */
    private fun vehicleDataStatisticsForCarType() {
        // Fetches the totals and daily rows for mStartDate to mEndDate.
        StatisticService.vehicleDataStatisticsForCarType(mStartDate, mEndDate)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<VehicleDataStatistics>() {
                override fun onSucceed(t: VehicleDataStatistics?) {
                    // A null body leaves the totals and the chart from the previous range.
                    if(t == null) return
                    t.sum?.let { sum ->
                        tv_total_sum.text = sum.totalSum
                        tv_delivery_sum.text = sum.deliveryCarSum
                        tv_purchases_sum.text = sum.purchasesCarSum
                        tv_private_sum.text = sum.privateCarSum
                    }
                    // A null content list still clears the cache, so the chart falls into its
                    // empty state instead of showing old rows.
                    mVehicleDatas.clear()
                    t.content?.let {
                        mVehicleDatas.addAll(it)
                    }
                    refreshLineChart()
                }
            })
    }

    /**
    刷新折线图
     */
    private fun refreshLineChart() {
        // Each series uses the row's position as x, so x values run from 0 to size minus 1, and
        // the axis formatter maps them back to rows.
        var deliveryCarValues = arrayListOf<Entry>()
        var privateCarValues = arrayListOf<Entry>()
        var purchasesCarValues = arrayListOf<Entry>()
        // The maximum is taken over all three series whatever the visibility flags are, so hiding
        // a series never rescales the y axis.
        var maxCount = 0
        mVehicleDatas.forEachIndexed {i, data ->
            val privateCar = NumberUtils.toInt(data.privateCar)  //私家车
            val deliveryCar = NumberUtils.toInt(data.deliveryCar)  //配送车
            val purchasesCar = NumberUtils.toInt(data.purchasesCar)  //采购车
            if(privateCar > maxCount) maxCount = privateCar
            if(deliveryCar > maxCount) maxCount = deliveryCar
            if(purchasesCar > maxCount) maxCount = purchasesCar
            deliveryCarValues.add(Entry(i.toFloat(), deliveryCar.toFloat()))
            privateCarValues.add(Entry(i.toFloat(), privateCar.toFloat()))
            purchasesCarValues.add(Entry(i.toFloat(), purchasesCar.toFloat()))
        }
        // Rows that are all zero or missing count as empty, and the chart and its series tabs are
        // hidden in favour of the empty text.
        if(maxCount > 0) {  //最大值大于0
            mTvEmpty.visibility = View.GONE
            mLineChart.visibility = View.VISIBLE
            view_car_type_tab.visibility = View.VISIBLE
            mLineChart.isLogEnabled = true
            val legend = mLineChart.legend
            legend.form = Legend.LegendForm.NONE
            legend.textColor = Color.WHITE
            val description = Description()
            description.setText("")
            description.isEnabled = false
            mLineChart.description = description
            mLineChart.isScaleXEnabled = true
            mLineChart.isScaleYEnabled = false
            // Any old highlight is cleared because the rows under it may have changed.
            mLineChart.highlightValues(null)
            val yAxisRight = mLineChart.axisRight
            yAxisRight.isEnabled = false  //是否显示 Y 轴
            val yAxis = mLineChart.axisLeft
            yAxis.isEnabled = true
            yAxis.setDrawGridLines(false)
            yAxis.axisMinimum = 0f // 最小值
            //设置显示X轴的坐标
            val xAxis = mLineChart.xAxis
            xAxis.textColor = Color.parseColor("#333333")
            xAxis.textSize = 11f
            xAxis.axisMinimum = 0f
            // The x axis ends exactly at the last row index, with no padding.
            xAxis.axisMaximum = (mVehicleDatas.size - 1).toFloat()
            xAxis.setDrawAxisLine(true)
            xAxis.setDrawGridLines(false)
            xAxis.setDrawLabels(true)
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.granularity = 1f
            // The forced label count is clamped to 2 through 8. Thirty rows give 8 evenly spaced
            // labels, and five rows give 5.
            xAxis.setLabelCount(if (mVehicleDatas.size < 2) 2 else if (mVehicleDatas.size > 8) 8 else mVehicleDatas.size, true)
            // The top is 1.5 times the largest count, leaving headroom above the peak. A maximum
            // of 40 gives an axis top of 60.
            yAxis.axisMaximum = 1.5f * maxCount // 最大值
            xAxis.valueFormatter = (object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String? {
                    // Rounding maps each label position to the nearest row; positions outside the
                    // rows get an empty label.
                    val index = Math.round(value)
                    if (index < mVehicleDatas.size && index >= 0) {
                        val position = mVehicleDatas[index]
                        return formatDate(position.date)
                    }
                    return ""
                }
            })
            mLineChart.setTouchEnabled(true) //设置是否可以触摸
            // The marker is rebuilt on every redraw so it gets the current rows and visibility
            // flags.
            var markerView = VehicleMarkerView(this, mVehicleDatas, mIsPrivateShow, mIsDeliveryShow, mIsPurchasesShow)
            markerView.setChartView(mLineChart)
            mLineChart.setMarker(markerView)
            val datas = arrayListOf<ILineDataSet>()
            // Data sets are added in the order delivery, private, purchases, and hidden ones are
            // left out, so a set's index depends on which flags are on.
            if(mIsDeliveryShow) {
                var set1 = LineDataSet(deliveryCarValues, "")
                set1.color = getResources().getColor(R.color.color_chart_avg)
                set1.lineWidth = 1.5f  //线宽
                set1.setDrawValues(false)  //不绘制文字
                set1.setDrawFilled(false)  //不填充
                set1.setDrawCircles(false)
                datas.add(set1)
            }
            if(mIsPrivateShow) {
                var set1 = LineDataSet(privateCarValues, "")
                set1.color = resources.getColor(R.color.color_chart_higest)
                set1.lineWidth = 1.5f  //线宽
                set1.setDrawValues(false)  //不绘制文字
                set1.setDrawFilled(false)  //不填充
                set1.setDrawCircles(false)
                datas.add(set1)
            }
            if(mIsPurchasesShow) {
                var set1 = LineDataSet(purchasesCarValues, "")
                set1.color = resources.getColor(R.color.color_chart_lowest)
                set1.lineWidth = 1.5f  //线宽
                set1.setDrawValues(false)  //不绘制文字
                set1.setDrawFilled(false)  //不填充
                set1.setDrawCircles(false)
                datas.add(set1)
            }
            // The new data replaces any previous data sets entirely.
            var data = LineData(datas)
            mLineChart.data = data
            mLineChart.invalidate() // refresh
            mLineChart.notifyDataSetChanged()
        } else {  //显示空
            // In the empty case the old chart data stays attached but hidden.
            view_car_type_tab.visibility = View.GONE
            mLineChart.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
        }
    }

    /**
    返回MM-dd
     */
    private fun formatDate(dateStr: String?):String? {
        // The format is yyyy-MM-dd, and month and day are rebuilt with zero padding. Month 3, day
        // 7 gives "03-07".
        val format = SimpleDateFormat("yyyy-MM-dd")
        try {
            val date = format.parse(dateStr)
            // Date.month is zero-based, hence the plus one; getDate is the day of the month.
            val month = date.month + 1
            val day = date.getDate()
            return  "${if(month < 10) {'0'}else{""}}$month-${if(day < 10) {'0'}else{""}}$day"
        } catch (e: Exception) {
            // A null or unparseable date string gives null instead of throwing.
            return null
        }
    }

    /**
    获取车辆类型
     */
    private fun getCarType() {
        // Fetches the per-model breakdown for the current car type and date range.
        StatisticService.vehicleDataStatisticsForCarModel(mCarType.toString(), mStartDate, mEndDate)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CarTypeStatisticData>() {
                override fun onSucceed(t: CarTypeStatisticData?) {
                    // A null body still clears the list, which leaves the grid empty and the pie
                    // in its placeholder state.
                    mCarTypeList.clear()
                    t?.carModelPercents?.let {
                        mCarTypeList.addAll(it)
                    }
                    mCarTypeAdapter.notifyDataSetChanged()
                    // The pie must be rebuilt after the list is refilled, because it reads
                    // mCarTypeList and resets mCarTypeSelectIndex.
                    refreshPieChart()
                    // The total text is set to null when the body is null.
                    tv_car_model_total.text = t?.carModelTotal
                }
            })
    }

    /**
    刷新饼状图
     */
    private fun refreshPieChart() {
        // Chart styling is reapplied on every refresh. Re-enabling tap highlight here undoes the
        // disabling done by showEmptyPieChart.
        pie_chart.setUsePercentValues(true) //显示成百分比
        pie_chart.description.isEnabled = false  //不显示描述
        pie_chart.setDrawEntryLabels(false) //设置是否显示饼图文本
        pie_chart.setEntryLabelTextSize(9f)
        pie_chart.isDrawHoleEnabled = true  //是否启用绘制图表的孔(在饼图的前面)。
        pie_chart.setHoleRadius(60f) //设置饼状图中间的圆孔半径，值为总半径长度的百分比，0为不显示
        pie_chart.isRotationEnabled = false //设置饼状图是否可以旋转（默认为true）
        pie_chart.setHighlightPerTapEnabled(true) //设置点击是否高亮
        var legend = pie_chart.legend
        legend.form = Legend.LegendForm.NONE
        legend.textColor = Color.WHITE
        // Entries and colors are rebuilt together, so each color list index matches its slice.
        mPieEntityList.clear()
        val colors = arrayListOf<Int>()
        mCarTypeList.forEachIndexed { index, item ->
            if(NumberUtils.toInt(item.sum) > 0) {
                // Only models whose sum parses to a positive number get a slice. Each slice
                // carries its mCarTypeList position as data, so skipped models leave gaps in those
                // numbers.
                val entry = PieEntry(item.sum!!.toFloat(), item.carModelName, index)
                // Color.parseColor throws IllegalArgumentException on a malformed color string
                // from the response.
                colors.add(Color.parseColor(item.color))
                mPieEntityList.add(entry)
            }
        }
        // If no model has a positive sum, the pie shows a grey placeholder and its center shows
        // the empty view.
        if(mPieEntityList.isEmpty()) {  //数据为空
            showEmptyPieChart()
        } else {  //不为空的情况
            var pieDataSet = PieDataSet(mPieEntityList, "")  //创建PieDataSet对象
            pieDataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE)  //设置显示值的位置
            pieDataSet.setColors(colors)  //设置各个数据的颜色
            pieDataSet.valueLineColor = Color.parseColor("#aaaaaa")
            val pieData = PieData(pieDataSet)  //创建PieData
            // Value text is drawn at size 1 in its slice's own color, so the percent values are
            // not readable on the slices.
            pieData.setValueTextSize(1f)  //设置字体大小
            pieData.setValueTextColors(colors)  //设置字体颜色
            pieData.setValueFormatter(PercentFormatter(pie_chart))
            pie_chart.data = pieData //把PieData对象放入到饼状图中
            pie_chart.invalidate() //更新视图的方法
            pie_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onNothingSelected() {}
                override fun onValueSelected(e: Entry?, h: Highlight?) {  //点击
                    e?.let {
                        // A tapped slice's data gives the list position back, and the center label
                        // follows it.
                        mCarTypeSelectIndex = e.data as Int
                        refreshPieChartCenterUi()
                    }
                }
            })
            pie_chart.notifyDataSetChanged()
            // The first slice is selected by default, and its list position, not its slice index,
            // is stored.
            var index = mPieEntityList[0].data as Int
            mCarTypeSelectIndex = index
            view_center_content.visibility = View.VISIBLE
            view_center_empty.visibility = View.GONE
            refreshPieChartCenterUi()
            // Slice index 0 is highlighted to match the selection made just above.
            pie_chart.highlightValue(Highlight(0f, 0, -1))
        }
    }

    /**
    空饼状图的时候
     */
    private fun showEmptyPieChart() {
        // The placeholder hides the center details because no model is selected.
        view_center_content.visibility = View.GONE
        view_center_empty.visibility = View.VISIBLE
        var entries = arrayListOf<PieEntry>()
        // A single full slice fills the ring, since a pie with no entries would draw nothing.
        entries.add(PieEntry(100f, ""))
        var pieDataSet = PieDataSet(entries, "")  //创建PieDataSet对象
        pieDataSet.color = Color.parseColor("#E9E9E9")
        var pieData = PieData(pieDataSet)
        pieData.setValueTextSize(1f)  //设置字体大小
        pieData.setValueTextColor(Color.parseColor("#E9E9E9"))  //设置字体颜色
        pie_chart.data = pieData //把PieData对象放入到饼状图中
        pie_chart.invalidate() //更新视图的方法
        // Taps are disabled so the placeholder slice cannot be highlighted; refreshPieChart turns
        // them back on.
        pie_chart.isHighlightPerTapEnabled = false
        pie_chart.notifyDataSetChanged()
    }

    /**
    刷新饼状图中心内容
     */
    private fun refreshPieChartCenterUi() {
        // mCarTypeSelectIndex must be a valid position in mCarTypeList. Callers set it from a
        // slice's data or a grid click.
        var data = mCarTypeList[mCarTypeSelectIndex]
        tv_car_type.text = data.carModelName
        tv_car_type_percent.text = "${data.percentage}%"
        tv_car_type_percent.setTextColor(Color.parseColor(data.color))
    }

    /**
    车辆增长
    type:类型  1环比   2同比
    bigDate:同比开始时间
    smallDate:同比结束时间
    content_date:环比日期
     */
    internal fun vehicleDataStatisticsForCarModelGrow() {
        // In mode 2 the range is sent as year-month strings without zero padding, such as
        // "$mYear-1" and "$mYear-5". In mode 1 both are empty.
        var bigDate = ""
        var smallDate = ""
        if(mTabSelectIndex == 2) {  //同比
            bigDate = "$mYear-$mStartMonth"
            smallDate = "$mYear-$mEndMonth"
        } else {
            bigDate = ""
            smallDate = ""
        }
        // mSearchDate is sent in both modes, along with the mode and the second car-type filter.
        StatisticService.vehicleDataStatisticsForCarModelGrow(mCarType2.toString(), mTabSelectIndex,
            bigDate, smallDate, mSearchDate)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CarModelGrowData>() {
                override fun onSucceed(t: CarModelGrowData?) {
                    // A null body clears the list, which leaves the bar chart with no bars.
                    mCarModelGrowList.clear()
                    t?.carModelGrow?.let {
                        mCarModelGrowList.addAll(it)
                    }
                    refreshBarChart()
                }
            })
    }

    /**
    刷新柱状图
     */
    private fun refreshBarChart() {
        // Rebuilds the grouped bar chart from mCarModelGrowList; called only after a growth
        // response.
        var legend = bar_chart.legend
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        bar_chart.description.isEnabled = false
        bar_chart.setDrawGridBackground(false)
        bar_chart.isScaleXEnabled = true
        bar_chart.isScaleYEnabled = false
        val yAxisRight = bar_chart.axisRight
        yAxisRight.isEnabled = false  //是否显示 Y 轴
        val yAxisLeft = bar_chart.axisLeft
        yAxisLeft.isEnabled = true
        yAxisLeft.setDrawGridLines(false)
        yAxisLeft.axisMinimum = 0f // 最小值
        //设置X轴
        val xAxis = bar_chart.xAxis
        xAxis.textColor = Color.parseColor("#333333")
        xAxis.textSize = 9f
        xAxis.axisMinimum = 0f
        // Each model takes two x units, so the axis spans twice the number of models.
        xAxis.axisMaximum = (mCarModelGrowList.size * 2).toFloat()
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.valueFormatter = object: ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                val index = Math.round(value)
                // Labels are drawn only at odd positions, where group k = index / 2 is centered.
                // Position 3 shows the name of group 1.
                if(index % 2 == 1) {
                    val groupIndex = index / 2
                    if(groupIndex < mCarModelGrowList.size && groupIndex >= 0) {
                        val item = mCarModelGrowList[groupIndex]
                        return item.carModelName ?: ""
                    }
                }
                return ""
            }
        }
        var lastTermValues = arrayListOf<BarEntry>()
        var thisTermValues = arrayListOf<BarEntry>()
        // Group k puts its last-term bar at 0.75 + 2k and its this-term bar at 1.25 + 2k. At width
        // 0.5 the two bars meet at 2k + 1, under the label. Group 0 covers 0.5 to 1.5.
        var index = 0.75f
        mCarModelGrowList.forEach {
            lastTermValues.add(BarEntry(index, NumberUtils.toFloat(it.lastTerm)))
            index += 0.5f
            thisTermValues.add(BarEntry(index, NumberUtils.toFloat(it.thisTerm)))
            index += 1.5f
        }

        val datas = arrayListOf<IBarDataSet>()
        // Legend labels depend on the mode, so the data sets are recreated on every refresh
        // instead of only being updated.
        var lastTermDataSet = BarDataSet(lastTermValues, if(mTabSelectIndex == 1) "上月" else "同期")
        lastTermDataSet.setDrawIcons(false)
        lastTermDataSet.color = Color.parseColor("#eeb532")
        datas.add(lastTermDataSet)
        var thisTermDataSet = BarDataSet(thisTermValues, if(mTabSelectIndex == 1) "本月" else "本期")
        thisTermDataSet.setDrawIcons(false)
        thisTermDataSet.color = Color.parseColor("#ee6666")
        datas.add(thisTermDataSet)
        var barData = BarData(datas)
        // The width of 0.5 must match the 0.5 gap between the paired x values, or the bars in a
        // group would overlap or separate.
        barData.setBarWidth(0.5f)
        // The marker gets the current list and mode so its content matches the bars just built.
        var markerView = VehicleGrowMarkerView(this, mCarModelGrowList, mTabSelectIndex)
        markerView.setChartView(bar_chart)
        bar_chart.marker = markerView
        bar_chart.data = barData
        // Fixing the visible range to 5 x units shows about two and a half groups at once; the
        // rest is reached by scrolling.
        bar_chart.setVisibleXRange(5f, 5f)
        bar_chart.invalidate() //更新视图的方法
        bar_chart.notifyDataSetChanged()
    }
}
