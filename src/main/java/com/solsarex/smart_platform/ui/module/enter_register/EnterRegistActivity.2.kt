package com.solsarex.smart_platform.ui.module.enter_register

import android.graphics.Color
import android.view.View
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.ui.module.fee.ModifyFeeActivity
import com.solsarex.smart_platform.ui.module.scan.CarNumberScanActivity
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog

class EnterRegistActivity : ToolbarActivity() {

    private var mDetail: VehicleDetail? = null
    private var mArrivalMode = 0 //到货方式 -1 未选择 0 押车 1 卸货
    private var mCarType: CarType? = null
    lateinit var mBatchList: ArrayList<Batch>
    private var canEditCarNumber = false
    private var canEditCarMode = false
    private var mGoodType = 0
    var mEditType = 0
    var mCurrentPos = 0

    private fun initEvent() {

        sv_car_fee.setOnCheckedChangeListener { _, isChecked ->
            mCurrentPos = -1
            view_load_rate.visibility = if (isChecked) View.VISIBLE else View.GONE
            presenter.calculateCost(createData(2))
        }

        view_get_car_number.setOnClickListener {
            if (mType != 0) {
                if (mDetail?.state != "0") {
                }
            }
        }

        view_car_number.setOnClickListener {
            if (mEditType == 1 || canEditCarNumber) {
                CarNumberScanActivity.start(this)
            }
        }

        view_car_type.setOnClickListener {
            if (mEditType == 1 || canEditCarMode) {
                // This throws if no car type has been set yet.
                CarTypeSelectActivity.start(this, true, false, mCarType!!.carModelId)
            }
        }

        view_good_type.setOnClickListener {
            if (mEditType == 1) {
                showGoodTypeSelectDialog()
            }
        }

        view_region.setOnClickListener {
            mCurrentPos = -1
            // With no property id, the picker opens at the region level. With one, it opens at
            // that property.
            if (isIdEmpty(mDetail?.actualPropertyId)) {
                StallSelectActivity.startWithRegion(this@EnterRegistActivity, mDetail?.actualRegionId)
            } else {
                StallSelectActivity.start(
                    this@EnterRegistActivity,
                    mDetail?.actualPropertyId,
                    true
                )
            }
        }

        view_xiehuo.setOnClickListener {
            // Tapping the mode that is already selected clears it to -1 and greys out both tiles.
            // Otherwise the two tiles switch, so at most one is ever highlighted.
            if (mArrivalMode != 1) {
                mArrivalMode = 1
                view_xiehuo.setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                tv_xiehuo.setTextColor(Color.parseColor("#0062FF"))
                img_xiehuo.visibility = View.VISIBLE
                view_yache.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_yache.setTextColor(Color.parseColor("#2f2f2f"))
                img_yache.visibility = View.GONE
            } else {
                mArrivalMode = -1
                view_yache.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_yache.setTextColor(Color.parseColor("#2f2f2f"))
                img_yache.visibility = View.GONE
                view_xiehuo.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_xiehuo.setTextColor(Color.parseColor("#2f2f2f"))
                img_xiehuo.visibility = View.GONE
            }
        }

        view_yache.setOnClickListener {
            if (mArrivalMode != 0) {
                mArrivalMode = 0
                view_yache.setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                tv_yache.setTextColor(Color.parseColor("#0062FF"))
                img_yache.visibility = View.VISIBLE
                view_xiehuo.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_xiehuo.setTextColor(Color.parseColor("#2f2f2f"))
                img_xiehuo.visibility = View.GONE
            } else {
                mArrivalMode = -1
                view_yache.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_yache.setTextColor(Color.parseColor("#2f2f2f"))
                img_yache.visibility = View.GONE
                view_xiehuo.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_xiehuo.setTextColor(Color.parseColor("#2f2f2f"))
                img_xiehuo.visibility = View.GONE
            }
        }

        view_add_batch.setOnClickListener {
            val batch = Batch()
            batch.productDetailVos = ArrayList()
            // The new batch is pre-filled with the actual region and property only when a property
            // id is set. Otherwise those fields stay unset.
            if (!isIdEmpty(mDetail?.actualPropertyId)) {
                batch.regionId = mDetail?.actualRegionId
                batch.regionName = mDetail?.actualRegionName
                batch.propertyId = mDetail?.actualPropertyId
                batch.propertyName = mDetail?.actualPropertyName
                batch.merchant = ""
            }
            // Numbers are 1-based from the list size: with two batches, the new one gets "3". This
            // relies on the list never having gaps.
            batch.batchNum = (mBatchList.size + 1).toString()
            mBatchList.add(batch)
            val fee = FeeCalculateResult.BatchFee()
            fee.batchNum = batch.batchNum
            fee.propertyName = batch.propertyName
            // A fee row with the same batchNum is added next to each batch. Nothing is added when
            // calculateCostVo or its list is null.
            mDetail?.calculateCostVo?.batchCostVos?.add(fee)
            mBatchAdapter.notifyDataSetChanged()
            if (mBatchList.size == 0) {
                tv_batch_number.visibility = View.GONE
            } else {
                tv_batch_number.visibility = View.VISIBLE
                tv_batch_number.text = "(${mBatchList.size})"
            }
            // The same Batch instance also goes into mDetail.batchVos, so later edits to it show
            // in both lists.
            mDetail?.batchVos?.add(batch)
        }

        view_vehicle_member_info.setOnClickListener {
            // mType 0 or 1 opens the info screen with type 2. Any other value uses type 1.
            val type = if (mType == 0 || mType == 1) 2 else 1
            AddVehicleInfoActivity.start(
                this@EnterRegistActivity,
                true,
                type,
                mDetail?.driverInfo,
                mDetail?.entourage
            )
        }

        tv_confirm.setOnClickListener(ConfirmClickListener(this@EnterRegistActivity))
        tv_check.setOnClickListener(CheckClickListener(this@EnterRegistActivity))
        view_check.setOnClickListener(ViewCheckClickListener(this@EnterRegistActivity))
        tv_modify_fee.setOnClickListener {
            val fees = ArrayList<FeeCalculateResult.BatchFee>()
            // One fee per batch, in list order. entryTollDtos is assigned by reference, not
            // copied.
            mBatchList.forEach {
                val f = FeeCalculateResult.BatchFee()
                f.otherTolls = it.otherTolls
                f.entryTollDtos = it.entryTollDtos
                f.batchNum = it.batchNum
                f.propertyName = it.propertyName
                f.merchant = it.merchant
                fees.add(f)
            }
            ModifyFeeActivity.start(this@EnterRegistActivity, fees)
        }
    }

    private fun showGoodTypeSelectDialog() {

        val list = arrayListOf("水果", "蔬菜")
        with(BottomSelectDialog(activity!!, "选择来货品种", list)) {

            setListener(object : BottomSelectDialog.Listener {
                override fun onSelect(index: Int) {
                    // Index 0 gives 1 (fruit) and index 1 gives 2 (vegetable). The initial 0 means
                    // nothing has been chosen.
                    mGoodType = index + 1
                    tv_good_type.text = if (mGoodType == 1) "水果" else "蔬菜"
                }
            })

            show()
        }
    }

    /**
     * 费用变化后提交前的确认
     */
    fun saveOrder() {
        val dialog = CommonConfirmDialog(
            this@EnterRegistActivity,
            "温馨提示",
            "单据费用已发生变化，提交后将覆盖原来的费用明细，是否继续提交？"
        )

        dialog.show()

        // The listener is attached after show(). Button clicks arrive later on the main thread, so
        // it is in place before any choice.
        dialog.setListener(SaveOrderListener(this@EnterRegistActivity))
    }

}
