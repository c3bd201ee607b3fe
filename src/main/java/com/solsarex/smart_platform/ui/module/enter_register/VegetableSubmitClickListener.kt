/*
 * Sends a checked vegetable entry to the server in one of two ways: as an edit when mType is 3,
 * and as an audit approval otherwise. Each path opens a CommonConfirmDialog and passes
 * activity.mDetail to a VehicleService call. It unwraps the response through ResponseTransformer
 * and ties the subscription to the activity's lifetime with bindUntilDestroy. It then ends the
 * screen with setResult or finish. Only the audit path chooses between opening
 * VehicleDetailActivity and returning an "action" extra, and mFromDetail decides which.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.utils.HttpObserver

import org.json.JSONException
import org.json.JSONObject

/**
 * Submit handler. Nothing happens unless activity.check() passes, and each request is sent only
 * after the user confirms the dialog.
 */
internal class VegetableSubmitClickListener (private val activity: VegetableEnterRegistActivity):View.OnClickListener {

    override fun onClick(v: View) {
        if (activity.check()) {
            // mType 3 takes the edit path and returns before the audit path. The prompt warns that
            // submitting overwrites the stored fee details.
            if (activity.mType == 3){
                val dialog = CommonConfirmDialog(activity,"温馨提示","单据费用已发生变化，提交后将覆盖原来的费用明细，是否继续提交？")
                // The listener is set right after show() in the same main-thread call, so it is in
                // place before the user can tap confirm.
                dialog.show()
                dialog.setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        // With a null mDetail, confirming closes nothing and sends no request.
                        activity.mDetail?.run {
                            VehicleService.reserveEditVegetable(this)
                                    .compose(ResponseTransformer.transform())
                                    .compose(activity.bindUntilDestroy())
                                    .subscribe(object : HttpObserver<Any>() {
                                        override fun showProgressDialog(): Context {
                                            // The activity is the Context that HttpObserver is
                                            // given for its progress dialog.
                                            return activity
                                        }

                                        override fun onSucceed(t: Any?) {
                                            ToastUtils.show("修改成功")
                                            // RESULT_OK without extras tells the caller the edit
                                            // succeeded.
                                            activity.setResult(Activity.RESULT_OK)
                                            activity.finish()
                                        }

                                    })
                        } ?: return
                    }
                })
                // Without this return the audit dialog below would also open after an edit
                // confirmation.
                return
            }
            // Every mType other than 3 reaches the audit confirmation.
            val dialog = CommonConfirmDialog(activity,"温馨提示","是否确认车辆信息审核通过？")
            dialog.show()
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    activity.mDetail?.run {
                        VehicleService.reserveAuditVegetable(this)
                                .compose(ResponseTransformer.transform())
                                .compose(activity.bindUntilDestroy())
                                .subscribe(object : HttpObserver<Any>() {
                                    override fun showProgressDialog(): Context {
                                        return activity
                                    }

                                    // JSONObject throws JSONException when the text is not a JSON
                                    // object or when orderNo is missing, and that exception leaves
                                    // onSucceed uncaught.
                                    @Throws(JSONException::class)
                                    override fun onSucceed(t: Any?) {
                                        // Opened directly: the response text must be a JSON object
                                        // holding orderNo, which opens the detail screen before
                                        // this one closes.
                                        if (!activity.mFromDetail) {
                                            // A null response throws here through t!!, before any
                                            // parsing.
                                            val json = JSONObject(t!!.toString())
                                            // "success2" is the same action value the other branch
                                            // returns; here it goes to the detail screen directly.
                                            VehicleDetailActivity.start(activity, json.getString("orderNo"), "success2")
                                            activity.finish()
                                        } else {
                                            // When opened from the detail screen, the caller gets
                                            // action "success2" in the result Intent and no new
                                            // screen is started.
                                            val data = Intent()
                                            data.putExtra("action", "success2")
                                            activity.setResult(Activity.RESULT_OK, data)
                                            activity.finish()
                                        }
                                    }
                                })
                    } ?: return
                }
            })
        }
    }
}
