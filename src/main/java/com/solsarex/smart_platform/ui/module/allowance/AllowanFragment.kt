/*
 * Shows one tab of allowance records as a pull-to-refresh list, filtered by a state and a type
 * taken from its arguments. onInit turns the state argument into the request's state string.
 * onLoad then pages through AllowanceService with that state, plus the keyword and date filters
 * that the hosting activity writes into the public fields before calling refresh. Tapping a row
 * opens the detail screen only when the permission check chosen by type passes.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.ui.widget.AllowanceAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil

class AllowanFragment : PullToRefreshFragment<AllowanceAdapter, AllowanceEntity>() {

    companion object {
        /**
         * Type defaults to 0, and a state of -1 means no state filter.
         */
        fun newInstance(state: Int, type: Int = 0): AllowanFragment {
            val fragment = AllowanFragment()
            val bundle = Bundle()
            bundle.putInt("state", state)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Raw tab state from the arguments, or -1 when it is absent.
     */
    var mState = -1
    var mKeyword: String? = null

    /**
     * The host activity assigns these filter values and onLoad reads them on every load, so a
     * change takes effect on the next refresh.
     */
    var noSubsidy = false
    var enterStart: String? = null
    var enterEnd: String? = null
    var exitStart: String? = null
    var exitEnd: String? = null
    var state: String? = null
    var type = 0

    override fun onInit(view: View, savedInstanceState: Bundle?) {

        mState = arguments?.getInt("state", -1) ?: -1
        type = arguments?.getInt("type", 0) ?: 0
        // The request expects the tab state shifted by one, so 2 becomes "3"; -1 leaves state
        // null, so records in every state are requested.
        if (mState != -1) {
            state = (mState + 1).toString()
        } else {
            state = null
        }

    }

    override fun onCreateAdapter() = AllowanceAdapter(list, type)

    override fun onLoad(isLoadMore: Boolean) {

        // Pages hold 20 items, so an offset of 40 requests page 40 / 20 + 1 = 3, and an offset of
        // 0 requests page 1.
        val start = listData.getPageStart(isLoadMore)
        AllowanceService.getList(
            start / 20 + 1,
            20.toString(),
            enterEnd,
            enterStart,
            exitEnd,
            exitStart,
            mKeyword,
            state,
            type,
            noSubsidy
        ).compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<AllowanceEntity>>() {
                override fun onSucceed(t: ListData<AllowanceEntity>?) {
                    // Keeps the adapter's type in step with this fragment, and stamps the response
                    // with the offset it was requested for before handing it to the list.
                    adapter.type = type
                    t?.start = start
                    onLoadSuccess(t)
                    onPageComplete()
                }
            })

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = list[position]
        // Type 1 checks one permission code and every other type checks the other.
        val authority = if (type == 1) {
            VehicleUtil.checkAuthority("52")//采购补贴
        } else {
            VehicleUtil.checkAuthority("72")//小量补贴
        }
        if (authority) {
            AllowanceDetailActivity.start(activity!!, item.id!!)
        }
    }

    override fun getColorSchemeResources() = intArrayOf(android.R.color.holo_blue_light)
    override fun onCreateContentResId() = R.layout.frag_allowance

}
