package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import com.blankj.utilcode.util.LogUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.PackType
import com.solsarex.smart_platform.entity.ProductCat
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.ResultOtherEntity
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.ui.view.dialog.ProductInfoDialog
import com.solsarex.smart_platform.ui.widget.BatchAdapter

/**
 * Screen that applies the results of child screens by request code. mBatchList holds the batches
 * shown by mBatchAdapter, and mCurrentPos selects the batch that a picker result is written to.
 */
class EnterRegistActivity : ToolbarActivity() {

    lateinit var mBatchAdapter: BatchAdapter

    private var mType: Int = 0

    private var mDetail: VehicleDetail? = null

    var mProductDialog: ProductInfoDialog? = null

    private lateinit var mCarType: CarType


    var mBatchList: ArrayList<Batch> = ArrayList()

    /**
     * A value of -1 means no batch is selected. Results 104 (without flag), 135, 105, 108, 109 and
     * 117 index mBatchList with this value, so it must hold a valid position before those screens
     * are opened.
     */
    var mCurrentPos: Int = -1

    private var listModifyOther: ArrayList<String> = ArrayList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK returns before both `when` blocks, so a cancelled image
        // pick is ignored as well.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            102 -> {
                // The non-null cast means the result must carry a "data" extra. If it is missing,
                // this line throws.
                mCarType = data?.getSerializableExtra("data") as CarType
                findViewById<TextView>(R.id.tv_car_type).text = mCarType.name
                // Only types 2 and 3 recalculate the cost after a change that affects fees. The
                // other types skip the request.
                if (mType == 2 || mType == 3) {
                    presenter.calculateCost(createData(2))
                }

            }
            104 -> {
                // When flag is true the pick sets the vehicle's actual location, not a batch.
                // is_region then chooses between a whole region and a single stall.
                if (data?.getBooleanExtra("flag", false) == true) {
                    if (data?.getBooleanExtra("is_region", false) == true) {
                        // A region pick clears the property so a stall chosen earlier is not kept
                        // under the new region.
                        mDetail?.actualPropertyId = ""
                        mDetail?.actualPropertyName = ""
                        val region = data?.getSerializableExtra("region") as Region
                        mDetail?.actualRegionId = region.regionId
                        mDetail?.actualRegionName = region.regionName
                        findViewById<TextView>(R.id.tv_region).text = region.regionName
                    } else {
                        val stall = data?.getSerializableExtra("data") as Stall
                        mDetail?.actualRegionName = stall.regionName
                        mDetail?.actualRegionId = stall.regionId
                        mDetail?.actualPropertyId = stall.id
                        mDetail?.actualPropertyName = stall.code
                        findViewById<TextView>(R.id.tv_region).text = mDetail?.actualPropertyName
                    }

                    // Unlike the other recalculations, this one also requires a selected batch.
                    if ((mType == 2 || mType == 3) && mCurrentPos != -1) {
                        presenter.calculateCost(createData(2))
                    }
                } else {
                    // When flag is false the stall goes to the selected batch, the same as result
                    // 135.
                    val stall = data?.getSerializableExtra("data") as Stall
                    val bach = mBatchList[mCurrentPos]
                    bach.propertyId = stall.id
                    bach.propertyName = stall.code
                    bach.regionId = stall.regionId
                    bach.regionName = stall.regionName
                    bach.merchant = stall.merchant
                    bach.sellerId = stall.sellerId
                    mBatchAdapter.notifyDataSetChanged()
                    if (mType == 2 || mType == 3) {
                        presenter.calculateCost(createData(2))
                    }
                }
            }
            135 -> { //摊位
                val stall = data?.getSerializableExtra("data") as Stall
                val batch = mBatchList[mCurrentPos]
                batch.propertyId = stall.id
                batch.propertyName = stall.code
                batch.regionId = stall.regionId
                batch.regionName = stall.regionName
                batch.merchant = stall.merchant
                batch.sellerId = stall.sellerId
                mBatchAdapter.notifyDataSetChanged()
                if (mType == 2 || mType == 3) {
                    presenter.calculateCost(createData(2))
                }
            }
            114 -> {
                // Merges the returned per-batch fees into form.batchCostVos, batchVos,
                // calculateCostVo and totalCast. Matching uses indexOf, so the equals of the fee
                // and toll entries decides which entries count as the same.
                val list = data?.getSerializableExtra("data") as ArrayList<FeeCalculateResult.BatchFee>

                if (null != mDetail) {
                    // When there is no form yet, the whole list becomes batchCostVos. The loop
                    // below then finds each fee in it and copies its own values.
                    if (null == mDetail?.form) { //没有表单
                        mDetail?.form = VehicleDetail.Form()
                        mDetail?.form?.batchCostVos = list
                    }
                    //更新已经存在
                    list.forEach { fee ->
                        val indexOfForm = mDetail?.form?.batchCostVos?.indexOf(fee)
                        if (null != indexOfForm && indexOfForm >= 0) {
                            mDetail?.form?.batchCostVos?.get(indexOfForm)?.note = fee.note
                            //默认没有,有就修改数量
                            if (mDetail?.form?.batchCostVos?.get(indexOfForm)?.otherTolls == null) {
                                mDetail?.form?.batchCostVos?.get(indexOfForm)?.otherTolls =
                                    fee.otherTolls
                            } else {
                                //更新数量
                                fee.otherTolls?.forEach { serverOther ->
                                    val indexOtherTolls =
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.otherTolls?.indexOf(
                                            serverOther
                                        )
                                    if (null != indexOtherTolls && indexOtherTolls >= 0) {
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.otherTolls?.get(
                                            indexOtherTolls
                                        )?.amount = serverOther.amount
                                    } else {
                                        //添加
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.otherTolls?.add(
                                            serverOther
                                        )
                                    }
                                }
                            }
                            if (mDetail?.form?.batchCostVos?.get(indexOfForm)?.entryTollDtos == null) {
                                mDetail?.form?.batchCostVos?.get(indexOfForm)?.entryTollDtos =
                                    fee.entryTollDtos
                            } else {
                                fee.entryTollDtos?.forEach { serverEntry ->
                                    val indexEntryTolls =
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.entryTollDtos?.indexOf(
                                            serverEntry
                                        )
                                    if (null != indexEntryTolls && indexEntryTolls >= 0) {
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.entryTollDtos?.get(
                                            indexEntryTolls
                                        )?.amount = serverEntry.amount
                                    } else {
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.entryTollDtos?.add(
                                            serverEntry
                                        )
                                    }
                                }
                            }
                        } else {
                            // Fees that are not already in the form are appended.
                            mDetail?.form?.batchCostVos?.add(fee)
                        }
                        //更新批次表单
                        mDetail?.batchVos?.forEach { batch ->
                            if (fee.batchNum == batch.batchNum) {
                                fee.otherTolls?.forEach { other ->
                                    val indexOf =
                                        batch.resultOtherEntity?.otherIds?.indexOf(other)
                                    if (null != indexOf && indexOf >= 0) {
                                        batch.resultOtherEntity?.otherIds?.get(indexOf)?.amount =
                                            other.amount
                                    }
                                }

                                fee.entryTollDtos?.forEach { entry ->
                                    val indexOf =
                                        batch.entryTollDtos?.indexOf(entry)
                                    if (null != indexOf && indexOf >= 0) {
                                        batch.entryTollDtos?.get(indexOf)?.amount =
                                            entry.amount
                                    }
                                }
                                // resultOtherEntity.amount is rebuilt from all of its otherIds
                                // amounts and stored as a two-decimal string.
                                var sum = 0.0
                                batch.resultOtherEntity?.otherIds?.forEach { other ->
                                    sum = NumberUtils.add(sum, other.amount)
                                }
                                batch.resultOtherEntity?.amount =
                                    NumberUtils.toString(sum, 2)
                            }
                        }
                        //更新返回的费用,更新数量
                        mDetail?.calculateCostVo?.batchCostVos?.forEachIndexed { rootIndex, item ->
                            if (fee.batchNum == item.batchNum) {
                                fee.entryTollDtos?.forEach { entry ->
                                    val indexOf =
                                        item.entryTollDtos?.indexOf(entry)
                                    if (null != indexOf && indexOf >= 0) {
                                        item.entryTollDtos?.get(indexOf)?.amount =
                                            entry.amount
                                    }
                                }
                                fee.otherTolls?.forEach { other ->
                                    val indexOf =
                                        item.otherTolls?.indexOf(other)
                                    if (null != indexOf && indexOf >= 0) {
                                        item.otherTolls?.get(indexOf)?.amount =
                                            other.amount
                                        LogUtils.i("----rootIndex:" + rootIndex + ";otherIndex:" + indexOf)
                                        // mBatchList is touched only when the toll also matched in
                                        // calculateCostVo. If batchVos is non-null, it is replaced
                                        // from batchVos further down anyway.
                                        mBatchList.forEach { bach ->
                                            if (bach.batchNum == fee.batchNum) {
                                                val indexOf2 =
                                                    bach.otherTolls?.indexOf(other)
                                                if (null != indexOf2 && indexOf2 >= 0) {
                                                    bach.otherTolls?.get(indexOf2)?.amount =
                                                        other.amount
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Each total takes the amount of a matching entry toll, then of a matching
                        // other toll. When both match, the other toll wins because it is assigned
                        // second.
                        mDetail?.calculateCostVo?.totalCast?.forEach { total ->
                            val indexEntryTolls = fee.entryTollDtos?.indexOf(total)
                            if (null != indexEntryTolls && indexEntryTolls >= 0) {
                                total?.amount = fee.entryTollDtos?.get(indexEntryTolls)?.amount
                            }
                            val indexOfForm2 = fee.otherTolls?.indexOf(total)
                            if (null != indexOfForm2 && indexOfForm2 >= 0) {
                                total?.amount = fee.otherTolls?.get(indexOfForm2)?.amount
                            }
                        }
                    }
                    // The adapter list is rebuilt from batchVos so it shows the merged amounts.
                    // This happens only when mDetail and batchVos exist.
                    mDetail?.batchVos?.let {
                        mBatchList.clear()
                        mBatchList.addAll(it)
                    }
                }
                // The refresh and refreshCost run even when mDetail is null.
                mBatchAdapter.notifyDataSetChanged()
                refreshCost(mDetail?.calculateCostVo)
            }

            105 -> { //添加商品弹框
                val cat = data?.getSerializableExtra("data") as ProductCat
                val bach = mBatchList[mCurrentPos]
                if (bach.productDetailVos == null) {
                    bach.productDetailVos = ArrayList()
                }
                // Only name, proType and typeId are taken from the category. Result 117 instead
                // appends a complete ProductCatInfo.
                val info = ProductCatInfo()
                info.productName = cat.name
                info.proType = cat.proType
                info.productId = cat.typeId
                bach.productDetailVos?.add(info)
                mBatchAdapter.notifyDataSetChanged()
            }

            108 -> { //商品列表编辑返回
                val datas = data?.getSerializableExtra("datas") as ArrayList<ProductCatInfo>
                if (null != datas) {
                    val productCatInfo = mBatchList[mCurrentPos].productDetailVos
                    // Ensures the list exists, then replaces its contents with the returned list.
                    if (null == productCatInfo || productCatInfo.isEmpty()) {
                        mBatchList[mCurrentPos].productDetailVos = ArrayList()
                    }

                    mBatchList[mCurrentPos].productDetailVos?.clear()
                    mBatchList[mCurrentPos].productDetailVos?.addAll(datas)
                }
                // Only the selected row is redrawn.
                mBatchAdapter.notifyItemChanged(mCurrentPos)

                if (mType == 2 || mType == 3) {
                    presenter.calculateCost(createData(2))
                }
            }

            112 -> {
                val carNumber = data?.getStringExtra("car_number")
                findViewById<TextView>(R.id.tv_car_number).text = carNumber
            }

            106 -> { //单位选择返回
                val unit = data?.getSerializableExtra("data") as com.solsarex.smart_platform.entity.Unit
                mProductDialog?.refreshUnit(unit)
            }

            107 -> { //包装方式选择
                val type = data?.getSerializableExtra("data") as PackType
                mProductDialog?.refreshPackType(type)
            }

            109 -> { //产地
                val address = data?.getStringExtra("address")
                val bach = mBatchList[mCurrentPos]
                bach.origin = address
                mBatchAdapter.notifyDataSetChanged()
            }

            117 -> { //商品新增弹框
                val info = data?.getSerializableExtra("info") as ProductCatInfo
                val bach = mBatchList[mCurrentPos]
                if (bach.productDetailVos == null) {
                    bach.productDetailVos = ArrayList<ProductCatInfo>()
                }
                bach.productDetailVos!!.add(info)
                mBatchAdapter.notifyDataSetChanged()
                if (mType == 2 || mType == 3) {
                    presenter.calculateCost(createData(2))
                }
            }

            116 -> {
                // The nullable casts mean a missing extra clears the driver or entourage instead
                // of throwing.
                mDetail?.driverInfo =
                    data?.getSerializableExtra("driver") as VehicleDetail.DriverInfo?
                mDetail?.entourage = data?.getSerializableExtra("entourage") as VehicleDetail.Entourage?

            }

            127 -> {
                val other = data?.getSerializableExtra("data") as ResultOtherEntity?

                if (null != other) {
                    mDetail?.otherIds = other.ids
                    mDetail?.calculateCostVo?.batchCostVos?.let {
                        // batchCostVos is updated only when other.index is inside it and the batch
                        // numbers agree. mBatchList is indexed by other.index below without that
                        // check, so the index must be a valid batch position.
                        if (other.index < it.size) {
                            if (mBatchList[other.index].batchNum == mDetail?.calculateCostVo?.batchCostVos?.get(
                                    other.index
                                )?.batchNum
                            ) {
                                mDetail?.calculateCostVo?.batchCostVos?.get(other.index)?.otherTolls =
                                    other.otherIds
                            }
                        }

                    }
                    mBatchList[other.index].otherTolls = other.otherIds
                    mBatchList[other.index].resultOtherEntity = other
                    refreshCost(mDetail?.calculateCostVo)
                    LogUtils.i("----ids:" + other.ids)
                    LogUtils.i("----listOther:" + other.otherIds)
                    //本地修改的须移除
                    listModifyOther.forEach { name ->
                        mDetail?.calculateCostVo?.budgetIds?.remove(name)

                    }
                }

            }

        }

        // The image pick is handled in a separate `when`. Only the first selected item is
        // uploaded.
        when (requestCode) {
            188 -> { //图片选择
                val datas = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
                if (datas.isEmpty()) {
                    return
                }
                if ((datas.isNotEmpty()) && datas.size > 0) {
                    presenter.uploadImageData2(datas[0].availablePath)
                }
            }
        }
    }
}
