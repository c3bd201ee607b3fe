/*
 * Adds app-level handling of API error codes to every subscriber built on this class, after the
 * base library's own handling has run. The handler looks up the top activity and stops if there is
 * none or if it is the login screen. Code 401 opens login. Code 409 shows a confirm dialog with
 * the server message, and confirming it calls UserService.work(). Code 410 shows a dialog that
 * only closes. Any other code gets nothing beyond the base handling.
 */
package com.solsarex.smart_platform.utils

import android.content.Context
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import com.blankj.utilcode.util.ActivityUtils
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog

abstract class HttpObserver<T> : cn.solsarex.android.common.http.flowable.HttpObserver<T>() {
    override fun onApiException(context: Context?, code: Int?, errMsg: String?, t: T?) {
        super.onApiException(context, code, errMsg, t)
        val currentActivity = ActivityUtils.getTopActivity() ?: return
        // Comparing class names keeps the handler from opening login again, or stacking dialogs,
        // while the login screen is already on top.
        if (currentActivity.javaClass.name == LoginActivity::class.java.name) return
        when (code) {
            401 -> {
                // Login is started from the UiUtils context, not from currentActivity.
                LoginActivity.start(UiUtils.getContext())
            }
            409 -> {
                val dialog = CommonConfirmDialog(
                    currentActivity,
                    "温馨提示",
                    errMsg,
                    "立即上班"
                )
                dialog.setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        dialog.dismiss()
                        // 调用上班接口
                        UserService.work().compose(ResponseTransformer.transform())
                            .subscribe(object : HttpObserver<Any>() {
                                override fun onSucceed(t: Any?) {
                                    ToastUtils.showShort("上班成功")

                                    // Only runs when the call succeeds. If userInfo is null the
                                    // safe call skips the update and the stored state stays
                                    // unchanged.
                                    MyApplication.instance().userInfo?.currState="1"
                                }

                            })
                    }
                })
                dialog.show()
            }
            410 -> {
                val dialog = CommonConfirmDialog(
                    currentActivity,
                    "温馨提示",
                    errMsg,
                    "知道了",
                    false
                )
                dialog.setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        }
    }

}
