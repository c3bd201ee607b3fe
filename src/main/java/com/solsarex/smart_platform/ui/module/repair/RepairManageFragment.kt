/*
 * Shows a paged list of repair orders for management, fetched through
 * RepairService.queryOrderPage. The tab index is turned into a state and type filter, and a
 * repairer filter is added. onInit reads the index, sets the adapter's cancel, edit and set flags
 * and registers the child views, then starts the first load because auto-loading is off. Child
 * clicks open the evaluation, set-repairer or edit screens. A cancel click asks for confirmation
 * first. On confirmation it sends cancelRepairOrder and, on success, asks the hosting
 * RepairRecordList to refresh.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.content.Context
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.RepairEnity
import com.solsarex.smart_platform.service.RepairService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.widget.RepairRecordAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil

/**
 *  维修管理
 */

class RepairManageFragment : ListFragment<RepairRecordAdapter, RepairEnity>() {

    private var mIndex: Int = 0
    var mSearchParam = RepairRecordList.Search()
    var mKeyword: String? = null

    companion object {
        fun newInstance(index: Int): RepairManageFragment {
            val fragment = RepairManageFragment()
            val bundle = Bundle()
            bundle.putSerializable("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        // This throws if the arguments are missing. If the "index" key is absent, the index is 0.
        mIndex = arguments!!.getInt("index", 0)
        // The three adapter flags come from separate permission checks, "195", "194" and "196".
        adapter.mAuthCancel = VehicleUtil.checkAuthority("195") //撤销
        adapter.mAuthEdit = VehicleUtil.checkAuthority("194") // 编辑
        adapter.mAuthSet = VehicleUtil.checkAuthority("196")  //  设定
        // These views must be registered, or onItemChildClick never sees them.
        adapter.addChildClickViewIds(R.id.tv_evaluation, R.id.tv_feedback, R.id.tv_cancle, R.id.tv_exchange)
        onLoad(false)
    }

    override fun onCreateAdapter(): RepairRecordAdapter {
        return RepairRecordAdapter(list, "2")
    }

    override fun isAutoLoad(): Boolean {
        return false
    }


    override fun onCreateContentResId(): Int {
        return R.layout.layout_recycler_view
    }

    override fun onLoad(isLoadMore: Boolean) {

        // The page is derived as start / 20 + 1, so start and the page size of 20 must stay in
        // step.
        val start: Int = listData.getPageStart(isLoadMore)
        // start 0         20   40
        //page  1          2     3

        var state: String? = null
        var type: String? = null

        // Index 1 gives state "1" and type "1", and index 2 gives state "1" and type "2". Index 3
        // gives state "4" with no type. Index 0, or any other value, sends neither filter.
        when (mIndex) {
            1 -> {
                state = "1"
                type = "1"
            }
            2 -> {
                state = "1"
                type = "2"
            }
            3 -> {
                state = "4"
            }
        }

        // Unlike the repairer query, this call also passes a type and the repairerId.
        RepairService.queryOrderPage(start / 20 + 1, 20,
                mSearchParam?.areaId,
                mSearchParam?.propertyId,
                mKeyword,
                state,
                type,
                mSearchParam?.repairEndTime,
                mSearchParam?.repairStartTime,
                mSearchParam?.repairerId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<RepairEnity>>() {
                    override fun showProgressDialog(): Context = activity!!

                    override fun onSucceed(t: ListData<RepairEnity>?) {
                        // The response is stamped with the start offset it was requested for. If t
                        // is null, null reaches onLoadSuccess unchanged.
                        t?.start = start
                        onLoadSuccess(t)
                    }
                })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        when (view.id) {
            R.id.tv_evaluation ->  //  评价
                ServiceEvaluationActivity.start(activity!!, list[position].id, list[position])
            R.id.tv_feedback -> {
                // In this fragment, tv_feedback opens SetRepairerActivity and passes the order's
                // odd field rather than its id.
                SetRepairerActivity.start(activity!!, list[position].odd, list[position])//设定
            }
            R.id.tv_exchange -> {  //编辑
                CreateRepairActivity.edit(activity!!, list[position].id)
            }
            R.id.tv_cancle -> {  //撤销
                // Nothing is sent until the user confirms in this dialog.
                val dialog = CommonConfirmDialog(activity!!, "温馨提示", "是否撤销")
                dialog.setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        // The dialog is dismissed before the request starts, and the request shows
                        // its own progress dialog through context.
                        dialog.dismiss()
                        RepairService.cancelRepairOrder(list[position].id)
                                .compose(ResponseTransformer.transform())
                                .compose(bindUntilDestroy())
                                .subscribe(object : HttpObserver<Any?>() {
                                    override fun showProgressDialog(): Context = context!!

                                    override fun onSucceed(t: Any?) {
                                        // The list is refreshed through the hosting activity. The
                                        // cast throws if the host is not a RepairRecordList.
                                        ToastUtils.showShort("撤销成功")
                                        (activity as RepairRecordList).refreshFragment()
                                    }
                                })
                    }
                })
                // The listener is set before show, so a confirm is always handled.
                dialog.show()
            }
        }
    }

    /**
     * Unlike RepairFragment, this does not call super. The detail screen opens only with
     * permission "192" and is given mode "2".
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (VehicleUtil.checkAuthority("192")) {
            RepairDetailActivity.start(activity!!, list[position].id, "2")
        }
    }
}
