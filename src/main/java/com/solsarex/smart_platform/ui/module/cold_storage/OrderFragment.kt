/*
 * Shows one page-loaded list of cold-storage orders for a given state, filtered by type, keyword
 * and the search criteria. The state comes from the arguments set in newInstance and is read in
 * onInit. onLoad then fetches pages of 20 with the fragment's current fields. Tapping a row opens
 * the order detail. The row's two buttons open a delivery dialog, which reloads the list when
 * done, or the registration screen. The authority flags and type are copied into the adapter so it
 * can decide what each row shows.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.ui.fragment.ListFragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.view.dialog.DeliverSelectDialog
import com.solsarex.smart_platform.ui.widget.ColdStorageOrderAdapter2
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil

/**
 * 冷库订单
 */
class OrderFragment : ListFragment<ColdStorageOrderAdapter2, OrderEntity>() {
    var mState: String? = null
    var mKeyword: String? = null
    var mType: Int = 1
    /**
     * Passed unchanged into every request, so changes take effect on the next onLoad.
     */
    var mSearchParam: OrderListActivity.Search = OrderListActivity.Search()
    private var mAppointmentAuth: Boolean = false
    private var mRegistAuth: Boolean = false

    override fun onCreateAdapter(): ColdStorageOrderAdapter2 {
        return ColdStorageOrderAdapter2(list)
    }

    override fun onLoad(loadMore: Boolean) {
        val start = listData.getPageStart(loadMore)
        // The offset is turned into a 1-based page of 20, e.g. start 0 gives page 1 and start 40
        // gives page 3.
        ColdStorageService.recordsList(start / 20 + 1, 20, mState, mType, mKeyword, mSearchParam)
                .compose(ResponseTransformer.transform<ListData<OrderEntity>>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<OrderEntity>>() {
                    override fun onSucceed(data: ListData<OrderEntity>?) {
                        // The offset is written back onto the result so onLoadSuccess knows where
                        // these rows belong in the list.
                        data?.start = start
                        onLoadSuccess(data)
                    }
                })
    }

    override fun onInit(root: View, savedInstanceState: Bundle?) {
        mState = arguments?.getString("state")
        // Registering these ids is what routes taps on the two buttons to onItemChildClick.
        adapter.addChildClickViewIds(R.id.btn_appointment, R.id.btn_regist)
        mAppointmentAuth = VehicleUtil.checkAuthority("1213")
        mRegistAuth = VehicleUtil.checkAuthority("1215")
        // The adapter keeps its own copies of the flags, so they are fixed for the life of this
        // view.
        adapter.mAppointmentAuth = mAppointmentAuth
        adapter.mRegistAuth = mRegistAuth
    }

    override fun onCreateContentResId(): Int {
        return R.layout.layout_recycler_view
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ColdStorageDetailActivity.start(activity!!, list[position].orderNo)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = list[position]
        when (view.id) {
            R.id.btn_appointment -> {
                val dialog = DeliverSelectDialog(activity!! as BaseActivity, item.orderNo)
                dialog.setListener {
                    // Once the dialog reports back, the list is reloaded from the first page
                    // rather than appended to.
                    this@OrderFragment.onLoad(false)
                }
                dialog.show()
            }
            R.id.btn_regist -> {
                RegistActivity.start(activity!!, item.orderNo, 1, 1)
            }
        }
    }

    /**
     * Updates the fragment's type for the next request and the adapter's type for how rows are
     * drawn. The list is not reloaded here.
     */
    fun setType(type: Int) {
        mType = type
        adapter.mType = type
    }

    companion object {

        /**
         * A null state is stored as-is, so onInit reads null and the request goes out without a
         * state.
         */
        fun newInstance(state: String?): OrderFragment {
            val fragment = OrderFragment()
            val bundle = Bundle()
            bundle.putString("state", state)
            fragment.arguments = bundle
            return fragment
        }
    }
}
