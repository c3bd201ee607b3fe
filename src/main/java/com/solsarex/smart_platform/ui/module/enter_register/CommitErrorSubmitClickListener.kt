/*
 * Checks the typed error text and, if there is any, opens a confirm dialog; its
 * CommitErrorConfirmListener receives this listener, to reach host and dialog, plus the text read
 * here.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog

/**
 * 提交错误信息点击事件监听
 */
class CommitErrorSubmitClickListener(val host: VehicleDetailActivity, private val etvNo: EditText, val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        val content = etvNo.text.toString()
        // Text made only of spaces is not empty, so it passes this check.
        if (content.isEmpty()) {
            ToastUtils.show("请输入错误信息")
        } else {
            val confirmDialog = CommonConfirmDialog(host, "温馨提示", "是否确认提交错误信息, 提交后此收费单暂时无法收费")
            confirmDialog.setListener(CommitErrorConfirmListener(this@CommitErrorSubmitClickListener, confirmDialog, content))
            confirmDialog.show()
        }
    }
}
