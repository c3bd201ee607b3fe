/*
 * Click listener that only dismisses the revoke dialog it was given, making no request.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.AlertDialog
import android.view.View

/**
 * 撤回对话框关闭监听
 */
class CancelDialogCloseClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
