/*
 * Edits the buyer details of an allowance record (name, origin, market and business site) and
 * hands the edited entity back to the calling activity as its result. A single AllowanceEntity
 * arrives under "info", or a ShopAllowanceEntity plus an index arrives under "data" and "index".
 * onCreate binds the form to mData, and the confirm button writes the fields back into mData and
 * validates them. When verifyCodeState is true it also checks a payment code through
 * AllowanceService, then calls confirm. getCode requests that code and runs a button countdown
 * kept in timer, which onDestroy disposes.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import cn.qqtheme.framework.picker.AddressPicker
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceEntity
import com.solsarex.smart_platform.entity.ShopAllowanceEntity
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.utils.ConvertUtils
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_edit_purchase_info.*

class EditPurchaseInfoActivity : ToolbarActivity() {

    companion object {
        /**
         * The caller gets the edited entity back under "info" in onActivityResult, with request
         * code 149.
         */
        fun start(activity: Activity, info: AllowanceEntity) {
            val intent = Intent(activity, EditPurchaseInfoActivity::class.java).putExtra("info", info)
            activity.startActivityForResult(intent, 149)
        }

        /**
         * The index is not used here; confirm echoes it back under "index" so the caller can match
         * the result. The request code is 151.
         */
        fun startEdit(activity: Activity, shopAllowanceEntity: ShopAllowanceEntity, index: Int) {
            val intent = Intent(activity, EditPurchaseInfoActivity::class.java)
                .putExtra("data", shopAllowanceEntity)
                .putExtra("index", index)
            activity.startActivityForResult(intent, 151)
        }

    }

    // The entity the form is bound to, taken from "info" or, in edit mode, from the first entry of
    // the shop entity's allowanceList. One of the two extras must be present, or reading it in
    // onCreate throws.
    private lateinit var mData: AllowanceEntity

    // This is non-null only in edit mode, and confirm uses it to choose which result shape to
    // send.
    var shopAllowanceEntity:ShopAllowanceEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_purchase_info)
        // Colours the asterisk red to mark the name and venue fields as required.
        SpanUtil.setTextColorSpan(tv_name_label, Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(tv_venue_label, Color.parseColor("#ff0000"), "*")
        (intent.getSerializableExtra("info") as AllowanceEntity?)?.let { mData = it }
        (intent.getSerializableExtra("data") as ShopAllowanceEntity?)?.let {
            shopAllowanceEntity = it
            mData = shopAllowanceEntity!!.allowanceList[0]
        }
        // verifyCodeState is a nullable Boolean. Only true shows the code row; false or null hides
        // it and skips verification on confirm.
        ll_code.isVisible = mData.verifyCodeState == true
        tv_order_no.text = mData.orderNo
        tv_amount.text = "¥${mData.allowanceAmount}"
        etv_name.setText(mData.name)
        etv_phone.setText(mData.phone)
        tv_origin.text = mData.origin
        etv_market.setText(mData.market)
        // A null businessSite leaves the venue field as the layout set it.
        mData.businessSite?.let {
            etv_venue.setText(it)
        }

        view_origin.setOnClickListener {
            showCityPicker()
        }
        tv_confirm.setOnClickListener {
            // The typed values are written into mData before validation, so a rejected attempt
            // still leaves the entity changed. The phone is never copied back; it is used only for
            // requesting and verifying the code.
            mData.name = etv_name.text.toString()
            mData.origin = tv_origin.text.toString()
            mData.market = etv_market.text.toString()
            mData.businessSite = etv_venue.text.toString()
            val venue = etv_venue.text.toString()
            val code = edit_code.text.toString()
            // The name is checked through mData, which was just assigned from the field, while the
            // venue is checked through the local copy.
            if (mData.name.isNullOrEmpty()) {
                ToastUtils.show("请输入姓名")
                return@setOnClickListener
            }
            if (venue.isEmpty()) {
                ToastUtils.show("请输入经营场所")
                return@setOnClickListener
            }
            if (mData.verifyCodeState == true) {
                if (code.isEmpty()) {
                    ToastUtils.show("请输入领款码")
                    return@setOnClickListener
                }
                // confirm runs only from onSucceed, so the screen stays open unless the server
                // accepts this phone and code pair.
                AllowanceService.verifyPaymentCode(etv_phone.text.toString(), code)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(data: Any?) {
                            confirm()
                        }

                        override fun showProgressDialog(): Context {
                            return this@EditPurchaseInfoActivity
                        }
                    })

            } else {
                confirm()
            }
        }
        tv_get_code.setOnClickListener {
            getCode()
        }
    }

    private var timer: Disposable? = null

    // Produces one of two result shapes. In edit mode it copies the four fields onto the shop
    // entity and onto every entry of its allowanceList, then returns the entity with the original
    // index, or -1 if none was passed. Otherwise it returns mData under "info".
    internal fun confirm(){
        if(shopAllowanceEntity != null){
            shopAllowanceEntity?.let {
                it.name =  mData.name
                it.origin = mData.origin
                it.market = mData.market
                it.businessSite = mData.businessSite
                it.allowanceList.forEach { item->
                    item.name =  mData.name
                    item.origin = mData.origin
                    item.market = mData.market
                    item.businessSite = mData.businessSite
                }
            }

            val intent = Intent()
                .putExtra("data", shopAllowanceEntity)
                .putExtra("index", this.intent.getIntExtra("index",-1))
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }

        val intent = Intent().putExtra("info", mData)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // With county hidden, the listener uses only province and city, so origin becomes text such as
    // "Province-City".
    private fun showCityPicker() {
        val picker = AddressPicker(activity, ConvertUtils.getCityData(this))
        picker.setTitleTextColor(UiUtils.getColor(R.color.colorAccent))
        picker.setSubmitTextColor(UiUtils.getColor(R.color.colorAccent))
        picker.setCancelTextColor(UiUtils.getColor(R.color.colorAccent))
        picker.setTopLineColor(UiUtils.getColor(R.color.colorPrimary))
        picker.setTextColor(UiUtils.getColor(R.color.colorAccent))
        picker.setDividerColor(UiUtils.getColor(R.color.colorPrimary))
        picker.setHideCounty(true)
        picker.setOnAddressPickListener { province, city, _ ->
            tv_origin.text = province.areaName + "-" + city.areaName
        }
        picker.show()
    }

    // Requests a code for whatever phone number is currently typed. The countdown starts only
    // after the request succeeds.
    private fun getCode() {
        AllowanceService.getPaymentCode(etv_phone.text.toString())
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(data: Any?) {
                    // 60-second countdown before the code can be requested again
                    timer?.dispose()
                    // interval emits 0, 1, 2 and so on, starting at once, and countDown is 60
                    // minus the tick. Tick 0 shows 60s and tick 59 shows 1s. Tick 60 gives 0,
                    // which re-enables the button, restores its label and disposes the timer.
                    timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                        .subscribe {
                            val countDown = (60 - it)
                            if (countDown > 0) {
                                tv_get_code.isEnabled = false
                                tv_get_code.text = "重新获取(${countDown}s)"
                                tv_get_code.setTextColor(
                                    ContextCompat.getColor(
                                        this@EditPurchaseInfoActivity,
                                        R.color.color_88
                                    )
                                )
                            } else {
                                timer?.dispose()
                                tv_get_code.isEnabled = true
                                tv_get_code.text = "获取领款码"
                                tv_get_code.setTextColor(
                                    ContextCompat.getColor(
                                        this@EditPurchaseInfoActivity,
                                        R.color.color_3f
                                    )
                                )
                            }
                        }
                }
            })
    }


    // The timer is not tied to the request's binding, so it is disposed here to keep ticks from
    // touching views after destroy.
    override fun onDestroy() {
        super.onDestroy()
        timer?.dispose()
    }

}
