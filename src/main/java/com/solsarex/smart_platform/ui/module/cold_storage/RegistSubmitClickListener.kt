/*
 * Checks the registration form held by RegistActivity when the submit view is tapped, copies
 * products, courier allocations, remark, image URLs and selected toll ids into activity.mDetail,
 * and then asks the user to confirm. For mType 1, confirming calls activity.submitReg() directly.
 * For any other mType, confirming first calls ColdStorageService.verifyShareRegDetail; if it
 * returns true or the call fails, a second warning dialog must also be confirmed before submitReg
 * runs. activity.mSubmitFlag blocks repeat submits: onClick does nothing while it is true, and it
 * is cleared again whenever a second dialog is opened.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.view.View
import android.widget.EditText

import cn.solsarex.android.common.http.exception.HttpException
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.utils.HttpObserver

/**
 * Submit handler: validates the registration form, fills the order and asks for confirmation.
 */
internal class RegistSubmitClickListener(private val activity: RegistActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // Ignores taps while a submit is in progress; the flag is only set in the confirm paths
        // below.
        if (activity.mSubmitFlag) return;
        // Type "1" orders cannot go on without a warehouse id that passes isIdEmpty.
        if (activity.mDetail?.type == "1") {
            if (activity.mDetail?.houseId.isIdEmpty()) {
                ToastUtils.show("请选择仓库")
                return
            }
        }
        val productList = activity.mProductList
        if (productList.isNullOrEmpty()) {
            ToastUtils.show("请选择至少一种商品")
            return
        }
        // Total product packages, later compared with the couriers' total; NumberUtils.toInt turns
        // each string into an Int, for example "3" and "5" give 8.
        var totalProductPackages = 0
        for (productBean in productList) {
            totalProductPackages += NumberUtils.toInt(productBean.packages)
        }
        activity.mDetail?.products = productList

        // flag is true when at least one selected service has chargeType "2".
        var flag = false
        for (toll in activity.mServiceList) {
            if (toll.chargeType == "2" && toll.select) {
                flag = true
                break
            }
        }
        /*
        入库物流不为制定物流， 并且没有添加制定配送  则配送信息传空
         */
        if (activity.mDetail?.type == "2" || flag) {
            // Courier allocations are checked and attached only in this branch, and mDeliveryList
            // must be non-null here; with products totalling 8, couriers of "4" and "4" pass, but
            // "4" and "3" stop the submit with a toast.
            var totalCouriersPackages = 0
            for (couriersListNullables in activity.mDeliveryList!!) {
                totalCouriersPackages += NumberUtils.toInt(
                    couriersListNullables.couriersPackages
                )
            }
            if (totalProductPackages != totalCouriersPackages) {
                ToastUtils.show("配送员分配数量总数和商品总数不一致")
                return
            }
            activity.mDetail?.couriersDetail = activity.mDeliveryList;
        } else {
            activity.mDetail?.couriersDetail = null
        }

        // A blank remark leaves any existing note on mDetail unchanged.
        if (!activity.findViewById<EditText>(R.id.etv_remark).text.toString().isEmpty()) {
            activity.mDetail?.note = activity.findViewById<EditText>(R.id.etv_remark).text.toString()
        }

        // Every image in mImgList must have a non-null url; the list replaces noteFileUrl only
        // when it has images.
        if (!activity.mImgList.isNullOrEmpty()) {
            val urls = mutableListOf<String>()
            for (img in activity.mImgList!!) {
                urls.add(img.url!!)
            }
            activity.mDetail?.noteFileUrl = urls
        }
        // For type "1", tollIds holds the id of each selected service, or the single entry "0"
        // when none is selected.
        if (activity.mDetail?.type == "1") {
            val ids = mutableListOf<String>()
            for (toll in activity.mServiceList) {
                if (toll.select) ids.add(toll.tollId!!)
            }
            if (ids.isEmpty()) ids.add("0")
            activity.mDetail?.tollIds = ids
        }

        // The prompt asks to confirm registering the inbound or outbound order when mType is 1,
        // and otherwise asks to confirm modifying the order.
        val message: String = if (activity.mType == 1) {
            "确定登记" + (if (activity.mDetail?.type == "1") "入" else "出") + "库?"
        } else {
            "确定修改单据?"
        }
        val dia = CommonConfirmDialog(activity, "温馨提示", message)
        dia.listener = object : CommonConfirmDialog.Listener {
            override fun onConfirm() {
                activity.mSubmitFlag = true
                // A new registration is submitted with editFlag false and no server check.
                if (activity.mType == 1) {
                    activity.mDetail?.editFlag = false
                    activity.mSubmitFlag = true
                    activity.submitReg()
                } else {
                    // An edit asks the server whether it affects linked records, and the answer is
                    // stored in mVerifyFlag.
                    ColdStorageService.verifyShareRegDetail(activity.mDetail!!)
                        .compose(ResponseTransformer.transform())
                        .compose(activity.bindUntilDestroy())
                        .subscribe(object : HttpObserver<Boolean?>(activity) {
                            override fun onSucceed(aBoolean: Boolean?) {
                                activity.mVerifyFlag = aBoolean!!
                                // True means linked records exist, so the user is warned that the
                                // edit clears the outbound archive for type "1" or the summary
                                // otherwise; confirming that dialog submits with editFlag true.
                                if (aBoolean) {
                                    val message = if (activity.mDetail?.type == "1")
                                        "若修改的入库信息关联过出库单，修改后会清空出库单存档信息"
                                    else
                                        "若修改的出库单信息已汇总，修改后会清空汇总信息"

                                    val dia =
                                        CommonConfirmDialog(activity, "确定修改单据?", message)
                                    dia.listener = object : CommonConfirmDialog.Listener {
                                        override fun onConfirm() {
                                            activity.mDetail?.editFlag = true
                                            activity.mSubmitFlag = true
                                            activity.submitReg()
                                        }

                                    }
                                    // Cleared so that dismissing the second dialog does not leave
                                    // every later tap blocked.
                                    activity.mSubmitFlag = false
                                    dia.show()
                                } else {
                                    // No linked records, so the edit is submitted straight away
                                    // with editFlag true.
                                    activity.mDetail?.editFlag = true
                                    activity.mSubmitFlag = true
                                    activity.submitReg()
                                }
                            }

                            // A failed check is treated like a true result, showing the same
                            // warning before any submit.
                            override fun onFailed(ex: HttpException?) {
                                val dia =
                                    CommonConfirmDialog(
                                        activity,
                                        "确定修改单据?",
                                        if (activity.mDetail?.type == "1")
                                            "若修改的入库信息关联过出库单，修改后会清空出库单存档信息"
                                        else "若修改的出库单信息已汇总，修改后会清空汇总信息"
                                    )
                                dia.listener = object : CommonConfirmDialog.Listener {
                                    override fun onConfirm() {
                                        activity.mDetail?.editFlag = true
                                        activity.mSubmitFlag = true
                                        activity.submitReg()
                                    }
                                }
                                activity.mSubmitFlag = false
                                dia.show()
                            }

                        })
                }
            }
        }
        // Nothing is submitted until this first dialog is confirmed.
        dia.show()
    }

}
