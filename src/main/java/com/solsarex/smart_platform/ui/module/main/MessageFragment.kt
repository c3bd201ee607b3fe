/*
 * Shows the current user's messages as a paged list and, on tap, marks a message as read and opens
 * the detail screen that matches its type. onInit reads the stored user info, and onLoad later
 * sends its id with each page request. onLoad turns the list's start offset into a 1-based page of
 * 20 and passes the result to onLoadSuccess with that start recorded on it. onItemClick sends the
 * read-state request without waiting for it, then routes by the message's type code.
 */
package com.solsarex.smart_platform.ui.module.main

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment
import cn.solsarex.android.common.util.SpUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.MsgEntity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageDetailActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.module.load.LoadDetailActivity
import com.solsarex.smart_platform.ui.module.repair.RepairDetailActivity
import com.solsarex.smart_platform.ui.widget.MsgAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class MessageFragment: ListFragment<MsgAdapter, MsgEntity>() {
    var userInfo: UserInfo? = null

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // If this stays null, onLoad sends a null user id because it reads userInfo?.id.
        userInfo = SpUtils.get("sp_user_info", UserInfo::class.java)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        // The adapter position indexes the same list that the adapter was built from in
        // onCreateAdapter.
        val data = list[position]

        // Mark the message as read without showing a toast
        data.id?.let {
            // The response is ignored, and navigation below does not wait for it, so a failed
            // update still opens the detail screen.
            UserService.updateMsgState(it)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun showToast(): Boolean {
                            return false
                        }
                        override fun onSucceed(t: Any?) {

                        }
                    })
        }
        // Any type not listed here marks the message read but opens nothing, while "103" and "104"
        // both open the load detail screen.
        when(data.type) {
            "0" -> {
                VehicleDetailActivity.startFromFee(activity!!, data.docNo)
            }
            "1" -> {
                VehicleDetailActivity.start(activity!!, data.docNo)
            }
            "4" -> {
                RepairDetailActivity.start(activity!!, data.docNo, "1")
            }
            "103", "104" -> {
                LoadDetailActivity.start(activity!!, data.docNo)
            }
            "201" -> {
                ColdStorageDetailActivity.start(activity!!, data.docNo)
            }
        }
    }

    override fun onCreateAdapter(): MsgAdapter {
        return MsgAdapter(list)
    }

    override fun onCreateContentResId(): Int {
        return R.layout.frag_message
    }

    override fun onLoad(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)
        // Integer division maps offsets to pages: start 0 gives page 1, start 40 gives page 3, and
        // start 30 also gives page 2.
        val page = start / 20 + 1
        UserService.getMessage(page, 20, userInfo?.id)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<MsgEntity>>() {
                    override fun onSucceed(t: ListData<MsgEntity>?) {
                        // A null result skips setStart and reaches onLoadSuccess as null.
                        t?.setStart(start)
                        onLoadSuccess(t)
                    }
                })
    }
}
