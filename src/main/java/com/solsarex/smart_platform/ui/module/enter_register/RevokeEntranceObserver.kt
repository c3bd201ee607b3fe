/*
 * Handles the revoke result: toasts on success and, if the host still has a detail, clears its
 * action and reloads the detail with that now-empty action.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.content.Context

import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.utils.HttpObserver

/**
 * 撤回入场回调
 */
class RevokeEntranceObserver(private val outer: CancelConfirmClickListener) : HttpObserver<Any>() {

    override fun showProgressDialog(): Context? {
        return outer.host.activity!!
    }

    override fun onSucceed(t: Any?) {
        ToastUtils.showShort("操作成功")
        if (outer.host.mDetail != null) {
            outer.host.action = ""
            outer.host.loadDetail(outer.host.action)
        }
    }

}
