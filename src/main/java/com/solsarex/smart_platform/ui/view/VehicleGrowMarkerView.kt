/*
 * Shows a chart marker popup with one car model's previous and current figures and their growth
 * when a chart entry is highlighted. The constructor looks up the text views in the inflated
 * layout. refreshContent then maps the highlighted entry's x value to a row of datas and fills the
 * views, and getOffset places the popup above the touched point. mType chooses between
 * month-over-month and year-over-year label wording.
 */
package com.solsarex.smart_platform.ui.view

import android.content.Context
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CarModelGrow

/**
 * datas and mType are read on every refresh, so reassigning them changes what later highlights
 * show.
 */
class VehicleGrowMarkerView(context: Context, var datas: List<CarModelGrow>, var mType: Int) : MarkerView(context, R.layout.view_vehicle_grow_mark) {

    private lateinit var tvCarType: TextView
    private lateinit var tvLastTermLabel: TextView
    private lateinit var tvLastTerm: TextView
    private lateinit var tvThisTermLabel: TextView
    private lateinit var tvThisTerm: TextView
    private lateinit var tvRiseLabel: TextView
    private lateinit var tvRise: TextView
    private lateinit var tvRisePercentLabel: TextView
    private lateinit var tvRisePercent: TextView

    init {
        // The views are resolved here, after the superclass has inflated the layout, because
        // refreshContent writes to them directly.
        tvCarType = findViewById(R.id.tv_car_type)
        tvLastTermLabel = findViewById(R.id.tv_last_term_label)
        tvLastTerm = findViewById(R.id.tv_last_term)
        tvThisTermLabel = findViewById(R.id.tv_this_term_label)
        tvThisTerm = findViewById(R.id.tv_this_term)
        tvRiseLabel = findViewById(R.id.tv_rise_label)
        tvRise = findViewById(R.id.tv_rise)
        tvRisePercentLabel = findViewById(R.id.tv_rise_percent_label)
        tvRisePercent = findViewById(R.id.tv_rise_percent)

        var maxData = 0.0
        datas.forEach {
            val thisTerm = NumberUtils.toDouble(it.thisTerm)
            val lastTerm = NumberUtils.toDouble(it.lastTerm)
            if (thisTerm > maxData) {
                maxData = thisTerm
            }
            if (lastTerm > maxData) {
                maxData = lastTerm
            }
            tvCarType.text = "11111111111111111"
            tvLastTerm.text = maxData.toString()
            tvThisTerm.text = maxData.toString()
            tvRise.text = maxData.toString()
            tvRisePercent.text = maxData.toString()
            tvLastTermLabel.text = "上月"
            tvThisTermLabel.text = "本月"
            tvRiseLabel.text = "环比增长"

        }
    }

    /**
     * Called by the chart for each highlighted entry.
     */
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        super.refreshContent(e, highlight)
        val xId = e!!.x
        // Math.round on a Float gives an Int, so integer division maps two consecutive x positions
        // to one row. For example, x 4.0 rounds to 4 and gives row 2, and x 5.3 rounds to 5 and
        // also gives row 2.
        val index = Math.round(xId)/2

        // An out-of-range row leaves the previous text in place instead of throwing.
        if (index in 0 until datas.size) {
            tvCarType.text = datas[index].carModelName
            tvLastTerm.text = datas[index].lastTerm
            tvThisTerm.text = datas[index].thisTerm
            tvRise.text = datas[index].rise
            // Only risePercent gets a percent sign appended; the other values are shown exactly as
            // stored.
            tvRisePercent.text = datas[index].risePercent + "%"
            // mType 1 uses last month, this month and month-on-month growth labels. Any other
            // value uses same period, this period and year-on-year growth labels.
            if (mType != 1) {
                tvLastTermLabel.text = "同期"
                tvThisTermLabel.text = "本期"
                tvRiseLabel.text = "同比增长"
            } else {
                tvLastTermLabel.text = "上月"
                tvThisTermLabel.text = "本月"
                tvRiseLabel.text = "环比增长"
            }
        }
    }

    override fun getOffset(): MPPointF {
        // Shifts the popup left by half its width to centre it on the point, and up by its full
        // height plus 10 pixels so it sits just above the point.
        return MPPointF((-(width / 2)).toFloat(), (-height - 10).toFloat())
    }

}
