/*
 * Shows the product arrival statistics screen with its title and the time the figures were
 * updated. The date fields keep the default query choice, type 4, covering the last seven days.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.os.Bundle
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.DateUtils

import com.solsarex.smart_platform.R

class ProductStatisticsActivity : ToolbarActivity() {

    private var mIsDateDialogShow = false
    private var mDateType = 4 //时间查询类型：0本周，1上周，2本月，3上月，4最近7天，5最近30天，6自定义时间
    private var mDateTypeList = arrayOf("本周", "上周", "本月", "上月", "近七天", "近30天", "自定义")
    /**
     * With the end date set to today, starting six days back covers seven calendar days, today
     * included.
     */
    private var mStartDate = DateUtils.getLastDays(6, "yyyy-MM-dd")
    private var mEndDate = DateUtils.getToday()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_statistics)
        setToolbarTitle("到货商品统计")
        // The timestamp is taken once when the screen is created, formatted as month-day
        // hour:minute, and is not refreshed.
        findViewById<TextView>(R.id.tv_update_time).text =
            "更新于 ${DateUtils.getToday("MM-dd HH:mm")}"
    }

}
