/*
 * Closes the revoke dialog and sends a revoke request for the host's current order with the typed
 * note; RevokeEntranceObserver reads host back through this listener.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.AlertDialog
import android.view.View
import android.widget.EditText

import cn.solsarex.android.common.http.flowable.ResponseTransformer

import com.solsarex.smart_platform.service.VehicleService

/**
 * 撤回确定点击监听
 */
class CancelConfirmClickListener(val host: VehicleDetailActivity, private val dialog: AlertDialog, private val editNote: EditText) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The dialog is closed before the request starts, so it is gone whatever the result; the
        // !! throws if the host has no detail or order number.
        dialog.dismiss()
        //执行撤回
        VehicleService
                .revokeEntrance(host.mDetail?.orderNo!!, editNote.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(host.bindUntilDestroy())
                .subscribe(RevokeEntranceObserver(this))
    }

}
