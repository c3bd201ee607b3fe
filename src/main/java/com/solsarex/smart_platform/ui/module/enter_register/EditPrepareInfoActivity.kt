/*
 * Loads one prepare record by order number and id, fills an editable form with it, and saves the
 * edited price, plate and weight back to the server. The record lives in vehicleItem, which starts
 * null and is set only when getSimplePrepare succeeds; init then copies it into the views. Picking
 * a shop sends the user to MerchantListActivity, and onActivityResult writes the returned merchant
 * into vehicleItem so the next commit sends it. A successful save ends the screen with RESULT_OK
 * for the caller that used request code 130.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.entity.VehicleItem
import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.utils.HttpObserver

import kotlinx.android.synthetic.main.activity_edit_prepare_info.*

/**
 * 编辑信息
 */
class EditPrepareInfoActivity : ToolbarActivity() {

    companion object {

        fun start(context: Activity, orderNo: String?, id: String?) {
            val intent = Intent(context, EditPrepareInfoActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("id", id)
            context.startActivityForResult(intent, 130)
        }
    }

    // Stays null until the load request succeeds, and the commit button and onActivityResult both
    // depend on it being set.
    var vehicleItem: VehicleItem? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_prepare_info)
        val id = intent.getStringExtra("id")
        val orderNo = intent.getStringExtra("orderNo")
        // The request is tied to the activity's lifetime through bindUntilDestroy, so a reply that
        // arrives after destroy is dropped.
        VehicleService.getSimplePrepare(orderNo, id).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<VehicleItem>() {
            override fun onSucceed(t: VehicleItem?) {
                vehicleItem = t
                init()
            }
        })
        rl_shope.setOnClickListener {
            MerchantListActivity.start(this@EditPrepareInfoActivity, "", false)
        }


        btn_commit.setOnClickListener {
            // Tapping commit before the record has loaded shows the 数据异常 toast and sends nothing.
            vehicleItem?.let {
                // The seller id and shop name come from vehicleItem rather than the views, so a
                // shop picked in onActivityResult is what gets saved.
                VehicleService.editPrepareInfo(edit_money.text.toString(), edit_plate.text.toString(), vehicleItem?.id,
                        vehicleItem?.sellerId, vehicleItem?.shopName, edit_weight.text.toString())
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun onSucceed(t: Any?) {
                                ToastUtils.showShort("保存成功")
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        })
            } ?: run {
                ToastUtils.showShort("数据异常")
            }

        }
    }

    @SuppressLint("SetTextI18n")
    fun init() {

        // state picks the status text and image for "0" to "3"; any other value leaves them as the
        // layout defines.
        vehicleItem?.let {
            if (it.state == "0") {
                tv_state.text = "已进场"
                img_state.setImageResource(R.mipmap.details_state01)
                // view_tip is shown only for state "0" and is never hidden here, so this only
                // works because init runs once per load.
                view_tip.visibility = View.VISIBLE
                img_fee_state.visibility = View.GONE
            } else if (it.state == "1") {
                tv_state.text = "已进场"
                img_state.setImageResource(R.mipmap.details_state02)
                img_fee_state.visibility = View.GONE
            } else if (it.state == "2") {
                tv_state.text = "已进场"
                img_state.setImageResource(R.mipmap.details_state03)
            } else if (it.state == "3") {
                img_fee_state.visibility = View.GONE
                tv_state.text = "已出场"
                img_state.setImageResource(R.mipmap.details_state04)
            }
            // The fee label gets an image for payState "0", "1" and "2" and is hidden for any
            // other value, null included.
            if (it.payState == "0") {
                img_fee_state.setImageResource(R.mipmap.label_state01)
                img_fee_state.visibility = View.VISIBLE
            } else if (it.payState == "1") {
                img_fee_state.setImageResource(R.mipmap.label_state02)
                img_fee_state.visibility = View.VISIBLE
            } else if ("2" == it.payState) {
                img_fee_state.setImageResource(R.mipmap.label_state03)
                img_fee_state.visibility = View.VISIBLE
            } else {
                img_fee_state.visibility = View.GONE
            }
            tv_order_no.text = "进场编号: " + it.orderNo
            tv_shope.text = it.shopName
            edit_plate.setText(it.carNumber)
            edit_money.setText(it.actual)
            edit_weight.setText(it.weight)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Only results with request code 135 are handled, and they must carry a Stall under
        // "data"; anything else is ignored.
        if (requestCode == 135 && data != null) {
            val item = data.getSerializableExtra("data") as Stall?
            item?.let {
                // If the record has not loaded yet, the picked merchant is discarded rather than
                // held until the load finishes.
                vehicleItem?.let { vehicleItem ->
                    vehicleItem.shopName = item.merchant
                    vehicleItem.sellerId = item.sellerId
                    tv_shope.text = vehicleItem.shopName
                }

            }

        }
    }
}
