/*
 * Click listener that only dismisses the tip dialog it was built with.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * 提示语对话框关闭点击监听
 */
class TipDialogCloseClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
