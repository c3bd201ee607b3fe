/*
 * Second confirmation for error text: closes the confirm dialog, submits the text for the host's
 * order, and on success toasts, closes the outer input dialog and reloads the detail.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.utils.HttpObserver

/**
 * 提交错误信息, 二次确认监听
 */
class CommitErrorConfirmListener(private val outer: CommitErrorSubmitClickListener, private val confirmDialog: CommonConfirmDialog, private val content: String) : CommonConfirmDialog.Listener {

    override fun onConfirm() {
        // The outer input dialog is closed only in onSucceed, so after a failed request it stays
        // open with the same text for another try.
        confirmDialog.dismiss()
        // 网络请求提交
        VehicleService
            .saveWisBillsExplain(outer.host.mDetail?.orderNo, content)
            .compose(ResponseTransformer.transform())
            .compose(outer.host.bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {

                override fun onSucceed(t: Any?) {
                    ToastUtils.show("提交成功")
                    outer.dialog.dismiss()
                    outer.host.loadDetail()
                }

            })
    }
}
