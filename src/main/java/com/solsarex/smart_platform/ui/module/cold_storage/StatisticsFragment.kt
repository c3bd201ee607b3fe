/*
 * Shows monthly courier fee statistics as a list: onLoad requests
 * ColdStorageService.courierFeeStat for mMonth, writes the summary figures from data.other into
 * three TextViews, and hands data.list to onLoadSuccess. mMonth is the shared state. onInit sets
 * it to the current month. The two tabs switch it between the current and the previous month, and
 * the month label opens a year-month picker. Each of these changes updates the month label and
 * calls onLoad(false). mIndex holds the active tab so a repeat tap on the same tab does nothing.
 * Tapping a row opens OrderListActivity for that row's date.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.StatisticsData
import com.solsarex.smart_platform.entity.cold_storage.StatisticsItem
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.widget.ColdStorageStaticticsAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

import java.text.SimpleDateFormat
import java.util.Calendar

class StatisticsFragment : ListFragment<ColdStorageStaticticsAdapter, StatisticsItem>() {

    /**
     * mFormat1 builds the month string sent to the service and read back from the picker; mFormat2
     * formats the same month for the label.
     */
    private var mFormat1: SimpleDateFormat = SimpleDateFormat("yyyy-MM")
    private var mFormat2: SimpleDateFormat = SimpleDateFormat("yyyy年MM月")

    /**
     * The picker sets 2, so after a picker choice a tap on either tab always reloads.
     */
    private var mIndex = 0//0-本月 1-上月 2-其他
    /**
     * Null until onInit runs; passed unchanged to courierFeeStat.
     */
    private var mMonth: String? = null//yyyy-MM


    override fun onCreateAdapter(): ColdStorageStaticticsAdapter {
        return ColdStorageStaticticsAdapter(list)
    }

    override fun onCreateContentResId(): Int {
        return R.layout.frag_cold_storage_statistics
    }

    /**
     * isLoadMore is not used, so every call requests the whole of mMonth.
     */
    override fun onLoad(isLoadMore: Boolean) {
        ColdStorageService.courierFeeStat(mMonth)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object :
                HttpObserver<StatisticsData?>() {
                override fun onSucceed(data: StatisticsData?) {
                    // A null body leaves both the summary and the list as they were, because
                    // onLoadSuccess is skipped.
                    if (data == null) return
                    // When other is null, the summary keeps the previous month's figures.
                    if (data.other != null) {
                        requireView().findViewById<TextView>(R.id.tv_in_package).text =
                            data.other!!.inPackages
                        requireView().findViewById<TextView>(R.id.tv_out_package).text =
                            data.other!!.outPackages
                        requireView().findViewById<TextView>(R.id.tv_amount).text =
                            data.other!!.pieceAmount
                    }
                    onLoadSuccess(data.list)
                }
            })

    }

    /**
     * The current month is the default, and the summary numbers and the first tab start bold.
     */
    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        val c: Calendar = Calendar.getInstance()
        mMonth = mFormat1.format(c.time)

        requireView().findViewById<TextView>(R.id.tv_month).text = mFormat2.format(c.time)
        requireView().findViewById<TextView>(R.id.tv_in_package).paint.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.tv_out_package).paint.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.tv_amount).paint.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.tv_month1).paint.isFakeBoldText = true

        requireView().findViewById<LinearLayout>(R.id.ll_month1).setOnClickListener {
            // Tapping the tab that is already active does not trigger another request.
            if (mIndex == 0) return@setOnClickListener
            mIndex = 0
            requireView().findViewById<TextView>(R.id.tv_month1)
                .setTextColor(Color.parseColor("#0062FF"))
            requireView().findViewById<TextView>(R.id.tv_month1).paint.isFakeBoldText = true
            requireView().findViewById<TextView>(R.id.tv_month2)
                .setTextColor(Color.parseColor("#1F1F1F"))
            requireView().findViewById<TextView>(R.id.tv_month2).paint.isFakeBoldText = false

            requireView().findViewById<View>(R.id.line_month1).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.line_month2).visibility = View.INVISIBLE
            val c: Calendar = Calendar.getInstance()
            mMonth = mFormat1.format(c.time)
            requireView().findViewById<TextView>(R.id.tv_month).text = mFormat2.format(c.time)

            onLoad(false)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_month2).setOnClickListener {
            if (mIndex == 1) return@setOnClickListener
            mIndex = 1
            requireView().findViewById<TextView>(R.id.tv_month2)
                .setTextColor(Color.parseColor("#0062FF"))
            requireView().findViewById<TextView>(R.id.tv_month2).paint.isFakeBoldText = true
            requireView().findViewById<TextView>(R.id.tv_month1)
                .setTextColor(Color.parseColor("#1F1F1F"))
            requireView().findViewById<TextView>(R.id.tv_month1).paint.isFakeBoldText = false

            requireView().findViewById<View>(R.id.line_month2).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.line_month1).visibility = View.INVISIBLE
            val c: Calendar = Calendar.getInstance()
            // Calendar.add also moves back the year, so in January this selects December of the
            // previous year.
            c.add(Calendar.MONTH, -1)
            mMonth = mFormat1.format(c.time)
            requireView().findViewById<TextView>(R.id.tv_month).text = mFormat2.format(c.time)

            onLoad(false)
        }
        // The picker opens at mMonth and returns the chosen month as a string in the yyyy-MM
        // pattern.
        requireView().findViewById<TextView>(R.id.tv_month).setOnClickListener {
            DateSelectUtils2(
                activity!!,
                booleanArrayOf(true, true, false, false, false, false), "yyyy-MM"
            ).showDateDialog(mMonth, object : DateSelectUtils2.Listener {
                override fun onConfirm(date: String?) {
                    mIndex = 2
                    mMonth = date
                    val c: Calendar = Calendar.getInstance()
                    // The picked string is parsed with mFormat1 only to re-format it for the
                    // label; a string that does not match makes parse throw a ParseException.
                    c.time = (mFormat1.parse(mMonth))
                    requireView().findViewById<TextView>(R.id.tv_month).text =
                        mFormat2.format(c.time)
                    onLoad(false)
                }
            })
        }
    }

    /**
     * The clicked row's date is passed to OrderListActivity.start.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        OrderListActivity.start(activity!!, list[position].date)
    }
}
