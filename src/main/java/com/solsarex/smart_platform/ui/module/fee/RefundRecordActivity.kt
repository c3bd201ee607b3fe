/*
 * Shows the paged refund records of one order, named by the orderNo extra, and opens a record's
 * detail when a row is tapped. The base ListActivity drives loading through onLoad. onLoad turns
 * the list's start index into a page request to FeeService and hands the response back through
 * onLoadSuccess. A RESULT_OK that comes back under request code 133, the code start() launches
 * with, is passed on as this screen's own RESULT_OK.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.RefundRecord
import com.solsarex.smart_platform.service.FeeService
import com.solsarex.smart_platform.ui.widget.RefundRecordAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class RefundRecordActivity : ListActivity<RefundRecordAdapter, RefundRecord>() {

    companion object {

        /**
         * Launches for a result under request code 133; a null orderNo is still put into the
         * extras and read back as null in onInit.
         */
        fun start(activity: Activity, orderNo: String?) {
            val intent = Intent(activity, RefundRecordActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            activity.startActivityForResult(intent, 133)
        }
    }

    private var mOrderNo: String? = null

    override fun onCreateAdapter(): RefundRecordAdapter = RefundRecordAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("退款记录")

        mOrderNo = intent.getStringExtra("orderNo")
    }

    override fun onCreateContentResId(): Int = R.layout.layout_recycler_view

    override fun onLoad(isLoadMore: Boolean) {
        // For example, a start index of 40 asks for page 40 / 20 + 1 = 3, and a start index of 0
        // asks for page 1.
        val startIndex = listData.getPageStart(isLoadMore)

        // pages of 20 records, 1-based page number
        FeeService.getRefundList(mOrderNo, startIndex / 20 + 1, 20)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<RefundRecord>>() {

                    override fun onSucceed(t: ListData<RefundRecord>?) {
                        // Stamps the result with the same start index it was requested for before
                        // the base class consumes it; a null result is passed on unchanged.
                        t?.setStart(startIndex)

                        onLoadSuccess(t)
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        RefundActivity.detail(this,list[position].refundId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == 133) {
            setResult(Activity.RESULT_OK)
        }
    }
}
