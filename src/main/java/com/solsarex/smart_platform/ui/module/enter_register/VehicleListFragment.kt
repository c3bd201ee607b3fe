/*
 * Loads vehicle entries one page at a time from VehicleService and turns the ListFragment's start
 * offset into a 1-based page number. The states and the first Search come from the arguments
 * written by newInstance and are read back in onInit. After that, VehicleListActivity replaces
 * mSearchParam directly and calls refresh.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.VehicleItem
import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.ui.widget.VehicleAdapter
import com.solsarex.smart_platform.utils.HttpObserver

/**
 * One state tab of VehicleListActivity: the vehicle entries of those states that match the
 * list's Search, 20 a page; a row opens the entry's detail.
 */
class VehicleListFragment : ListFragment<VehicleAdapter, VehicleItem>() {
    /**
     * Replaced by the activity on each keyword or filter change; onLoad reads it again on every
     * load.
     */
    var mSearchParam = VehicleListActivity.Search()
    /**
     * Left empty for the 全部 tab, because that tab's newInstance call passes an empty list.
     */
    private var mStates = ArrayList<Int>()

    override fun onCreateAdapter(): VehicleAdapter {
        return VehicleAdapter(list)
    }

    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        // A missing key keeps the default above.
        arguments?.getIntegerArrayList("states")?.let { mStates = it }
        (arguments?.getSerializable("search") as VehicleListActivity.Search?)?.let {
            mSearchParam = it
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        // For a start of 40, 40 / 20 + 1 asks for page 3; a start of 0 asks for page 1.
        val start = listData.getPageStart(isLoadMore)
        // Payment times, amounts and goods type are always sent as null, and the display names in
        // Search (productName, merchant, carModelName, fullName) are never sent.
        VehicleService.getVehicleEntryList(
            start / 20 + 1, 20, mSearchParam.productId, mSearchParam.carModelId,
            mSearchParam.startDate, mSearchParam.endDate, mSearchParam.keyword, mStates,
            payStartTime = null, payEndTime = null, regionId = mSearchParam.regionId,
            sellerId = mSearchParam.sellerId, maxAmount = null, minAmount = null, goodsType = null
        )
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<VehicleItem>>() {
                override fun onSucceed(data: ListData<VehicleItem>?) {
                    // The offset computed before the request is stored on the result; a null
                    // result goes to onLoadSuccess as null.
                    data?.start = start
                    onLoadSuccess(data)
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position indexes list, the same list the adapter was built on in onCreateAdapter.
        VehicleDetailActivity.start(requireActivity(), list[position].orderNo)
    }

    companion object {
        fun newInstance(states: ArrayList<Int>, search: VehicleListActivity.Search?): VehicleListFragment {
            val fragment = VehicleListFragment()
            val args = Bundle()
            args.putIntegerArrayList("states", states)
            // Stored as a Serializable under "search" and read back in onInit.
            args.putSerializable("search", search)
            fragment.arguments = args
            return fragment
        }
    }
}
