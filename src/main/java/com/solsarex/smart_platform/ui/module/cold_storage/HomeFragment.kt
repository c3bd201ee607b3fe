/*
 * Shows the cold-storage home screen: counters for today's orders, orders to assign and orders to
 * complete, plus a paged, pull-to-refresh list of orders. getAuth reads three authority codes,
 * sets mAppointmentAuth and mState, shows or hides the matching views and starts the first load.
 * onLoad fetches the counters on a refresh and always fetches one page of records for the current
 * mState, handing it to the base class through onLoadSuccess. Tapping a tab changes mState and
 * reloads, while item and child-view taps open detail, delivery or registration flows for the
 * tapped order.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.entity.BaseListData
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.cold_storage.HomeData
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.view.dialog.DeliverSelectDialog
import com.solsarex.smart_platform.ui.widget.ColdStorageOrderAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil
import kotlinx.android.synthetic.main.frag_cold_storage.*

class HomeFragment : PullToRefreshFragment<ColdStorageOrderAdapter, OrderEntity>() {

    /**
     * 按钮权限
     * 0:没有权限
     * 1:无入预约权限
     * 2:有入预约权限
     */
    private var mAppointmentAuth: Int = 0
    //订单状态 1:待指派订单 2:待完成订单
    private var mState = 1

    // The adapter is built on the same list that onItemClick and onItemChildClick index by
    // position, so positions in both always refer to the same orders.
    override fun onCreateAdapter(): ColdStorageOrderAdapter {
        val adapter = ColdStorageOrderAdapter(list)
        return adapter
    }

    override fun onCreateContentResId(): Int {
        return R.layout.frag_cold_storage
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // The first tab starts bold to match the default mState of 1.
        tv_state1.apply {
            paint.isFakeBoldText = true
        }
        // Only these two child views send their taps to onItemChildClick.
        adapter.addChildClickViewIds(R.id.tv_appointment_deliver, R.id.tv_regist)

        /**
         * 切换订单状态
         */
        ll_state1.setOnClickListener {
            // Tapping the tab that is already selected does nothing, so no duplicate request is
            // sent.
            if (mState == 1) return@setOnClickListener
            mState = 1
            tv_state1.setTextColor(resources.getColor(R.color.colorPrimary))
            tv_state2.setTextColor(resources.getColor(R.color.color_2f))
            tv_state1.apply { paint.isFakeBoldText = true }
            tv_state2.apply { paint.isFakeBoldText = false }
            line_state1.visibility = View.VISIBLE
            line_state2.visibility = View.GONE
            // Reloads after mState changes, so both the counters and the first page are fetched
            // for the newly selected state.
            onLoad(false)
        }

        ll_state2.setOnClickListener {
            if (mState == 2) return@setOnClickListener
            mState = 2
            tv_state2.setTextColor(resources.getColor(R.color.colorPrimary))
            tv_state1.setTextColor(resources.getColor(R.color.color_2f))
            tv_state1.apply { paint.isFakeBoldText = false }
            tv_state2.apply { paint.isFakeBoldText = true }
            line_state2.visibility = View.VISIBLE
            line_state1.visibility = View.GONE
            onLoad(false)
        }

        tv_order_list.setOnClickListener { OrderListActivity.start(activity!!) }
    }

    fun getAuth() {
        // Sets mAppointmentAuth to 1 or 2, never back to 0, so after this call onLoad no longer
        // returns early.
        mAppointmentAuth = if (VehicleUtil.checkAuthority("1213")) 2 else 1
        if (mAppointmentAuth == 2) {
            ll_appointment_number.visibility = View.VISIBLE
            ll_state_switch.visibility = View.VISIBLE
            ll_total_title.visibility = View.GONE
            mState = 1
        } else {
            ll_appointment_number.visibility = View.GONE
            ll_state_switch.visibility = View.GONE
            ll_total_title.visibility = View.VISIBLE
            // Without this authority the tab switch is hidden, and the list is fixed to state 2
            // (orders to complete).
            mState = 2
        }
        adapter.mAppointmentAuth = VehicleUtil.checkAuthority("1213")
        adapter.mRegistAuth = VehicleUtil.checkAuthority("1215")

        tv_order_list.visibility = if (VehicleUtil.checkAuthority("1201")) View.VISIBLE else View.GONE

        // Starts the first load; before getAuth runs, mAppointmentAuth is 0 and onLoad does
        // nothing.
        onLoad(false)
    }

    override fun onLoad(isLoadMore: Boolean) {
        if (mAppointmentAuth == 0) {
            return
        }
        // The counters are fetched only on a refresh; loading more pages leaves them unchanged.
        if (!isLoadMore) {
            //订单状态统计
            ColdStorageService.homeMyToDoList()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<HomeData>() {
                    override fun onSucceed(t: HomeData?) {
                        t?.let {
                            tv_today_order_count.text = it.todayOrder
                            tv_to_assign_order_count.text = it.toAssignOrder
                            tv_to_complete_order_count.text = it.toComplete
                            tv_state1.text = "待指派订单(${it.toAssignNum})"
                            tv_state2.text = "待完成订单(${it.toCompleteNum})"
                            // The same to-complete count appears both on the second tab and in the
                            // title that is shown when the tabs are hidden.
                            tv_no_complete_count.text = "待完成订单(${it.toCompleteNum})"
                        }
                    }
                })
        }

        // The page number comes from the item offset with a page size of 20: for example, start 0
        // gives page 1 and start 40 gives page 3.
        val start = listData.getPageStart(isLoadMore)
        ColdStorageService.homeRecordsList((start / 20) + 1, 20, mState)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<OrderEntity>?>() {
                override fun onSucceed(t: ListData<OrderEntity>?) {
                    // Stores the offset on the result so onLoadSuccess knows where the page
                    // belongs; a null result stays null.
                    t?.start = start
                    onLoadSuccess(t as BaseListData<OrderEntity>?)
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ColdStorageDetailActivity.start(activity!!, list[position].orderNo)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val orderEntity = list[position]
        when (view.id) {
            R.id.tv_appointment_deliver -> {
                DeliverSelectDialog(activity as BaseActivity, orderEntity.orderNo).apply {
                    setListener {
                        // Once the dialog's listener fires, the counters and the first page are
                        // fetched again.
                        onLoad(false)
                    }
                }.show()
            }
            R.id.tv_regist -> {
                RegistActivity.start(activity!!, orderEntity.orderNo, 1, 1)
            }
        }
    }

}
