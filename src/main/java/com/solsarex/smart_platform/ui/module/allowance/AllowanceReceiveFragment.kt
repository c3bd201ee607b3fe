/*
 * Pages one status tab of allowance receipts from the server, 20 rows per request. The state comes
 * from the arguments set by newInstance and is read in onInit. The host activity sets the keyword
 * and date params from outside and then calls refresh. Each successful page is stamped with its
 * start offset and handed to the base class to append or replace. Tapping a row opens that row's
 * detail screen.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceReceive
import com.solsarex.smart_platform.entity.AllowanceReceiveParams
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.ui.widget.AllowanceReceiveAdapter
import com.solsarex.smart_platform.utils.HttpObserver

/**
 * 补贴领款
 *状态 0全部 1已领款2已撤销
 */
class AllowanceReceiveFragment : PullToRefreshFragment<AllowanceReceiveAdapter, AllowanceReceive>() {
    /**
     * The host replaces this whole object after filtering; only startDate and endDate are sent
     * from it.
     */
    var params = AllowanceReceiveParams()
    var mKeyword: String? = null
    private var mState: Int = 0
    override fun onCreateAdapter(): AllowanceReceiveAdapter = AllowanceReceiveAdapter(list)

    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        mState = arguments?.getInt("state", 0) ?: 0
    }
    override fun onCreateContentResId(): Int = R.layout.frag_allowance
    override fun onLoad(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)
        // Converts the row offset to a 1-based page number with a fixed page size of 20. For
        // example, start 0 gives page 1 and start 40 gives page 3.
        val page = start / 20 + 1
        AllowanceService.getReceiveList(page, 20, params.startDate, params.endDate, mState, mKeyword)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<AllowanceReceive>>() {
                    override fun onSucceed(t: ListData<AllowanceReceive>?) {
                        // Records which offset this response belongs to before onLoadSuccess uses
                        // it.
                        t?.start = start
                        onLoadSuccess(t)
                        onPageComplete()
                    }
                })
    }

    override fun getColorSchemeResources(): IntArray = intArrayOf(android.R.color.holo_blue_light)
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Opened through start, so the result goes back to the host activity under request code
        // 120.
        AllowanceReceiveDetailActivity.start(activity!!, list[position].receiveNo)
    }

    companion object {
        fun newInstance(state: Int): AllowanceReceiveFragment {
            val fragment = AllowanceReceiveFragment()
            val bundle = Bundle()
            bundle.putInt("state", state)
            fragment.arguments = bundle
            return fragment
        }
    }
}
