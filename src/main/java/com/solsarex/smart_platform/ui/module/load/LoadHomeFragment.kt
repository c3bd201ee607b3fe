/*
 * Loads a summary from LoadHomeService and renders one of two layouts, chosen by the stored user
 * type. onLoad picks the layout and is run again by swipe-refresh, the refresh button and a
 * successful sign-in. Each request ends in onFinish, which stops the refresh spinner. The non-"2"
 * layout keeps its last response in mInfo for the call and detail buttons. It may also start a
 * one-second countdown: mHandler posts mRunnable, which calls refreshCountUi, which lowers mCount
 * until it reaches zero and then enables signing. Pending ticks are removed on every reload and on
 * destroy.
 */
package com.solsarex.smart_platform.ui.module.load

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ProgressFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.SystemActionUtils
import cn.solsarex.android.common.util.ToastUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.entity.load.LoadHomeData
import com.solsarex.smart_platform.service.LoadHomeService
import com.solsarex.smart_platform.ui.widget.LoadAdapter2
import com.solsarex.smart_platform.utils.HttpObserver
import kotlinx.android.synthetic.main.frag_load_home.*
import java.text.SimpleDateFormat
import java.util.Calendar

class LoadHomeFragment : ProgressFragment() {

    /**
     * Backing list held by the adapter; both layouts clear and refill it in place, so the adapter
     * always sees the same list object.
     */
    private var mOrderList = ArrayList<LoadEntity>()
    /**
     * Built during field initialisation from mOrderList, so it must stay declared after that list.
     */
    private var mOrderAdapter = LoadAdapter2(mOrderList)

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        rv_order.layoutManager = LinearLayoutManager(context)
        rv_order.adapter = mOrderAdapter
        // The click position indexes straight into mOrderList, which only works while the list and
        // the adapter stay in step.
        mOrderAdapter.setOnItemClickListener { adapter, view, i ->
            LoadDetailActivity.start(activity!!, mOrderList[i].orderId)
        }
        initEvent()
    }

    override fun onLoad() {
        // Cancels any countdown still running before the reload, so a fresh countdown cannot tick
        // alongside an old one.
        mHandler.removeCallbacks(mRunnable)
        // 判断角色身份  2  装卸工
        if (SpUtils.getString("sp_user_type") == "2") {
            ll_zhuangxie_total.visibility = View.VISIBLE
            ll_scheduling.visibility = View.GONE
            ll_duanyun_total.visibility = View.GONE
            getZhuangXieInfo()
        } else {
            ll_zhuangxie_total.visibility = View.GONE
            ll_duanyun_total.visibility = View.VISIBLE
            ll_scheduling.visibility = View.VISIBLE
            getDuanYunInfo()
        }
    }

    private fun getZhuangXieInfo() {
        LoadHomeService.getHeadInfo2()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<LoadHomeData>() {
                override fun onSucceed(t: LoadHomeData?) {
                    // Fields of a null or partial response reach NumberUtils as null.
                    tv_not_complete_count.text = NumberUtils.toStringDecimal(t?.toBeCompletedCount)
                    tv_tobe_collected_amount.text = NumberUtils.toString(t?.amountTobeCollected, 2)
                    tv_today_count.text = "今日接单: " + NumberUtils.toStringDecimal(t?.todayOrderNumber)
                    tv_receive_amount.text = "已收款金额: " + NumberUtils.toString(t?.amountHasBeen, 2)

                    // Only a non-empty list replaces the adapter contents; a null or empty list
                    // hides the section and leaves mOrderList untouched.
                    if (t?.toBeCompletedLists == null || t?.toBeCompletedLists?.isEmpty()!!) {
                        ll_no_pay_order.visibility = View.GONE
                    } else {
                        ll_no_pay_order.visibility = View.VISIBLE
                        tv_no_pay_count.text = "待完成订单(${t?.toBeCompletedLists?.size})"
                        mOrderList.clear()
                        mOrderList.addAll(t.toBeCompletedLists!!)
                        mOrderAdapter.notifyDataSetChanged()
                    }
                }

                override fun onFinish() {
                    swipe_refresh_layout.isRefreshing = false
                }
            })
    }

    private fun getDuanYunInfo() {
        LoadHomeService.getHeadInfo()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<LoadHomeData>() {

                override fun onSucceed(t: LoadHomeData?) {
                    // Stored even when null, so the call and detail buttons act on the latest
                    // response.
                    mInfo = t
                    t?.let { info ->
                        tv_order_number.text = info.todayOrderNumber
                        tv_amount_not_collect.text = NumberUtils.toString(info.amountTobeCollected, 2)

                        // All three order and queue sections are hidden first; the branches below
                        // reveal at most one of them.
                        ll_dealing_order.visibility = View.GONE
                        ll_queue_info_empty.visibility = View.GONE
                        ll_queue_info.visibility = View.GONE

                        // Only "0" shows the shift hours and the sign-in panel; any other value
                        // shows the no-schedule panel.
                        if (info.isSchedulingExist == "0") {
                            tv_scheduling_title.text = "我的班次(${info.officeHours02} ~ ${info.closingTime02})"
                            ll_no_scheduling.visibility = View.GONE
                            ll_sign_info.visibility = View.VISIBLE

                            if (null == info.signTime02 || info.signTime02!!.isEmpty()) {//未签到
                                tv_sign_state.text = "今日未签到"
                                tv_sign_state.setCompoundDrawables(null, null, null, null)

                                // The shift start (nowDate) and end (endWorkDate) are built by
                                // copying the hour and minute of each parsed "HH:mm" string onto
                                // today's date with seconds zeroed; parse throws on text in
                                // another format.
                                val sdf = SimpleDateFormat("HH:mm")
                                val now = Calendar.getInstance()

                                val nowDate = Calendar.getInstance()
                                val startWorkDate = sdf.parse(info.officeHours02)
                                nowDate.set(Calendar.HOUR_OF_DAY, startWorkDate.hours)
                                nowDate.set(Calendar.MINUTE, startWorkDate.minutes)
                                nowDate.set(Calendar.SECOND, 0)

                                val endWorkDate = Calendar.getInstance()
                                val endWork = sdf.parse(info.closingTime02)
                                endWorkDate.set(Calendar.HOUR_OF_DAY, endWork.hours)
                                endWorkDate.set(Calendar.MINUTE, endWork.minutes)
                                endWorkDate.set(Calendar.SECOND, 0)

                                // Example with a shift of 08:00–17:00: at 07:30 the first branch
                                // runs with a 1800 s countdown, at 12:00 the else branch enables
                                // signing, and at 18:00 the second branch shows the out-of-range
                                // text. At exactly 08:00:00.000 the first branch runs but shows
                                // the fixed text with no countdown.
                                when {
                                    now.timeInMillis <= nowDate.timeInMillis -> run {
                                        tv_sign.visibility = View.VISIBLE
                                        tv_sign.isEnabled = false
                                        tv_sign.rvBackgroundColor = Color.parseColor("#900062FF")

                                        tv_refresh.visibility = View.VISIBLE
                                        if (now.timeInMillis < nowDate.timeInMillis) {
                                            // Whole seconds until the shift starts, rounded down;
                                            // refreshCountUi then counts down from here.
                                            mCount = ((nowDate.timeInMillis - System.currentTimeMillis()) / 1000).toInt()
                                            refreshCountUi()
                                        } else {
                                            tv_sign.text = "不在签到时间范围"
                                        }
                                    }
                                    now.timeInMillis >= endWorkDate.timeInMillis -> run {
                                        tv_sign.visibility = View.VISIBLE
                                        tv_sign.isEnabled = false
                                        tv_sign.rvBackgroundColor = Color.parseColor("#900062FF")
                                        tv_refresh.visibility = View.VISIBLE
                                        tv_sign.text = "不在签到时间范围"
                                    }
                                    else -> run {
                                        tv_sign.visibility = View.VISIBLE
                                        tv_sign.isEnabled = true
                                        tv_sign.rvBackgroundColor = resources.getColor(R.color.colorAccent)
                                        tv_sign.text = "上班签到"
                                        tv_refresh.visibility = View.GONE
                                    }
                                }
                            } else {//已签到
                                // Once signed in, the sign and refresh buttons are hidden and the
                                // panel shows either the current order or the queue.
                                tv_sign_state.text = info.signTime02 + "已签到"
                                val drawable = resources.getDrawable(R.mipmap.icon_selected_14)
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                                tv_sign_state.setCompoundDrawables(drawable, null, null, null)
                                tv_sign.visibility = View.GONE
                                tv_refresh.visibility = View.GONE

                                // An order in progress takes priority; the queue position is shown
                                // only when there is none.
                                info.underwayOrderInfo?.let { underwayOrderInfo ->
                                    ll_dealing_order.visibility = View.VISIBLE
                                    tv_stall_area.text = underwayOrderInfo.stallArea
                                    tv_car_number.text = "${underwayOrderInfo.contactName}/${underwayOrderInfo.licensePlate}"
                                } ?: run {
                                    ll_queue_info.visibility = View.VISIBLE
                                    val total = "您当前排号${info.nowRowNumber}，前面还有${info.headCount}位"
                                    val spanText = SpannableString(total)
                                    // Colours only the head count: the span runs from just after
                                    // the last "有" up to the last "位", so in "…前面还有3位" just the
                                    // "3" is coloured.
                                    val start = total.lastIndexOf("有") + 1
                                    val end = total.lastIndexOf("位")
                                    spanText.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    tv_queue_info.text = spanText
                                }
                            }
                        } else {
                            tv_scheduling_title.text = "我的班次"
                            ll_sign_info.visibility = View.GONE
                            ll_no_scheduling.visibility = View.VISIBLE
                        }

                        // A null list and an empty list both hide the section; neither clears
                        // mOrderList.
                        info.orderLists?.let { list ->
                            if (list.isNotEmpty()) {
                                ll_no_pay_order.visibility = View.VISIBLE
                                tv_no_pay_count.text = "订单缴费提醒(${list.size})"

                                mOrderList.clear()
                                mOrderList.addAll(list)
                                mOrderAdapter.notifyDataSetChanged()
                            } else {
                                ll_no_pay_order.visibility = View.GONE
                            }
                        } ?: run {
                            ll_no_pay_order.visibility = View.GONE
                        }
                    }
                }

                override fun onFinish() {
                    swipe_refresh_layout.isRefreshing = false
                }
            })
    }

    private fun refreshCountUi() {
        // At zero the countdown stops rescheduling itself and the sign button returns to its
        // enabled state.
        if (mCount <= 0) {
            mHandler.removeCallbacks(mRunnable)
            tv_sign.isEnabled = true

            tv_sign.rvBackgroundColor = resources.getColor(R.color.colorAccent)
            tv_sign.text = "上班签到"
            tv_refresh.visibility = View.GONE
        } else {
            // Example: mCount 3725 gives hour 1, minute 2, second 5, shown as "(01:02:05)"; mCount
            // 125 leaves out the hour and shows "(02:05)".
            val hour = mCount / 3600
            val minute = mCount % 3600 / 60
            val second = mCount % 3600 % 60
            var text = if (hour > 0) {
                "不在签到时间范围(${if (hour > 9) hour.toString() else "0$hour"}:"
            } else {
                "不在签到时间范围("
            }
            text += "${if (minute > 9) minute.toString() else "0$minute"}:"
            text += "${if (second > 9) second.toString() else "0$second"})"
            tv_sign.text = text
            // Lowered before the next post, so each tick one second later shows one second less;
            // mRunnable calls back into this method.
            mCount--
            mHandler.postDelayed(mRunnable, 1000)
        }
    }

    private fun initEvent() {
        swipe_refresh_layout.setOnRefreshListener { onLoad() }

        tv_refresh.setOnClickListener { onLoad() }

        // On success it reloads, which hides the sign button and shows the signed-in time.
        tv_sign.setOnClickListener {
            LoadHomeService.signInWork()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("签到成功")
                        onLoad()
                    }
                })
        }

        tv_sign_record.setOnClickListener {
            SignRecordListActivity.start(activity!!)
        }

        tv_order_list.setOnClickListener {
            LoadListActivity.start(activity!!)
        }

        ll_call.setOnClickListener {
            // Does nothing until a response has arrived that has an order in progress.
            mInfo?.let {
                it.underwayOrderInfo?.let { underwayOrderInfo ->
                    SystemActionUtils.dial(underwayOrderInfo.phoneNumber)
                }
            }
        }

        ll_detail.setOnClickListener {
            // Passes a null order id when no response or no order in progress exists.
            LoadDetailActivity.start(activity!!, mInfo?.underwayOrderInfo?.orderId)
        }
    }

    private var mInfo: LoadHomeData? = null
    private var mCount = 0
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, and
     * the countdown ticks run there.
     */
    private val mHandler = Handler()
    private val mRunnable = object : Runnable {
        override fun run() {
            refreshCountUi()
        }
    }

    override fun onDestroy() {
        // Removes any pending tick so refreshCountUi cannot touch views after the fragment is
        // destroyed.
        mHandler.removeCallbacks(mRunnable)
        super.onDestroy()
    }

    /**
     * Layout that provides every synthetic view reference used above.
     */
    override fun onCreateContentResId(): Int {
        return R.layout.frag_load_home
    }
}
