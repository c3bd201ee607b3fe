/*
 * Confirm handler that submits edits through VehicleService.reserveEdit. Data comes from
 * createData(owner.mEditType, true). The note is added as auditRemark only when mType is 3, and
 * wisState is set to "1" when mErrorFlag is set. On success it shows a toast, returns RESULT_OK
 * and finishes.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Context
import android.widget.EditText
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.ToastUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.utils.HttpObserver

class SaveOrderConfirmListener(
    private val owner: EnterRegistActivity
) : CommonConfirmDialog.Listener {

    override fun onConfirm() {
        // mCurrentPos is cleared before the data is built, as in the audit and entry paths.
        owner.mCurrentPos = -1
        // A null result skips every let block below, so no request is sent.
        val data = owner.createData(owner.mEditType, true)
        if (owner.mType == 3) {
            data?.let {
                val etvNote: EditText = owner.findViewById(R.id.etv_note)
                it.auditRemark = etvNote.text.toString()
            }
        }
        if (owner.mErrorFlag) {
            data?.let {
                // This setting is applied after the note, so both can be set on the same request.
                it.wisState = "1"
            }
        }
        data?.let {
            VehicleService.reserveEdit(it)
                .compose(ResponseTransformer.transform())
                .compose(owner.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("修改成功")
                        // No intent is attached here, unlike the audit and entry paths, which pass
                        // an action extra.
                        owner.setResult(Activity.RESULT_OK)
                        owner.finish()
                    }

                    override fun showProgressDialog(): Context = owner
                })
        }
    }
}
