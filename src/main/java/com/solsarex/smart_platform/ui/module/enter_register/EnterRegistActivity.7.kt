package com.solsarex.smart_platform.ui.module.enter_register

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.entity.ResultOtherEntity
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.BatchAdapter
import com.solsarex.smart_platform.ui.widget.UploadImageAdapter
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.VehicleUtil

// Members used here but declared elsewhere in this class:
//   fun refreshCost(result: FeeCalculateResult?, s: String? = null)
//   private fun getRateList()
class EnterRegistActivity : ToolbarActivity() {
    private var mDetail: VehicleDetail? = null

    private var mCarType = CarType()
    private var mBatchList = java.util.ArrayList<Batch>()
    /**
     * Both lateinit fields must be set before refreshUi receives a non-null detail. mAllConfig is
     * read only when the state is not "0".
     */
    internal lateinit var mAllConfig : AllConfig
    internal lateinit var mBatchAdapter: BatchAdapter
    private var uploadImageList = java.util.ArrayList<UploadImageBean>()
    private var uploadImageAdapter: UploadImageAdapter? = null
    private var mArrivalMode = 0                                //  0压车，1卸货，-1未选
    private var mType = 0
    internal var mEditType = 0

    //true 可以修改传过来的车牌号
    private var canEditCarNumber = false
    private var canEditCarMode = false

    // 用车辆详情刷新登记页面
    fun refreshUi(detail: VehicleDetail?, needTotal: Boolean?, needClear: Boolean?) {
        mDetail = detail
        // A local copy lets the compiler smart-cast, since mDetail is a mutable property.
        val detailNN = mDetail

        if (detailNN != null) {
            if (detailNN.chargeByCar) {
                findViewById<Switch>(R.id.sv_car_fee).isChecked = true
                findViewById<RelativeLayout>(R.id.view_load_rate).visibility = View.VISIBLE
            } else {
                findViewById<Switch>(R.id.sv_car_fee).isChecked = false
                findViewById<RelativeLayout>(R.id.view_load_rate).visibility = View.GONE
            }

            if (mType == 3) {
                detailNN.budgetIds = null
            }
            // State "0" selects edit type 1, where the confirm button is shown. Any other state
            // selects 2, where the check panel is shown instead.
            mEditType = if (detailNN.state == "0") 1 else 2

            findViewById<TextView>(R.id.tv_car_number).text = detailNN.carNumber
            mCarType.name = detailNN.carModel
            mCarType.carModelId = detailNN.carModelId
            findViewById<TextView>(R.id.tv_car_type).text = detailNN.carModel

            // An empty, null or "0" property id means no property is set, so the region name is
            // shown in its place.
            if (detailNN.actualPropertyId.isNullOrEmpty() || detailNN.actualPropertyId == "0") {
                findViewById<TextView>(R.id.tv_region).text = detailNN.actualRegionName
            } else {
                findViewById<TextView>(R.id.tv_region).text = detailNN.actualPropertyName
            }

            when {
                detailNN.arriveState == "1" -> {
                    mArrivalMode = 1
                    findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                    findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#0062FF"))
                    findViewById<ImageView>(R.id.img_xiehuo).visibility = View.VISIBLE
                    findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                    findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#2f2f2f"))
                    findViewById<ImageView>(R.id.img_yache).visibility = View.GONE
                }
                detailNN.arriveState == "0" -> {
                    mArrivalMode = 0
                    findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                    findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#0062FF"))
                    findViewById<ImageView>(R.id.img_yache).visibility = View.VISIBLE
                    findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                    findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#2f2f2f"))
                    findViewById<ImageView>(R.id.img_xiehuo).visibility = View.GONE
                }
                else -> {
                    mArrivalMode = -1
                    findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                    findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#2f2f2f"))
                    findViewById<ImageView>(R.id.img_xiehuo).visibility = View.GONE
                    findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                    findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#2f2f2f"))
                    findViewById<ImageView>(R.id.img_yache).visibility = View.GONE
                }
            }

            detailNN.batchVos?.let {
                // needClear is dereferenced with !! only when batchVos is non-null, so callers
                // must pass a non-null value whenever the detail carries batches. When it is false
                // the list keeps its old batches.
                if (needClear!!) {
                    mBatchList.clear()
                    mBatchList.addAll(it)
                }
            }

            mBatchAdapter.setState(detailNN.state)
            mBatchAdapter.setMEditType(mEditType)
            mBatchAdapter.setMType(mType)

            //复核逻辑，显示金额（每一批和总金额都给出）
            if (mType == 2 || mType == 3) {
                // Computed costs are matched to batches by batchNum. Batches with no matching
                // entry in batchCostVos keep their old amount and tolls.
                detailNN.batchVos?.forEach { batch ->
                    detailNN.calculateCostVo?.batchCostVos?.forEach {
                        if (batch.batchNum == it.batchNum) {
                            batch.amount = it.amount
                            batch.entryTollDtos = it.entryTollDtos
                            batch.otherTolls = it.otherTolls
                            //每批其它费用(原计算获取的）
                            if (batch.otherTolls != null && batch.resultOtherEntity == null) {
                                var resultOtherEntity = ResultOtherEntity()
                                var price = 0.0
                                val otherIds = java.util.ArrayList<String>()

                                batch.otherTolls?.forEach { feeItem ->
                                    feeItem.budgetId?.let { budgetId ->
                                        otherIds.add(budgetId)
                                    }
                                    price = NumberUtils.add(price, feeItem.amount)
                                }

                                resultOtherEntity.ids = otherIds
                                // The sum is stored via Double.toString, so 15.5 becomes "15.5"
                                // and not a 2-place string.
                                resultOtherEntity.amount = price.toString()
                                var itemList = ArrayList<FeeItem>()
                                itemList.addAll(batch.otherTolls!!)
                                resultOtherEntity.otherIds = itemList

                                batch.resultOtherEntity = resultOtherEntity

                                //原来的总金额中减去其它费用
                                detailNN.calculateCostVo?.let {
                                    // The total shown later must exclude other fees, because they
                                    // are now held per batch in resultOtherEntity. For example, a
                                    // total of "100" with other tolls of 10 and 5.5 gives a price
                                    // of 15.5 and a new total of 84.5, formatted to 2 places.
                                    it.totalAmount =
                                        NumberUtils.toString(NumberUtils.sub(it.totalAmount, price), 2)
                                }

                            }
                        }
                    }
                }
            }
            mBatchAdapter.notifyDataSetChanged()
            // This counts mBatchList, which is not replaced when needClear is false, so it can
            // differ from detailNN.batchVos.
            findViewById<TextView>(R.id.tv_batch_number).text = "(" + mBatchList.size + ")"

            // Images are always replaced. A null file list leaves the grid empty.
            uploadImageList.clear()
            detailNN.certificateFileVos?.let {
                uploadImageList.addAll(it)
            }
            uploadImageAdapter?.notifyDataSetChanged()

            if (detailNN.state == "0" && !detailNN.reserveTime.isNullOrEmpty()) {
                findViewById<RoundRelativeLayout>(R.id.view_reserve_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_reserve_time).text = detailNN.reserveTime
            } else {
                findViewById<TextView>(R.id.tv_reserve_time).visibility = View.GONE
            }
            // The temporary badge appears only in edit type 2 when isTemporary is true. A null
            // isTemporary counts as false.
            findViewById<RoundTextView>(R.id.tv_temporary).visibility =
                if (mEditType == 2 && detailNN.isTemporary == true) View.VISIBLE else View.GONE
            if (mEditType == 1) {
                findViewById<RoundLinearLayout>(R.id.view_get_car_number).visibility = View.GONE
                findViewById<ImageView>(R.id.img_car_number_arrow).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_car_type_arrow).visibility = View.VISIBLE

                // The label text must be set before the span is applied, because assigning text
                // replaces any earlier spans.
                findViewById<TextView>(R.id.tv_car_number_label).text = "车牌号*"
                findViewById<TextView>(R.id.tv_car_type_label).text = "车型*"

                SpanUtil.setTextColorSpan(
                    findViewById<TextView>(R.id.tv_car_number_label),
                    Color.parseColor("#ff0000"),
                    "*"
                )

                SpanUtil.setTextColorSpan(
                    findViewById<TextView>(R.id.tv_car_type_label),
                    Color.parseColor("#ff0000"),
                    "*"
                )
                findViewById<RoundTextView>(R.id.tv_confirm).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.view_check).visibility = View.GONE
            } else {
                //允许设置车牌号
                canEditCarNumber = mType == 2 && mAllConfig.carNumber?.updated == true
                canEditCarMode = mType == 2 && mAllConfig.carMode?.updated == true

                if (canEditCarNumber) {
                    findViewById<TextView>(R.id.tv_car_number_label).text = "车牌号*"
                    SpanUtil.setTextColorSpan(
                        findViewById<TextView>(R.id.tv_car_number_label),
                        Color.parseColor("#ff0000"),
                        "*"
                    )
                    findViewById<ImageView>(R.id.img_car_number_arrow).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_car_number_label).text = "车牌号"
                    findViewById<ImageView>(R.id.img_car_number_arrow).visibility = View.GONE
                }

