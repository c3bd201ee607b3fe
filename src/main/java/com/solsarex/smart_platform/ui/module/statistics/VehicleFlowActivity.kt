/*
 * Shows vehicle entry statistics for a chosen day, month or year as category totals, a multi-line
 * chart per car model, a row of toggle chips and a time-by-model table. Two selectors drive the
 * screen: mDateType picks the granularity and which of the three stored date strings is active,
 * and mCarType picks the vehicle category. Each change calls loadTotal, loadData or both, and
 * their responses feed the chart and table. loadData keeps mCarModelList as the shared,
 * index-aligned list of models with their showFlag, which the chart, chips, popup dialog and
 * marker all read by position. Toggling a chip only redraws the chart from data already held.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FlowDataAdapter
import com.solsarex.smart_platform.entity.VehicleFlowData
import com.solsarex.smart_platform.entity.VehicleTotalData
import com.solsarex.smart_platform.service.StatisticService
import com.solsarex.smart_platform.ui.view.VehicleFlowMarkerView
import com.solsarex.smart_platform.ui.view.dialog.VehicleFlowNumberDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.FlowDateAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

import kotlinx.android.synthetic.main.activity_vehicle_flow.*

import java.text.SimpleDateFormat
import java.util.Date

class VehicleFlowActivity : ToolbarActivity() {

    /**
     * Vehicle category tab, 0 to 2, sent unchanged to countEntryCarsInCarModels; loadTotal does
     * not use it.
     */
    private var mCarType = 0
    /**
     * Granularity: 0 is day, 1 is month and 2 is year. Requests send it plus one, so the service
     * sees 1 to 3. It also sets the chart label rotation, the date formatting and which string
     * below is active.
     */
    private var mDateType = 0

    /**
     * Each granularity keeps its own last chosen date in its display pattern, so switching from
     * month back to day restores the earlier day selection. getSearchTime parses these strings, so
     * they must keep exactly the patterns set in initDate.
     */
    private var mDayStr = ""
    private var mMonthStr = ""
    private var mYearStr = ""

    /**
     * Last row of the latest non-empty response, treated as the totals row; only the marker reads
     * it.
     */
    private var mTotalData: VehicleFlowData? = null
    /**
     * Response rows without the totals row; x value i in the chart is row i here.
     */
    private var mDataList = ArrayList<VehicleFlowData>()
    /**
     * Models of the current category in response order, with their showFlag. It is cleared on a
     * category change and refilled from the next non-empty response.
     */
    private var mCarModelList = ArrayList<VehicleFlowData.CarModelData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_flow)
        // initDate must run first, because both loads call getSearchTime, which parses the date
        // strings initDate sets.
        initDate()
        initEvent()
        loadTotal()
        loadData()
    }

    /**
     * All three strings come from the same current instant. Only the day string is shown, because
     * mDateType starts at 0.
     */
    private fun initDate() {
        val date = Date()
        val format = SimpleDateFormat("yyyy年MM月dd日")
        mDayStr = format.format(date)
        tv_date.text = mDayStr

        val format2 = SimpleDateFormat("yyyy年MM月")
        mMonthStr = format2.format(date)

        val format3 = SimpleDateFormat("yyyy年")
        mYearStr = format3.format(date)
    }

    private fun initEvent() {
        view_date.setOnClickListener {
            // The picker gets a six-entry flag array with three, two or one leading true for day,
            // month or year, plus the matching pattern, so the value it returns parses in
            // getSearchTime.
            val timeSelect = DateSelectUtils2(
                this,
                if (mDateType == 0) booleanArrayOf(true, true, true, false, false, false)
                else if (mDateType == 1) booleanArrayOf(true, true, false, false, false, false)
                else booleanArrayOf(true, false, false, false, false, false),
                if (mDateType == 0) "yyyy年MM月dd日" else if (mDateType == 1) "yyyy年MM月" else "yyyy年"
            )
            timeSelect.showDateDialog(if (mDateType == 0) mDayStr else if (mDateType == 1) mMonthStr else mYearStr,
                    object : DateSelectUtils2.Listener {
                        // Only the string for the current granularity is replaced; date!! throws
                        // if the picker confirms with null.
                        override fun onConfirm(date: String?) {
                            if (mDateType == 0) {
                                mDayStr = date!!
                            } else if (mDateType == 1) {
                                mMonthStr = date!!
                            } else {
                                mYearStr = date!!
                            }
                            tv_date.text = date
                            loadTotal()
                            loadData()
                        }
                    })
        }

        // A tap on the already active granularity does nothing. Otherwise the label shows the
        // stored string for the new granularity before both loads re-run with it.
        view_type_day.setOnClickListener {
            if (mDateType != 0) {
                mDateType = 0
                tv_date.text = mDayStr
                refreshDateUi()
                loadTotal()
                loadData()
            }
        }
        view_type_month.setOnClickListener {
            if (mDateType != 1) {
                mDateType = 1
                tv_date.text = mMonthStr
                refreshDateUi()
                loadTotal()
                loadData()
            }
        }
        view_type_year.setOnClickListener {
            if (mDateType != 2) {
                mDateType = 2
                tv_date.text = mYearStr
                refreshDateUi()
                loadTotal()
                loadData()
            }
        }

        // Category changes re-run only loadData, since the totals request does not depend on
        // mCarType. refreshCarTypeTab must run before loadData so the model list is empty and gets
        // refilled from the new category's response.
        tv_car_type_0.setOnClickListener {
            if (mCarType != 0) {
                mCarType = 0
                refreshCarTypeTab()
                loadData()
            }
        }
        tv_car_type_1.setOnClickListener {
            if (mCarType != 1) {
                mCarType = 1
                refreshCarTypeTab()
                loadData()
            }
        }
        tv_car_type_2.setOnClickListener {
            if (mCarType != 2) {
                mCarType = 2
                refreshCarTypeTab()
                loadData()
            }
        }
    }

    /**
     * Resets all three tabs to the unselected look, then highlights the one matching mDateType.
     */
    private fun refreshDateUi() {
        tv_day.setTextColor(Color.parseColor("#1f1f1f"))
        view_day_line.visibility = View.GONE
        tv_month.setTextColor(Color.parseColor("#1f1f1f"))
        view_month_line.visibility = View.GONE
        tv_year.setTextColor(Color.parseColor("#1f1f1f"))
        view_year_line.visibility = View.GONE

        if (mDateType == 0) {
            tv_day.setTextColor(Color.parseColor("#0062ff"))
            view_day_line.visibility = View.VISIBLE
        } else if (mDateType == 1) {
            tv_month.setTextColor(Color.parseColor("#0062ff"))
            view_month_line.visibility = View.VISIBLE
        } else if (mDateType == 2) {
            tv_year.setTextColor(Color.parseColor("#0062ff"))
            view_year_line.visibility = View.VISIBLE
        }
    }

    private fun refreshCarTypeTab() {
        // Clearing here, and redrawing the now empty chip row, drops the old category's models and
        // their toggles.
        mCarModelList.clear()
        refreshFlowLayout()
        tv_car_type_0.setRvBackgroundColor(Color.TRANSPARENT)
        tv_car_type_1.setRvBackgroundColor(Color.TRANSPARENT)
        tv_car_type_2.setRvBackgroundColor(Color.TRANSPARENT)

        if (mCarType == 0) {
            tv_car_type_0.setRvBackgroundColor(Color.WHITE)
        } else if (mCarType == 1) {
            tv_car_type_1.setRvBackgroundColor(Color.WHITE)
        } else if (mCarType == 2) {
            tv_car_type_2.setRvBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Fills the three summary counters for the period; a null result leaves the old values shown.
     */
    private fun loadTotal() {
        StatisticService
                .countEntryCarsInVehicleTypes(mDateType + 1, getSearchTime())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<VehicleTotalData>() {
                    override fun onSucceed(t: VehicleTotalData?) {
                        if (t != null) {
                            tv_total_sum.text = t.totalCarCount
                            tv_delivery_sum.text = t.deliveryCarCount
                            tv_purchases_sum.text = t.purchasesCarCount
                        }
                    }
                })
    }

    private fun loadData() {
        StatisticService
                .countEntryCarsInCarModels(mCarType, mDateType + 1, getSearchTime())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<VehicleFlowData>>() {
                    // Copies the result into a mutable list, splits off the totals row, then
                    // redraws the chart and table. The table receives tempData including the
                    // totals row, while the chart gets only mDataList. Example: five returned rows
                    // give four chart points at x 0 to 3 and five table rows.
                    override fun onSucceed(t: List<VehicleFlowData>?) {
                        var tempData = ArrayList<VehicleFlowData>()
                        if (t != null) {
                            tempData.addAll(t)
                        }
                        if (!tempData.isEmpty()) {
                            // The list of car models is filled from the first non-empty response
                            // after each car type change, so the showFlag toggles survive date
                            // reloads, and every
                            // later row's carModelData is read by position against this list. The
                            // chart, the popup and the marker all assume the same model order in
                            // each response.
                            if (tempData[0].carModelData?.isEmpty() == false) {
                                if (mCarModelList.isEmpty()) {
                                    mCarModelList.addAll(tempData[0].carModelData!!)
                                    refreshFlowLayout()
                                }
                                // 最后一项为合计数据
                                mTotalData = tempData[tempData.size - 1]
                                mDataList.clear()
                                mDataList.addAll(tempData.subList(0, tempData.size - 1))
                                refreshLineChart()
                                refreshTable(tempData)
                                return
                            }
                        }
                        // Reached for a null or empty list, or when the first row has no models.
                        // The chart and table are emptied, while mCarModelList and mTotalData keep
                        // their values.
                        mDataList.clear()
                        refreshLineChart()
                        refreshTable(ArrayList())
                    }

                    // Returns this activity as the context HttpObserver asks for in this request;
                    // loadTotal's observer does not override it.
                    override fun showProgressDialog(): Context? {
                        return this@VehicleFlowActivity
                    }
                })
    }

    private fun refreshLineChart() {
        // Also reached when a chip is toggled before any data has arrived; returning here avoids
        // reading row 0 below.
        if (mDataList.isEmpty()) {
            mLineChart.clear()
            return
        }
        // Y轴数据
        val dataList = ArrayList<ArrayList<Entry>>()
        // 数据
        val amount = mDataList[0].carModelData!!.size
        for (index in 0 until amount) {
            dataList.add(ArrayList())
        }
        // Hidden models still get a series slot, but it stays empty; x is the row index and y is
        // that model's count.
        mDataList.forEachIndexed { index, vehicleFlowData ->
            vehicleFlowData.carModelData?.forEachIndexed { index2, carModelData ->
                if (mCarModelList[index2].showFlag) {
                    dataList[index2].add(Entry(index.toFloat(), carModelData.carCount!!.toFloat()))
                }
            }
        }
        // 图例
        val legend = mLineChart.legend
        // 隐藏图例
        legend.form = Legend.LegendForm.NONE
        // 图例文字颜色
        legend.textColor = Color.WHITE
        // 图标描述
        val description = Description()
        description.text = ""
        description.isEnabled = false
        mLineChart.description = description
        // X轴可缩放
        mLineChart.isScaleXEnabled = true
        // Y轴不可缩放
        mLineChart.isScaleYEnabled = false
        // 取消选中状态
        mLineChart.highlightValues(null)
        // 右边轴
        var axisRight = mLineChart.axisRight
        axisRight.isEnabled = false
        // 左边轴
        var axisLeft = mLineChart.axisLeft
        axisLeft.isEnabled = true
        axisLeft.setDrawGridLines(false)
        axisLeft.axisMinimum = 0f
        // X轴
        var xAxis = mLineChart.xAxis
        xAxis.textColor = Color.parseColor("#333333")
        xAxis.textSize = 11f
        // 坐标轴最小值
        xAxis.axisMinimum = 0f
        if (mDateType == 0) {
            xAxis.labelRotationAngle = -60f
        } else {
            xAxis.labelRotationAngle = 0f
        }
        // 坐标轴最大
        xAxis.axisMaximum = (mDataList.size - 1).toFloat()
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f

        // Labels are forced to even spacing. Fewer than 8 rows show only the two ends, more than 8
        // are capped at 8, and exactly 8 keeps 8. Example: 31 rows give 8 labels spread over x 0
        // to 30, and 5 rows give labels at x 0 and 4.
        var labelCount = mDataList.size
        if (labelCount < 8) {
            labelCount = 2
        } else if (labelCount > 8) {
            labelCount = 8
        }
        xAxis.setLabelCount(labelCount, true)

        // Labels are rounded to the nearest row index, since forced label positions can fall
        // between rows. Indexes outside the list get an empty label.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                val index = Math.round(value)
                return if (index < mDataList.size && index >= 0) {
                    formatDate(mDataList[index].time)
                } else ""
            }
        }

        // 可触摸
        mLineChart.isTouchEnabled = true

        // 显示的车型较多时用弹窗代替标记视图
        var flag = 0
        // Counts the visible models. Above five, tapping a point opens VehicleFlowNumberDialog
        // listing each visible model's count for that row. Five or fewer use the marker view,
        // which also receives the totals row's models.
        mCarModelList.forEach {
            if (it.showFlag) {
                flag++
            }
        }
        if (flag > 5) {
            mLineChart.marker = null
            mLineChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onNothingSelected() {
                }

                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    // x equals the row index because entries were built from mDataList positions;
                    // e!! assumes the chart always passes the entry.
                    var index = e!!.x.toInt()
                    var data = mDataList[index]
                    var selectList = ArrayList<VehicleFlowData.CarModelData>()

                    data.carModelData?.forEachIndexed { index, carModelData ->
                        if (mCarModelList[index].showFlag) {
                            selectList.add(carModelData)
                        }
                    }

                    VehicleFlowNumberDialog(this@VehicleFlowActivity, selectList, data.time).show()

                }
            })
        } else {
            // mTotalData!! holds because any non-empty mDataList was set in the same branch that
            // set mTotalData.
            mLineChart.marker = VehicleFlowMarkerView(this, mDataList, mTotalData!!.carModelData, mCarModelList, mDateType)
            (mLineChart.marker as VehicleFlowMarkerView).setChartView(mLineChart)
            mLineChart.setOnChartValueSelectedListener(null)
        }

        // 数据
        var lineList = ArrayList<ILineDataSet>()
        // Only visible models become data sets, each coloured with its model's colour string;
        // Color.parseColor throws on a malformed one.
        for ((index, yData) in dataList.withIndex()) {
            if (mCarModelList[index].showFlag) {
                val lineDataSet = LineDataSet(yData, "")
                lineDataSet.color = Color.parseColor(mCarModelList[index].color)
                lineDataSet.lineWidth = 1.5f
                lineDataSet.setDrawValues(false)
                lineDataSet.setDrawFilled(false)
                lineDataSet.setDrawCircles(false)
                lineList.add(lineDataSet)
            }
        }

        // 数据源
        val data = LineData(lineList)
        // 绘制图表
        mLineChart.data = data
        mLineChart.invalidate()
        mLineChart.notifyDataSetChanged()
    }

    /**
     * Rebuilt in full on every load. The left column is a header cell followed by each row's time,
     * and item.time!! requires every time, including the totals row's, to be non-null.
     */
    private fun refreshTable(allDataList: ArrayList<VehicleFlowData>) {
        rv_left.layoutManager = LinearLayoutManager(this)
        var dataList = ArrayList<String>()
        dataList.add("时间")
        for (item in allDataList) {
            dataList.add(item.time!!)
        }
        var adapter = FlowDateAdapter(dataList)
        rv_left.adapter = adapter

        // Adds one 100 by 40 dp header cell per model, hidden ones included, so the table always
        // shows every model of the category.
        ll_type_container.removeAllViews()
        val width = DensityUtil.dip2px(this, 100f)
        val height = DensityUtil.dip2px(this, 40f)
        for (index in mCarModelList.indices) {
            val view = layoutInflater.inflate(R.layout.item_vehicle_flow_date, null)
            view.setBackgroundColor(Color.parseColor("#d1e3ff"))
            view.findViewById<View>(R.id.line_left).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_date).text = mCarModelList[index].carModelName
            val params = LinearLayout.LayoutParams(width, height)
            ll_type_container.addView(view, params)
        }

        rv_right.layoutManager = LinearLayoutManager(this)
        rv_right.adapter = FlowDataAdapter(allDataList)
    }

    /**
     * Chip i carries i in its tag, which the click handler uses to find its model, so the chips
     * must be rebuilt whenever mCarModelList changes. Chips are always drawn here in the model
     * colour, even when showFlag is already false.
     */
    private fun refreshFlowLayout() {
        flow_layout.removeAllViews()
        mCarModelList.forEachIndexed { index, carModel ->
            val itemView = layoutInflater.inflate(R.layout.view_car_model, null)
            val tvIcon = itemView.findViewById<RoundTextView>(R.id.tv_icon)
            itemView.findViewById<TextView>(R.id.tv_name).text = carModel.carModelName
            tvIcon.setRvBackgroundColor(Color.parseColor(carModel.color))
            itemView.tag = index

            val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.leftMargin = DensityUtil.dip2px(this, 10f)
            params.topMargin = DensityUtil.dip2px(this, 10f)
            flow_layout.addView(itemView, params)

            // 点击切换该车型在折线图中的显示
            itemView.setOnClickListener {
                // Flips the shared showFlag, greys out or restores the chip, then redraws the
                // chart. The table and totals are untouched, and no request is made.
                val tempIndex = itemView.tag as Int
                val tempCarModel = mCarModelList[tempIndex]
                tempCarModel.showFlag = !tempCarModel!!.showFlag
                val tvIcon = itemView.findViewById<RoundTextView>(R.id.tv_icon)
                val tvName = itemView.findViewById<TextView>(R.id.tv_name)
                if (tempCarModel!!.showFlag) {
                    tvIcon.setRvBackgroundColor(Color.parseColor(carModel.color))
                    tvName.setTextColor(Color.parseColor("#1f1f1f"))
                } else {
                    tvIcon.setRvBackgroundColor(Color.parseColor("#b5b5b5"))
                    tvName.setTextColor(Color.parseColor("#888888"))
                }
                refreshLineChart()
            }
        }

    }

    /**
     * Day and year values pass through unchanged. Month values are expected as yyyy-MM-dd and
     * shortened to MM-dd; a time in any other form makes parse throw.
     */
    private fun formatDate(time: String?): String? {
        if (mDateType == 0) {
            return time
        } else if (mDateType == 1) {
            val format = SimpleDateFormat("yyyy-MM-dd")
            val date = format.parse(time)
            val format2 = SimpleDateFormat("MM-dd")
            return format2.format(date)
        }
        return time
    }

    /**
     * Converts the active display string to the request format: the day pattern becomes
     * yyyy-MM-dd, the month pattern becomes yyyy-MM, and the year takes the last branch.
     */
    private fun getSearchTime(): String {
        if (mDateType == 0) {
            val format = SimpleDateFormat("yyyy年MM月dd日")
            val date = format.parse(mDayStr)
            val format2 = SimpleDateFormat("yyyy-MM-dd")
            return format2.format(date)
        } else if (mDateType == 1) {
            val format = SimpleDateFormat("yyyy年MM月")
            val date = format.parse(mMonthStr)
            val format2 = SimpleDateFormat("yyyy-MM")
            return format2.format(date)
        } else {
            // 去掉末尾的"年"
            return mYearStr.substring(0, mYearStr.length - 1)
        }
    }

    companion object {
        /**
         * Opens the screen with no extras, so all state starts fresh from the current date.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, VehicleFlowActivity::class.java)
            activity.startActivity(intent)
        }
    }

}
