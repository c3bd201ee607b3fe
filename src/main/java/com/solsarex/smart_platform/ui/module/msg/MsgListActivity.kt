/*
 * Shows the stored user's messages as a paged list and opens a vehicle detail screen when one is
 * tapped. onInit reads the user from SpUtils before any load. onLoad asks UserService.getMessage
 * for pages of 20 and stops silently when no user is stored. A tap sends a state update for the
 * message without waiting for it, then navigates according to the message type.
 */
package com.solsarex.smart_platform.ui.module.msg

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.SpUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.MsgEntity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.widget.MsgAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class MsgListActivity : ListActivity<MsgAdapter, MsgEntity>() {

    var userInfo: UserInfo? = null

    override fun onCreateAdapter(): MsgAdapter {
        return MsgAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        toolbarTitle = "消息"
        userInfo = SpUtils.get("sp_user_info", UserInfo::class.java)
    }

    override fun onLoad(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)
        // Copied into a local so the null check smart-casts; userInfo.id!! below still throws if
        // the stored user has no id.
        val userInfo = this.userInfo
        if (userInfo == null)
            return
        // The list offset becomes a 1-based page number: start 0 gives page 1, and start 40 gives
        // page 3.
        UserService.getMessage(start / 20 + 1, 20, userInfo.id!!)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<MsgEntity>>() {
                    override fun onSucceed(t: ListData<MsgEntity>?) {
                        // The requested offset is stamped on the response before it goes to
                        // onLoadSuccess; a null response is passed on unchanged.
                        t?.start = start
                        onLoadSuccess(t)
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val entity = list[position]
        if (entity.id != null)
            // Fire-and-forget: the result is ignored, the toast is suppressed, and navigation
            // below does not wait for it. Messages without an id skip the call but still navigate.
            UserService.updateMsgState(entity.id!!).compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun showToast(): Boolean {
                            return false
                        }

                        override fun onSucceed(t: Any?) {
                        }
                    })
        // Type "0" opens through startFromFee; every other type, null included, uses start.
        if ("0" == entity.type) {
            VehicleDetailActivity.startFromFee(this, entity.docNo)
        } else {
            VehicleDetailActivity.start(this, entity.docNo)
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.layout_recycler_view
    }


}
