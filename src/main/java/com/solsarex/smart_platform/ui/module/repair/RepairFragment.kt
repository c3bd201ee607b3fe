/*
 * Shows a paged list of repair orders fetched through RepairService.queryOrderPageForRepairer,
 * filtered by the tab index, the search parameters and the keyword. newInstance stores the index
 * in the arguments, and onInit reads it back. onInit also sets the adapter's feedback flag and
 * registers the clickable child views. It then starts the first load itself, because auto-loading
 * is turned off. Each successful page is stamped with its start offset and handed to
 * onLoadSuccess, and item clicks open the feedback, evaluation or detail screens for the order at
 * that position.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.content.Context
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.RepairEnity
import com.solsarex.smart_platform.service.RepairService
import com.solsarex.smart_platform.ui.widget.RepairRecordAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil

/**
 *  maintenanceOrderMy
 */

class RepairFragment : ListFragment<RepairRecordAdapter, RepairEnity>() {

    /**
     * Tab index. A value of 0 sends no state filter, and any positive value is sent as the state
     * string, so 2 becomes "2".
     */
    var mIndex: Int = 0
    /**
     * The search parameters and the keyword are read on every onLoad, so a change only takes
     * effect on the next load.
     */
    var mSearchParam = RepairRecordList.Search()
    var mKeyword: String? = null

    companion object {
        fun newInstance(index: Int): RepairFragment {
            val fragment = RepairFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        // This throws if the fragment was created without arguments, for example other than
        // through newInstance. A missing key falls back to 0.
        mIndex = arguments!!.getInt("index", 0)
        adapter.mAuthFeedback = VehicleUtil.checkAuthority("186") // 评价
        // Child clicks only reach onItemChildClick for views registered with the adapter.
        adapter.addChildClickViewIds(R.id.tv_evaluation, R.id.tv_feedback, R.id.tv_cancle, R.id.tv_exchange)
        // isAutoLoad returns false, so this call is the only first load.
        onLoad(false)
    }


    override fun onCreateAdapter(): RepairRecordAdapter {
        return RepairRecordAdapter(list, "1")
    }

    override fun isAutoLoad(): Boolean {
        return false
    }


    override fun onCreateContentResId(): Int {
        return R.layout.layout_recycler_view
    }

    override fun onLoad(isLoadMore: Boolean) {

        // The page number sent below is start / 20 + 1. It depends on the page size of 20 passed
        // alongside it.
        val start: Int = listData.getPageStart(isLoadMore)
        // start 0         20   40
        //page  1          2     3

        var state: String? = null

        if (mIndex > 0) {
            state = mIndex.toString() + ""
        }

        // The end time is passed before the start time.
        RepairService.queryOrderPageForRepairer(start / 20 + 1, 20,
                mSearchParam?.areaId,
                mSearchParam?.propertyId,
                mKeyword,
                state,
                mSearchParam?.repairEndTime,
                mSearchParam?.repairStartTime)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<RepairEnity>>() {
                    // The progress dialog needs the hosting activity and throws if the fragment is
                    // detached.
                    override fun showProgressDialog(): Context = activity!!

                    override fun onSucceed(t: ListData<RepairEnity>?) {
                        // When t is null, the assignment is skipped and null still goes to
                        // onLoadSuccess.
                        t?.start = start
                        onLoadSuccess(t)
                    }
                })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        when (view.id) {
            R.id.tv_feedback -> { //  反馈
                FeedbackActivity.start(activity!!, list[position].id)
            }
            R.id.tv_evaluation ->  //  评价
                ServiceEvaluationActivity.start(activity!!, list[position].id, list[position])
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The detail screen opens only when permission "182" is granted. Otherwise only the base
        // click handling runs.
        if (VehicleUtil.checkAuthority("182")) {
            RepairDetailActivity.start(activity!!, list[position].id, "1")
        }
    }

}
