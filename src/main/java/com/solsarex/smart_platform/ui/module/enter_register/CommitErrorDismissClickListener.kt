/*
 * Click listener that only dismisses the error-entry dialog it holds, making no request.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * 提交错误信息对话框关闭监听
 */
class CommitErrorDismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
