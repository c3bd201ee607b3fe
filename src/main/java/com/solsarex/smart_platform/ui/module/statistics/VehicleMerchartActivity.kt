/*
 * Shows a paged list of vehicle-entry statistics per merchant, with a header row of totals above
 * the list. onInit adds the header, and only once that has run are the click handlers and search
 * listener wired and the first page loaded, because auto-load is off. Several pieces of state
 * together decide what every onLoad request asks for: the date choice (mDateIndex, plus mStartDate
 * and mEndDate for a custom range), mSortIndex, the search text and mParams. onLoad fetches 20
 * rows per page and also fills the header totals. A row click turns the current date choice into
 * explicit start and end times, then opens the vehicle list for that merchant.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.VehicleMerchantListData
import com.solsarex.smart_platform.entity.VehicleMerchantParams
import com.solsarex.smart_platform.entity.VehicleMerchart
import com.solsarex.smart_platform.service.StatisticService
import com.solsarex.smart_platform.ui.module.enter_register.VehicleListActivity
import com.solsarex.smart_platform.ui.view.popup.TypeSelectPop
import com.solsarex.smart_platform.ui.view.popup.VehicleMerchantDateSelectPop
import com.solsarex.smart_platform.ui.widget.VehicleMerchartAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils

import cn.solsarex.android.common.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_vehicle_merchart.*
import kotlinx.android.synthetic.main.head_vehicle_merchart.*

class VehicleMerchartActivity : ListActivity<VehicleMerchartAdapter, VehicleMerchart>() {

    // Custom range bounds in yyyy-MM-dd form. They are assigned only when a same-year custom range
    // is confirmed, at which point mDateIndex becomes 5.
    private var mStartDate: String? = null
    private var mEndDate: String? = null

    /**
     * 时间下拉选项索引
     */
    private var mDateIndex = 1

    /**
     * 排序下拉选项
     */
    private var mSortList = arrayListOf("默认排序", "进场车辆数升序", "进场车辆数降序", "交易量升序", "交易量降序")

    /**
     * 排序下拉选项索引
     */
    private var mSortIndex = 0

    // Seller and category filter sent with every request. It is replaced when onActivityResult
    // gets RESULT_OK for request code 137.
    private var mParams = VehicleMerchantParams()

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VehicleMerchartActivity::class.java))
        }
    }

    override fun onCreateContentResId(): Int = R.layout.activity_vehicle_merchart

    override fun onCreateAdapter(): VehicleMerchartAdapter = VehicleMerchartAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("车辆进场统计(按商家)")

        val mHeaderView = layoutInflater.inflate(R.layout.head_vehicle_merchart, null)
        adapter.setHeaderView(mHeaderView)
        // Deferred with post, so the header's views reached through the synthetic properties, such
        // as etv_search, are in the hierarchy before listeners are set and the first load reads
        // the search text.
        mHeaderView.post {
            initEvent()

            // skipInitialValue stops an extra load at subscription time. After that, every text
            // change restarts loading from the first page.
            RxTextView.afterTextChangeEvents(etv_search).skipInitialValue().observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onLoad(false) }


            // Needed because isAutoLoad returns false, so the base list will not start this first
            // load itself.
            onLoad(false)
        }
    }

    private fun initEvent() {

        view_date.setOnClickListener {
            val dateSelectPop = VehicleMerchantDateSelectPop(this, mDateIndex)
            dateSelectPop.setListener(object : VehicleMerchantDateSelectPop.OnSelectListener {
                override fun onSelect(index: Int) {
                    // Index 5 opens the custom range dialog, and indices 0 to 4 are presets. Any
                    // other index leaves the label empty but still reloads.
                    if (index != 5) {
                        mDateIndex = index
                        tv_date.text = when (mDateIndex) {
                            0 -> "昨日"
                            1 -> "今日"
                            2 -> "本月"
                            3 -> "上月"
                            4 -> "本年"
                            else -> ""
                        }
                        onLoad(false)
                    } else {
                        val dialog = DateSelectUtils(this@VehicleMerchartActivity, false)
                        dialog.showDateDialog(mStartDate, mEndDate, object : DateSelectUtils.Listener {
                            override fun onConfirm(startDate: String, endDate: String) {
                                // Both dates are parsed only to compare their years. A range
                                // running from December into January is rejected, and the early
                                // return skips dismiss, so the dialog stays open for another
                                // choice.
                                val calendar = Calendar.getInstance()
                                val sdf = SimpleDateFormat("yyyy-MM-dd")
                                calendar.time = sdf.parse(startDate)
                                val startYear = calendar.get(Calendar.YEAR)
                                calendar.time = sdf.parse(endDate)
                                val endYear = calendar.get(Calendar.YEAR)
                                if (startYear != endYear) {
                                    ToastUtils.show("只能查询同一年的时间范围")
                                    return
                                }
                                mStartDate = startDate
                                mEndDate = endDate
                                // Index 5 makes both the request and onItemClick use mStartDate
                                // and mEndDate.
                                mDateIndex = 5
                                tv_date.text = mStartDate + " 至 " + mEndDate
                                dialog.dismiss()
                                onLoad(false)
                            }
                        })
                    }
                }
            })
            // The arrow shows the collapsed icon while the popup is open, and the dismiss listener
            // restores the expanded icon.
            dateSelectPop.show(view_anchor2)
            dateSelectPop.setOnDismissListener {
                img_date_arrow.setImageResource(R.mipmap.icon_arrow_zhankai_white)
            }
            img_date_arrow.setImageResource(R.mipmap.icon_arrow_shouqi_white)
        }

        // The safe call means no listener is set if view_filter is null. The chosen filter comes
        // back through onActivityResult.
        view_filter?.setOnClickListener {
            MerchantFilterActivity.start(this, mParams)
        }

        view_sort.setOnClickListener {
            // The chosen index is sent to the server unchanged, so its meaning follows the order
            // of mSortList.
            val mPopupWindow = TypeSelectPop(this, mSortList, mSortIndex)
            mPopupWindow.setListener(object : TypeSelectPop.OnSelectListener {
                override fun onSelect(index: Int) {
                    mSortIndex = index
                    onLoad(false)
                }

            })
            mPopupWindow.show(view_anchor)
            mPopupWindow.setOnDismissListener {
                tv_sort.setTextColor(Color.parseColor("#1f1f1f"))
                img_sort.setImageResource(R.mipmap.icon_arrow_zhankai)
            }
            // Label and arrow are highlighted while the sort popup is open, and the dismiss
            // listener resets them.
            tv_sort.setTextColor(Color.parseColor("#0062ff"))
            img_sort.setImageResource(R.mipmap.icon_arrow_shouqi)
        }
    }

    override fun isAutoLoad(): Boolean = false

    override fun onLoad(isLoadMore: Boolean) {
        // Page size 20 must match the size passed to the service. For example, offset 0 gives page
        // 1 and offset 20 gives page 2.
        val start = listData.getPageStart(isLoadMore)
        val page: Int = start / 20 + 1
        // The query is captured so the response can be checked against the text that produced it.
        val query = etv_search.text.toString()

        StatisticService.vehicleEntryStatisticsForShop(
                page,
                20,
                mDateIndex,
                mStartDate,
                mEndDate,
                query,
                mParams.sellerId,
                mParams.catId,
                mSortIndex
        )
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<VehicleMerchantListData>() {
                    override fun onSucceed(t: VehicleMerchantListData?) {
                        // A response is dropped if the search field has changed since the request
                        // was sent, so a slow older request cannot overwrite newer results.
                        if (query != etv_search.text.toString()) return
                        t?.other?.let {
                            tv_car_number.text = it.total_car_amount
                            // A plus sign is added only for positive rates. So "12.5" shows
                            // "+12.5%", "-3" shows "-3%" and "0" shows "0%".
                            tv_car_incr_rate.text = (if (NumberUtils.toDouble(it.total_car_amount_incr_rate) > 0.0) "+" else "") +
                                    it.total_car_amount_incr_rate + "%"

                            // Weight totals are shown with two decimal places.
                            tv_weight.text = NumberUtils.toString(it.total_net_weight, 2)
                            tv_weight_incr_rate.text = (if (NumberUtils.toDouble(it.total_net_weight_incr_rate) > 0.0) "+" else "") +
                                    it.total_net_weight_incr_rate + "%"

                            tv_pre_car_number.text = "同期 " + it.total_pre_car_amount
                            tv_pre_weight.text = "同期 " + NumberUtils.toString(it.total_pre_net_weight, 2)

                            tv_payable_amount.text = it.total_payable_amount
                            tv_actual_amount.text = it.total_actual_amount
                            tv_treat_amount.text = it.total_treat_amount
                        }

                        // The requested offset is stored on the response before it is handed to
                        // the base list's onLoadSuccess.
                        t?.start = start
                        onLoadSuccess(t)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 137 does anything. It replaces mParams and reloads from
        // the first page.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                137 -> {
                    mParams = data?.getSerializableExtra("params") as VehicleMerchantParams
                    onLoad(false)
                }
                else -> {
                }
            }
            else -> {
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val merchant = list[position]

        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var startDate = ""
        var endDate = ""

        // Turns a preset index into explicit dates, using the same five presets as the date
        // popup's labels.
        when (mDateIndex) {
            0 -> {  // 昨天
                calendar.add(Calendar.DAY_OF_MONTH, -1)
                startDate = sdf.format(calendar.time)
                endDate = sdf.format(calendar.time)
            }
            1 -> {  // 今天
                startDate = sdf.format(calendar.time)
                endDate = sdf.format(calendar.time)
            }
            2 -> {  // 本月
                endDate = sdf.format(calendar.time)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                startDate = sdf.format(calendar.time)
            }
            // Going to day 1 and stepping back one day lands on the last day of the previous
            // month. Setting day 1 again gives that month's start. So any day in March yields the
            // end of February and the 1st of February.
            3 -> {  // 上月
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                calendar.add(Calendar.DAY_OF_MONTH, -1)
                endDate = sdf.format(calendar.time)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                startDate = sdf.format(calendar.time)
            }
            4 -> {  // 本年
                endDate = sdf.format(calendar.time)
                calendar.set(Calendar.DAY_OF_YEAR, 1)
                startDate = sdf.format(calendar.time)
            }
            else -> {   //自定义
                // These are non-null here because index 5 is only set after both bounds have been
                // assigned.
                startDate = mStartDate!!
                endDate = mEndDate!!
            }
        }
        // Appending the times makes the range cover both end days whole. A single-day preset like
        // today becomes 00:00:00 to 23:59:59 on the same date.
        startDate += " 00:00:00"
        endDate += " 23:59:59"

        VehicleListActivity.startByMerchant(this, merchant.user_id, merchant.user_name, startDate, endDate)
    }
}
