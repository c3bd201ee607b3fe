/*
 * Handles the audit button for EnterRegistActivity. Unless the owner's mType is 3, it asks for
 * confirmation, then builds request data with createData(2, true), adds the note text as
 * auditRemark, and submits it through VehicleService.reserveAudit, bound to the activity with
 * bindUntilDestroy. On success it either opens VehicleDetailActivity with the returned orderNo or
 * hands the result back to the caller with action "success2", depending on mFromDetail. When mType
 * is 3, the click goes straight to saveOrder instead.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.utils.HttpObserver
import org.json.JSONObject

internal class AuditClickListener(
    private val owner: EnterRegistActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // mType 3 skips both the dialog and the audit request and delegates the whole action to
        // owner.saveOrder.
        if (owner.mType != 3) {
            val dialog = CommonConfirmDialog(
                owner,
                "温馨提示",
                "是否确认车辆信息审核通过？"
            )
            dialog.show()
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    // mCurrentPos is cleared to -1 before the request data is built from the
                    // owner's state.
                    owner.mCurrentPos = -1
                    // createData may return null. Both let blocks then do nothing, so confirming
                    // sends no request.
                    val data = owner.createData(2, true)
                    data?.let {
                        // The note is read when the user confirms, so whatever was typed up to
                        // that moment becomes auditRemark.
                        val etvNote: EditText = owner.findViewById(R.id.etv_note)
                        it.auditRemark = etvNote.text.toString()
                    }
                    data?.let {
                        VehicleService.reserveAudit(it)
                            .compose(ResponseTransformer.transform())
                            .compose(owner.bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any>() {
                                override fun onSucceed(t: Any?) {
                                    if (!owner.mFromDetail) {
                                        // The response is turned into a string and parsed as JSON.
                                        // It must contain "orderNo", because JSONObject.getString
                                        // throws JSONException when the key is missing.
                                        val json = t!!.toString()
                                        val orderNo = JSONObject(json).getString("orderNo")
                                        VehicleDetailActivity.start(owner, orderNo, "success2")
                                        owner.finish()
                                    } else {
                                        val intent = Intent()
                                        intent.putExtra("action", "success2")
                                        owner.setResult(Activity.RESULT_OK, intent)
                                        owner.finish()
                                    }
                                }

                                // Returning the activity gives HttpObserver a Context for its
                                // progress display; the entry-confirm listener does not override
                                // this.
                                override fun showProgressDialog(): Context = owner
                            })
                    }
                }
            })
        } else {
            owner.saveOrder()
        }
    }
}
