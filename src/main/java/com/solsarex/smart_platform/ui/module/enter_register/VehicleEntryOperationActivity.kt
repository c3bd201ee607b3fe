package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.utils.HttpObserver

/**
 * 过磅结算: the weighing step a vegetable entry opened from its detail goes to on check. It shows
 * the entry's plate and weights, loaded by order number (VehicleDetail itself is not
 * Serializable); 确定 returns RESULT_OK, on which the caller sends the audit.
 */
class VehicleEntryOperationActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_entry_operation)
        setToolbarTitle("过磅结算")
        VehicleService.getVehicleEntryDetailByOrderNo(intent.getStringExtra("orderNo"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<VehicleDetail>() {
                override fun onSucceed(t: VehicleDetail?) {
                    t?.let { refreshUi(it) }
                }
            })
        findViewById<View>(R.id.btn_commit).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun refreshUi(detail: VehicleDetail) {
        findViewById<TextView>(R.id.tv_car_number).text = detail.carNumber
        findViewById<TextView>(R.id.tv_gross_weight).text = detail.weight ?: "-"
        findViewById<TextView>(R.id.tv_tare_weight).text = detail.exitWeight ?: "-"
        findViewById<TextView>(R.id.tv_net_weight).text = detail.netWeight ?: "-"
    }

    companion object {
        fun startWithCheckWeight(activity: Activity, detail: VehicleDetail?) {
            val intent = Intent(activity, VehicleEntryOperationActivity::class.java)
            intent.putExtra("orderNo", detail?.orderNo)
            // The caller matches request code 118 in onActivityResult.
            activity.startActivityForResult(intent, 118)
        }
    }
}
