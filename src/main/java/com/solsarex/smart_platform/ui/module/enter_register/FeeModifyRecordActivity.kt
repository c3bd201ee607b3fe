/*
 * Shows the fee modification records of one order as a list. The order number arrives as an intent
 * extra, is read once in onInit, and is used by every load.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeModifyRecord
import com.solsarex.smart_platform.service.FeeService
import com.solsarex.smart_platform.ui.widget.FeeModifyRecordAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class FeeModifyRecordActivity : ListActivity<FeeModifyRecordAdapter, FeeModifyRecord>() {

    private var mOrderNo: String? = null

    companion object {
        /**
         * Puts the order number under the "orderNo" key, which is the same key onInit reads back.
         */
        fun start(activity: Activity, orderNo: String?) {
            val intent = Intent(activity, FeeModifyRecordActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            activity.startActivity(intent)
        }
    }

    override fun onCreateAdapter():FeeModifyRecordAdapter {
        return FeeModifyRecordAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("费用修改记录")
        mOrderNo = intent.getStringExtra("orderNo")
    }

    /**
     * The request carries only the order number, so every load, with or without isLoadMore,
     * fetches the same complete list and hands it to the base class through onLoadSuccess.
     */
    override fun onLoad(isLoadMore: Boolean) {
        FeeService.getFeeModifyList(mOrderNo)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<FeeModifyRecord>>() {
                override fun onSucceed(t: List<FeeModifyRecord>?) {
                    onLoadSuccess(t)
                }
            })
    }

    override fun onCreateContentResId(): Int {
        return R.layout.layout_recycler_view
    }
}