                if (canEditCarMode) {
                    findViewById<TextView>(R.id.tv_car_type_label).text = "车型*"
                    SpanUtil.setTextColorSpan(
                        findViewById<TextView>(R.id.tv_car_type_label),
                        Color.parseColor("#ff0000"),
                        "*"
                    )
                    findViewById<ImageView>(R.id.img_car_type_arrow).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_car_type_label).text = "车型"
                    findViewById<ImageView>(R.id.img_car_type_arrow).visibility = View.GONE
                }
                findViewById<RoundLinearLayout>(R.id.view_get_car_number).visibility = View.GONE
                findViewById<TextView>(R.id.tv_car_number).isEnabled = false

                findViewById<RoundTextView>(R.id.tv_confirm).visibility = View.GONE
                findViewById<LinearLayout>(R.id.view_check).visibility = View.VISIBLE
                // This reads totalAmount after the per-batch other fees were subtracted above.
                findViewById<TextView>(R.id.tv_total_fee).text =
                    "¥" + NumberUtils.toString(detailNN.calculateCostVo?.totalAmount, 2)

                // needTotal is dereferenced with !! in this branch, so it must be non-null
                // whenever the state is not "0".
                if (needTotal!!) {
                    refreshCost(detailNN.calculateCostVo)
                }
            }

            // An empty remark leaves whatever the note field already holds.
            if (mType == 2 || mType == 3) {
                if (!detailNN.auditRemark.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.etv_note).setText(detailNN.auditRemark)
                }
            }

            findViewById<RoundRelativeLayout>(R.id.tv_modify_fee).visibility =
                if (VehicleUtil.checkAuthority("26")) View.VISIBLE else View.GONE
        }

        // This sits outside the null check, so the rate list is requested for types 2 and 3 even
        // when detail is null.
        if (mType == 2 || mType == 3) {
            getRateList()
        }
    }

}
