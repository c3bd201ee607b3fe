/*
 * Click listener that only dismisses the pay-success dialog it was built with.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * 支付成功回调关闭对话框监听
 */
class PaySuccessDialogCloseClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
