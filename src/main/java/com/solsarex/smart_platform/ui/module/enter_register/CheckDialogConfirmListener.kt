/*
 * On confirm of the settle-fee dialog, sends a pay request for the stored order number with both
 * other arguments null, and PayOrderObserver reloads the host's detail once it succeeds.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import cn.solsarex.android.common.http.flowable.ResponseTransformer

import com.solsarex.smart_platform.service.FeeService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog

/**
 * 结费确认监听
 */
class CheckDialogConfirmListener(val host: VehicleDetailActivity, private val orderNo: String) : CommonConfirmDialog.Listener {

    override fun onConfirm() {
        FeeService
                .payOrder(orderNo, null, null)
                .compose(ResponseTransformer.transform())
                .compose(host.bindUntilDestroy())
                .subscribe(PayOrderObserver(this))
    }

}
