package com.solsarex.smart_platform.ui.module.enter_register

import android.widget.Switch
import android.widget.TextView
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.LoadRate
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.utils.VehicleUtil

class EnterRegistActivity : ToolbarActivity() {

    private var mDetail: VehicleDetail? = null
    private lateinit var mAllConfig: AllConfig
    private var mCarType = CarType()
    private var mCurrentPos = 0
    private var uploadImageList:ArrayList<UploadImageBean>? = null
    private var rateSelectIndex = -1
    private var mArrivalMode = -1 // 到货模式
    private var mEditType = 1
    private var rateList = ArrayList<LoadRate>()
    private var mGoodType = 0
    private var mBatchList: ArrayList<Batch>? = null

    // Builds the vehicle detail record from the form inputs and runs the field checks before save.
    private fun createData(type: Int, needCheck: Boolean): VehicleDetail? {
        val detail = VehicleDetail()
        // The order number is copied only when non-empty, so a new record leaves it unset.
        if (!mDetail?.orderNo.isNullOrEmpty()) {
            detail.orderNo =  mDetail?.orderNo
        }
        val vehicleNumber = findViewById<TextView>(R.id.tv_car_number).text.toString()
        detail.carNumber = vehicleNumber
        detail.carModel = mCarType.name
        detail.carModelId = mCarType.carModelId
        detail.actualRegionId = mDetail?.actualRegionId
        detail.actualPropertyId = mDetail?.actualPropertyId
        // With no mode chosen this sends "-1"; it is rejected only when the arrival-state check is
        // configured.
        detail.arriveState = mArrivalMode.toString()
        detail.form = mDetail?.form

        if (type == 2) {
            val list = arrayListOf<String>()
            mBatchList?.forEach {
                it.entryTollDtos?.forEach {
                    // Any toll without a budgetId throws here.
                    list.add(it.budgetId!!)
                }
                it.otherTolls?.forEach {
                    list.add(it.budgetId!!)
                }
            }
            detail.budgetIds = list

            detail.chargeByCar = findViewById<Switch>(R.id.sv_car_fee).isChecked
            // rateSelectIndex -1 means no rate is picked, so no loading rate is set.
            if (detail.chargeByCar && rateSelectIndex >= 0) {
                detail.loadingRate = rateList[rateSelectIndex].value
            }
        } else {
            if (mGoodType != 0) {
                detail.goodsType = "$mGoodType"
            }
        }

        // The switch is read again so batch selection follows it for every type, while
        // detail.chargeByCar is assigned only on the type 2 path.
        val chargeByCar = findViewById<Switch>(R.id.sv_car_fee).isChecked
        // A negative mCurrentPos sends every batch. Otherwise mBatchList must be non-null and
        // mCurrentPos must be within its range.
        if (chargeByCar || mCurrentPos < 0) { // 按车计费 或 整车操作
            detail.batchVos = mBatchList // 整车操作
        } else { // 按批次计费，只传单个批次
            // The list is created or emptied so exactly one batch is sent. For example,
            // mCurrentPos 1 sends only the second batch.
            if (detail.batchVos == null) detail.batchVos = arrayListOf()
            else detail.batchVos?.clear()
            detail.batchVos?.add(mBatchList!![mCurrentPos])
        }
        detail.certificateFileVos = uploadImageList
        if (mDetail?.driverInfo != null) {
            detail.driverInfo = mDetail?.driverInfo
        }
        if (mDetail?.entourage != null) {
            detail.entourage = mDetail?.entourage
        }
        if (needCheck) {
            // This can only fail on the type 2 path, where chargeByCar comes from the switch.
            if (detail.chargeByCar && rateSelectIndex < 0) {
                ToastUtils.show("请选择实际装载率")
                return null
            }
            if (VehicleUtil.needCheck(mAllConfig.carNumber)) {
                if (detail.carNumber.isNullOrEmpty()) {
                    ToastUtils.show("请输入车牌号")
                    return null
                }
            }
            if (VehicleUtil.needCheck(mAllConfig.carMode)) {
                if (detail.carModelId.isNullOrEmpty()) {
                    ToastUtils.show("请选择车型")
                    return null
                }
            }
            if (VehicleUtil.needCheck(mAllConfig.goodType)) {
                // Goods type is required only when mEditType is 1.
                if (detail.goodsType.isNullOrEmpty() && mEditType == 1) {
                    ToastUtils.show("请选择来货品种")
                    return null
                }
            }
            if (VehicleUtil.needCheck(mAllConfig.actualRegion)) {
                // Either a region id or a property id is enough to pass.
                if (detail.actualRegionId.isIdEmpty() && detail.actualPropertyId.isIdEmpty()) {
                    ToastUtils.show("请选择到货区域")
                    return null
                }
            }
            if (VehicleUtil.needCheck(mAllConfig.arriveState)) {
                if (mArrivalMode == -1) {
                    ToastUtils.show("请选择到货模式")
                    return null
                }
            }
            // Driver fields are checked only when driver info is shown.
            if (mAllConfig.showDriverInfo) {
                if(VehicleUtil.needCheck(mAllConfig.driver)){
                    if(detail.driverInfo?.driver.isNullOrEmpty()){
                        ToastUtils.show("请输入司机名称")
                        return null
                    }
                }
                if(VehicleUtil.needCheck(mAllConfig.driverTel)){
                    if(detail.driverInfo?.driver.isNullOrEmpty()){
                        ToastUtils.show("请输入司机联系电话")
                        return null
                    }
                }
                if(VehicleUtil.needCheck(mAllConfig.healthCode)){
                    if(detail.driverInfo?.healthCode.isNullOrEmpty()){
                        ToastUtils.show("请上传健康码")
                        return null
                    }
                }
                if(VehicleUtil.needCheck(mAllConfig.itineraryCode)){
                    if(detail.driverInfo?.itineraryCode.isNullOrEmpty()){
                        ToastUtils.show("请上传行程码")
                        return null
                    }
                }
                if(VehicleUtil.needCheck(mAllConfig.nucleicAcidProofOne)){
                    if(detail.driverInfo?.nucleicAcidProofOne.isNullOrEmpty()){
                        ToastUtils.show("请上传核酸检测证明")
                        return null
                    }
                }


            }

            // At least one batch is required if product info is shown or shop or merchant is
            // required.
            if ((mAllConfig.showProductInfo ||
                            VehicleUtil.needCheck(mAllConfig.shopName) ||
                            VehicleUtil.needCheck(mAllConfig.merchant)) &&
                    detail.batchVos.isNullOrEmpty()) {
                ToastUtils.show("请至少创建一个批次")
                return null
            }

            // Batches are numbered from 1 in messages, so index 0 is reported as "批次1". The first
            // failing check stops the loop.
            detail.batchVos?.forEachIndexed { index, batch ->
                val batchPos = index + 1

                if (VehicleUtil.needCheck(mAllConfig.shopName)) {
                    if (batch.propertyId.isIdEmpty()) {
                        ToastUtils.show("批次${batchPos}请选择档口")
                        return null
                    }
                }

                if (mAllConfig.showProductInfo) {
                    if (batch.productDetailVos.isNullOrEmpty()) {
                        ToastUtils.show("批次${batchPos}请选择商品")
                        return null
                    }
                }

                batch.productDetailVos?.forEach { product ->
                    if (VehicleUtil.needCheck(mAllConfig.packages)) {
                        // For unitValue "4" the quantity is read from loadingRate instead of
                        // packages.
                        if (product.unitValue == "4") {
                            if (product.loadingRate.isNullOrEmpty()) {
                                ToastUtils.show("${product.productName}未填写数量")
                                return null
                            }
                        } else if (product.packages.isNullOrEmpty()) {
                            ToastUtils.show("${product.productName}未填写数量")
                            return null
                        }
                        if (product.unitId.isIdEmpty()) {
                            ToastUtils.show("${product.productName}未选择单位")
                            return null
                        }
                    }
                    if (VehicleUtil.needCheck(mAllConfig.packType)) {
                        if (product.packTypeId.isIdEmpty()) {
                            ToastUtils.show("${product.productName}未选择包装类型")
                            return null
                        }
                    }
                }

                if (VehicleUtil.needCheck(mAllConfig.origin)) {
                    if (batch.origin.isNullOrEmpty()) {
                        ToastUtils.show("批次${batchPos}请选择货物来源")
                        return null
                    }
                }
                if (VehicleUtil.needCheck(mAllConfig.container)) {
                    if (batch.container.isNullOrEmpty()) {
                        ToastUtils.show("批次${batchPos}请输入柜号")
                        return null
                    }
                }
                if (VehicleUtil.needCheck(mAllConfig.supplier)) {
                    if (batch.supplier.isNullOrEmpty()) {
                        ToastUtils.show("批次${batchPos}请输入供应商")
                        return null
                    }
                }
                if (VehicleUtil.needCheck(mAllConfig.tel)) {
                    if (batch.tel.isNullOrEmpty()) {
                        ToastUtils.show("批次${batchPos}请输入货物来源联系电话")
                        return null
                    }
                }
            }
        }
        return detail
    }

}
