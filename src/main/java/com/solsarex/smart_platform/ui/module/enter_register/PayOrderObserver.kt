/*
 * After a successful pay request, reloads the detail of the host reached through the confirm
 * listener.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import com.solsarex.smart_platform.utils.HttpObserver

/**
 * 支付成功回调
 */
class PayOrderObserver(private val outer: CheckDialogConfirmListener) : HttpObserver<Any>() {

    override fun onSucceed(t: Any?) {
        outer.host.loadDetail()
    }

}
