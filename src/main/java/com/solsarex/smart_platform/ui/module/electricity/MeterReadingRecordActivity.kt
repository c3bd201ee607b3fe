/*
 * Lists electricity meter reading records page by page, filtered by a date range, a search keyword
 * and the options returned from MeterFilterActivity. The shared param object and the
 * startDate/endDate pair hold the current query; the search box, the date picker dialog and the
 * filter screen each change part of that state and then call refresh(). refresh() leads, through
 * the ListActivity base, to onLoad, which sends the whole query to ElectricityService.readLogList.
 * Search subscriptions are disposed in onDestroy, and load requests are bound to the activity's
 * lifecycle.
 */
package com.solsarex.smart_platform.ui.module.electricity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ElectricityRecordEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.service.ElectricityService
import com.solsarex.smart_platform.ui.widget.MeterReadingRecordAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.DateUtil
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.ToastUtils
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils

import kotlinx.android.synthetic.main.activity_meter_reading_record.*

class MeterReadingRecordActivity : ListActivity<MeterReadingRecordAdapter, ElectricityRecordEntity>() {

    // Shared query object. The search box sets only keyword, and onActivityResult sets only the
    // filter fields, so neither change wipes out the other.
    var param = MeterFilterActivity.Search()
    // The defaults use the same helpers as the "本月" option in initEvent, so the first load matches
    // that choice.
    var startDate: String = DateUtil.getFirstDayOfMonth()
    var endDate: String =  DateUtil.getDate()
    // Kept so that onDestroy can stop the debounced search stream.
    private var mSearchDisposable: Disposable? = null

    override fun onInit(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_filter).visibility = View.VISIBLE
        et_search.hint = "搜索表计名称/关联物业"

        initEvent()

        tv_time.text = "$startDate 至 $endDate"

        // skipInitialValue stops a load on startup. Debounce waits until typing pauses for
        // Constant.TEXT_CHANGE_TIME_SPAN milliseconds, then observeOn brings the result back to
        // the main thread so the view can be read and refresh() can run.
        mSearchDisposable = RxTextView.textChanges(et_search)
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<CharSequence> {
                    override fun accept(t: CharSequence) {
                        // The keyword is read again from the view rather than taken from the
                        // emitted value t.
                        param.keyword = et_search.text.toString()
                        refresh()
                    }

                })
    }

    override fun onDestroy() {
        mSearchDisposable?.dispose()
        super.onDestroy()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_meter_reading_record
    }

    override fun onCreateAdapter(): MeterReadingRecordAdapter {
        return MeterReadingRecordAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // This is the zero-based item offset. With a fixed page size of 20 it maps to a one-based
        // page number, so offset 0 gives page 1 and offset 40 gives page 3.
        val start = listData.getPageStart(isLoadMore)
        ElectricityService
                .readLogList(start / 20 + 1, 20,
                        startDate,
                        endDate,
                        param)
                .compose(ResponseTransformer.transform())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<ElectricityRecordEntity>>() {
                    override fun onSucceed(t: ListData<ElectricityRecordEntity>?) {
                        // The offset is written onto the result so onLoadSuccess knows where the
                        // page belongs. A null result is still passed through.
                        t?.start = start
                        onLoadSuccess(t)
                    }
                })
    }

    /**
     * 初始化事件
     */
    fun initEvent() {
        findViewById<TextView>(R.id.tv_filter).setOnClickListener {
            // The current param is handed to the filter screen. Its choices come back through
            // onActivityResult.
            MeterFilterActivity.start(this, param)
        }

        tv_time_des.setOnClickListener {
            val week = arrayListOf("本月", "上月", "自定义")
            //参数：上下文 标题 数据集合
            val dialog = BottomSelectDialog(activity!!, "选择日期", week)
            //回调
            dialog.setListener(object : BottomSelectDialog.Listener {
                // Positions follow the week list: 0 is this month, 1 is last month and 2 is a
                // custom range.
                override fun onSelect(position: Int) {
                    if (position == 0) {//本月
                        tv_time_des.text = "本月"
                        startDate = DateUtil.getFirstDayOfMonth()
                        endDate =  DateUtil.getDate()
                        refresh()
                    } else if (position == 1) {//上月
                        tv_time_des.text = "上月"
                        startDate = DateUtils.getBeforeMonthFirstDay()
                        endDate = DateUtils.getBeforeMonthLastDay()
                        refresh()
                    } else if (position == 2) {//自定义
                        // For a custom range the picker opens with the current range. Nothing
                        // changes until onConfirm.
                        val date = DateSelectUtils(this@MeterReadingRecordActivity, false)
                        date.showDateDialog(startDate, endDate, object : DateSelectUtils.Listener {
                            override fun onConfirm(start: String, end: String) {
                                tv_time_des.text = "自定义"
                                //判断是否同一年
                                val startC: Calendar = Calendar.getInstance()
                                val endC: Calendar = Calendar.getInstance()
                                val format = SimpleDateFormat("yyyy-MM-dd")
                                startC.time = format.parse(start)
                                val startYear = startC.get(Calendar.YEAR)
                                endC.time = format.parse(end)
                                val endYear = endC.get(Calendar.YEAR)
                                // A range that spans two years shows a toast and returns before
                                // dismiss, so the picker stays open for another choice.
                                if (startYear != endYear) {
                                    ToastUtils.show("只能查询同一年的时间范围")
                                    return
                                }
                                if (start != null) {
                                    startDate = start
                                }
                                if (end != null) {
                                    endDate = end
                                }
                                tv_time.text = "$start 至 $end"
                                date.dismiss()
                                refresh()
                            }
                        })
                    }
                    tv_time.text = "$startDate 至 $endDate"
                }
            })
            dialog.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //筛选页返回
        if (Activity.RESULT_OK == resultCode && 139 == requestCode) {
            if (data == null) {
                return
            }
            val extra = data.getSerializableExtra("data")
            if (extra != null) {
                // Five filter fields are copied into the existing param rather than replacing it.
                // This keeps the search keyword, and one refresh then applies everything.
                val search = extra as MeterFilterActivity.Search
                param.operator = search.operator
                param.operatorId = search.operatorId
                param.fullName = search.fullName
                param.deviceType = search.deviceType
                param.areaIds = search.areaIds
                refresh()
            }
        }
    }

}
