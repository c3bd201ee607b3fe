/*
 * Click listener that only dismisses the second tip dialog it was built with.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * 二级提示对话框关闭监听
 */
class SecondTipDialogCloseClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
