/*
 * Edits a MonitorFilterEntity received under the "search" extra and returns it under "params" with
 * RESULT_OK when the user confirms. The market or stall comes back from StallSelectActivity
 * through onActivityResult, and the date range comes from a DateSelectUtils dialog. Each change is
 * written into mSearchParams before refreshUI redraws the labels from it. Reset swaps in a fresh
 * entity, and start launches the screen with request code 140.
 */
package com.solsarex.smart_platform.ui.module.central_settlement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.MonitorFilterEntity
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.ui.module.enter_register.StallSelectActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils

import java.text.SimpleDateFormat
import java.util.Calendar

class FilterActivity : ToolbarActivity() {
    /**
     * Working copy of the filter: every handler writes into it, and refreshUI and the confirm
     * button read from it.
     */
    var mSearchParams = MonitorFilterEntity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_central_settlement_monitor_filter)
        setToolbarTitle("筛选")
        // Relies on the caller having used start, which always supplies this extra.
        mSearchParams = intent.getSerializableExtra("search") as MonitorFilterEntity

        findViewById<LinearLayout>(R.id.view_shop).setOnClickListener {
            StallSelectActivity.start(this, null, false)
        }

        findViewById<LinearLayout>(R.id.view_date).setOnClickListener {
            val dialog = DateSelectUtils(this, false)
            dialog.showDateDialog(
                mSearchParams.startDate,
                mSearchParams.endDate,
                object : DateSelectUtils.Listener {
                    override fun onConfirm(startDate: String, endDate: String) {
                        // One Calendar is reused for both dates and only the years are compared.
                        // So 2022-12-30 to 2023-01-02 is rejected, while 2022-01-01 to 2022-12-31
                        // passes; both strings must be in yyyy-MM-dd form.
                        val startCalendar = Calendar.getInstance()
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                        startCalendar.time = simpleDateFormat.parse(startDate)
                        val startYear = startCalendar.get(Calendar.YEAR)

                        startCalendar.time = simpleDateFormat.parse(endDate)
                        val endYear = startCalendar.get(Calendar.YEAR)

                        if (startYear != endYear) {
                            ToastUtils.show("只能查询同一年的时间范围")
                            // Returning here leaves the dialog open and keeps the previous range
                            // in mSearchParams.
                            return
                        }

                        if (null != startDate) {
                            mSearchParams.startDate = startDate
                        }
                        if (null != endDate) {
                            mSearchParams.endDate = endDate
                        }
                        findViewById<TextView>(R.id.tv_date).text = "$startDate - $endDate"
                        dialog.dismiss()
                    }
                })
        }

        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener {
            // Replacing the entity, rather than clearing fields, resets every value at once,
            // seller and merchant included.
            mSearchParams = MonitorFilterEntity()
            refreshUI()
        }
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            // The whole edited entity goes back as one Serializable extra.
            val intent = Intent().apply {
                putExtra("params", mSearchParams)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        refreshUI()
    }

    private fun refreshUI() {
        // With an area id, the label shows the area name, plus a dash and the stall code when a
        // stall is set. For example, area "A1" and stall "24" give "A1-24"; with no area id it
        // shows 全部.
        if (!isIdEmpty(mSearchParams.areaId)) {
            findViewById<TextView>(R.id.tv_shop_name).text =
                "${mSearchParams.areaName}${if (mSearchParams.propertyName.isNullOrEmpty()) "" else "-" + mSearchParams.propertyName}"
        } else {
            findViewById<TextView>(R.id.tv_shop_name).text = "全部"
        }

        findViewById<TextView>(R.id.tv_date).text = "${mSearchParams.startDate} - ${mSearchParams.endDate}"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }

        // 104 carries either a market, flagged by is_region, or a stall. Picking a market clears
        // any earlier stall so the two cannot disagree, while a stall also sets its own region.
        when (requestCode) {
            104 -> {
                // 市场、摊位选择返回
                if (data != null && data.getBooleanExtra("is_region", false)) {
                    // 选择市场
                    val region = data.getSerializableExtra("region") as Region
                    this.mSearchParams.areaId = region.regionId
                    this.mSearchParams.areaName = region.regionName
                    this.mSearchParams.propertyId = null
                    this.mSearchParams.propertyName = null
                } else {
                    // 选择商位
                    val stall = data?.getSerializableExtra("data") as Stall
                    this.mSearchParams.propertyId = stall.id
                    this.mSearchParams.propertyName = stall.code
                    this.mSearchParams.areaId = stall.regionId
                    this.mSearchParams.areaName = stall.regionName
                }
                refreshUI()
            }

            // Sets only the seller and merchant fields, leaving market and stall as they were.
            135 -> {
                // 选择商户
                val stall = data?.getSerializableExtra("data") as Stall
                this.mSearchParams.sellerId = stall.sellerId
                this.mSearchParams.merchant = stall.merchant
                refreshUI()
            }
        }
    }

    companion object {
        fun start(activity: Activity, search: MonitorFilterEntity) {
            val intent = Intent(activity, FilterActivity::class.java).apply {
                putExtra("search", search)
            }
            // The result reaches the caller's onActivityResult under request code 140.
            activity.startActivityForResult(intent, 140)
        }
    }
}
