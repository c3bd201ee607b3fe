/*
 * Handles the vehicle-entry confirm button with the same shape as the audit listener. When mType
 * is not 3, confirming the dialog builds data with createData(1, true) and sends it through
 * VehicleService.reserveBatch, with no note attached. On success it opens VehicleDetailActivity
 * with the returned orderNo and "success1", or returns RESULT_OK with action "success1" when
 * mFromDetail is set. mType 3 delegates to saveOrder instead.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.utils.HttpObserver
import org.json.JSONObject

internal class EntryConfirmClickListener(
    private val owner: EnterRegistActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Only mType 3 bypasses confirmation and the batch request.
        if (owner.mType != 3) {
            val dialog = CommonConfirmDialog(
                owner,
                "温馨提示",
                "是否确认车辆进场？"
            )
            dialog.show()
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    owner.mCurrentPos = -1
                    // Type 1 is passed here, where the audit path passes 2. A null result means
                    // nothing is sent.
                    val data = owner.createData(1, true)
                    data?.let {
                        VehicleService.reserveBatch(it)
                            .compose(ResponseTransformer.transform())
                            .compose(owner.bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any>() {
                                override fun onSucceed(t: Any?) {
                                    if (!owner.mFromDetail) {
                                        // The orderNo key must be present in the JSON form of the
                                        // response; otherwise getString throws.
                                        val json = t!!.toString()
                                        val orderNo = JSONObject(json).getString("orderNo")
                                        VehicleDetailActivity.start(owner, orderNo, "success1")
                                        owner.finish()
                                    } else {
                                        val intent = Intent()
                                        intent.putExtra("action", "success1")
                                        owner.setResult(Activity.RESULT_OK, intent)
                                        owner.finish()
                                    }
                                }
                            })
                    }
                }
            })
        } else {
            owner.saveOrder()
        }
    }
}
