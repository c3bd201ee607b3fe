/*
 * Shows and edits one vehicle entry order: getDetail loads it by orderNo, keeps its first batch
 * and that batch's fees in the batch field, and refreshUi fills the screen from mDetail and batch.
 * The user's picks (arrival region, arrival mode, stall, products, other fees, changed fees) come
 * back through onActivityResult and are written into mDetail, batch, productDetailVos and
 * listOther, which the two adapters show. refreshCost recomputes the total after fees change. The
 * confirm button either hands mDetail to VehicleEntryOperationActivity or runs
 * VegetableSubmitClickListener, whose flow relies on check() to validate the form and copy batch,
 * fees and budget ids back into mDetail.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.ResultOtherEntity
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.ui.module.fee.ModifyFeeActivity
import com.solsarex.smart_platform.ui.module.fee.OtherFeeEditActivity
import com.solsarex.smart_platform.ui.module.product_cat.ProductSelectActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.FeeInnerAdapter
import com.solsarex.smart_platform.ui.widget.VegetableProductAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.VehicleUtil

import java.util.ArrayList

/**
 * Screen state lives in plain fields rather than in views. mDetail is the order being edited,
 * batch is its single batch, and productDetailVos and listOther are the lists shown by the product
 * and other-fee adapters.
 */
class VegetableEnterRegistActivity : ToolbarActivity() {

    /**
     * Compared with 2 in refreshUi, where tv_temporary is shown only when it equals 2 and the
     * order is temporary; nothing in this class changes it from 1.
     */
    private var mEditType = 1
    /**
     * Read from the "type" extra with a default of 2; the value 3 switches the toolbar title and
     * the confirm button text in onCreate.
     */
    var mType = 2

    /**
     * Built in onCreate from VehicleUtil.getFieldConfigList(1); initUiWithConfig and check() read
     * its actualRegion and arriveState entries, so it must be set before either runs.
     */
    private lateinit var mAllConfig: AllConfig
    var orderNo: String? = null
    var mDetail: VehicleDetail? = null
    private var mCarType = CarType()
    /**
     * -1 means no mode is chosen, 1 means view_xiehuo is selected and 0 means view_yache is
     * selected; it mirrors mDetail.arriveState "1" / "0", and check() copies it back into that
     * field as a string.
     */
    private var mArrivalMode = -1
    /**
     * This list is passed to the product adapter as its data, so it must be changed in place
     * (clear/addAll/add) and then followed by a notify call; assigning a new list would leave the
     * adapter on the old one.
     */
    var productDetailVos: MutableList<ProductCatInfo> = ArrayList()
    var productAdapter = VegetableProductAdapter(this, productDetailVos)
    /**
     * The one batch this screen edits. onCreate sets a default Batch numbered "1" if it is still
     * null, and getDetail replaces it with the order's first batch when the order has any.
     */
    var batch: Batch? = null
    var otherFeeAapter: FeeInnerAdapter? = null
    /**
     * Backing list of otherFeeAapter; it is refilled in place from batch.otherTolls or from a
     * returned fee list, so the adapter can be created once and then only notified.
     */
    var listOther: ArrayList<FeeItem> = ArrayList()
    /**
     * Read from the "from_detail" extra with true as the default; CheckClickListener uses it to
     * choose between forwarding the order and submitting it.
     */
    var mFromDetail: Boolean = true
    var mShowFeeFlag: Boolean = false//为点击底部费用展开的标志

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vegetable_enter_regist)
        // With no "orderNo" extra nothing is loaded, mDetail stays null and refreshUi never fills
        // the form.
        orderNo = intent.getStringExtra("orderNo")
        mType = intent.getIntExtra("type", 2)
        mFromDetail = intent.getBooleanExtra("from_detail", true)
        if (orderNo != null) {
            getDetail(orderNo!!)
        }
        if (mType == 3) {
            setToolbarTitle("修改订单信息")
            findViewById<RoundTextView>(R.id.tv_check).text = "确认修改"
        }

        // 变量内容初始化
        val list = VehicleUtil.getFieldConfigList(1)
        // The config has to exist before initUiWithConfig below, which reads it straight away.
        mAllConfig = VehicleUtil.formartConfig(list)

        // 界面设置
        initUiWithConfig()

        // 事件添加
        initEvent()


        // Adapter设置
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        // The product adapter is built at field initialisation with productDetailVos, so here it
        // only needs a layout manager and to be attached.
        findViewById<RecyclerView>(R.id.recycler).adapter = productAdapter
        // Registering iv_del as a child click view is what makes taps on that icon reach
        // ItemChildClickListener.
        productAdapter.addChildClickViewIds(R.id.iv_del)
        productAdapter.setOnItemChildClickListener(ItemChildClickListener())

        // Only a batch that getDetail has not already set gets the default, whose batchNum "1" is
        // what ViewCheckClickListener matches against the cost list.
        if (batch == null) {
            batch = Batch()
            batch!!.batchNum = "1"
        }

    }

    companion object {
        /**
         * Opens the screen for a result under request code 111; the three extras feed orderNo,
         * mFromDetail and mType in onCreate.
         */
        fun start(activity: Activity, orderNo: String? = null, fromDetail: Boolean? = true, type: Int? = 2) {
            val intent = Intent(activity, VegetableEnterRegistActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("from_detail", fromDetail)
            intent.putExtra("type", type)
            activity.startActivityForResult(intent, 111)
        }
    }

    /**
     * Loads the order; bindUntilDestroy ties the request to this activity's destroy, so onSucceed
     * is not delivered after the screen is destroyed.
     */
    fun getDetail(orderNo: String) {
        VehicleService.getVehicleEntryDetailByOrderNo(orderNo)
                .compose(ResponseTransformer.transform())
                .compose<VehicleDetail>(bindUntilDestroy())
                .subscribe(object : HttpObserver<VehicleDetail>() {
                    // Takes the first server batch and rebuilds its fee lists from the first entry
                    // of calculateCostVo.batchCostVos rather than from the batch itself. It then
                    // shows the remark and calls refreshUi, which also runs with a null detail and
                    // then only clears mDetail.
                    override fun onSucceed(detail: VehicleDetail?) {
                        if (detail != null) {
                            if (detail.batchVos!!.size > 0) {
                                batch = detail.batchVos!![0]
                            }
                            // An existing entryTollDtos list is emptied in place, so any other
                            // holder of that list object sees the same content; otherTolls, by
                            // contrast, always gets a new list below.
                            if (batch?.entryTollDtos == null) {
                                batch?.entryTollDtos = ArrayList()
                            } else {
                                batch?.entryTollDtos?.clear()
                            }
                            batch?.otherTolls = ArrayList()
                            batch?.entryTollDtos?.run {
                                detail.calculateCostVo?.batchCostVos?.run {
                                    // When the cost list is empty both fee lists stay empty, and
                                    // refreshCost later shows a total of 0.
                                    if (isNotEmpty()) {
                                        addAll(this[0].entryTollDtos!!)
                                        if (this[0].otherTolls != null) {
                                            batch!!.otherTolls!!.addAll(this[0].otherTolls!!)
                                        }

                                    }
                                }
                            }
                            // The saved audit remark is put back into the note box so check() will
                            // send it again unchanged unless the user edits it.
                            findViewById<EditText>(R.id.etv_note).setText(detail.auditRemark)
                        }
                        refreshUi(detail)
                    }
                })
    }

    /**
     * Sets up labels once: the region and arrival mode rows are handed with their config entries
     * to VehicleUtil.setUiWithConfig, and the stall and product labels get the given color applied
     * to "*".
     */
    private fun initUiWithConfig() {
        VehicleUtil.setUiWithConfig(mAllConfig.actualRegion, findViewById(R.id.view_region), findViewById(R.id.tv_region_label))

        VehicleUtil.setUiWithConfig(mAllConfig.arriveState, findViewById(R.id.view_arrival_mode), findViewById(R.id.tv_arrival_mode_label))

        SpanUtil.setTextColorSpan(findViewById<View>(R.id.tv_stall_label) as TextView, Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(findViewById<View>(R.id.tv_product_label) as TextView, Color.parseColor("#ff0000"), "*")
    }


    @SuppressLint("SetTextI18n")
    fun refreshUi(detail: VehicleDetail?) {
        mDetail = detail
        mDetail?.let {
            findViewById<TextView>(R.id.tv_car_number).text = it.carNumber
            mCarType.name = it.carModel
            mCarType.carModelId = it.carModelId
            findViewById<TextView>(R.id.tv_car_type).text = it.carModel

            findViewById<RoundTextView>(R.id.tv_temporary).visibility = if (mEditType == 2 && it.isTemporary == true) View.VISIBLE else View.GONE

            // A property id that is empty or "0" counts as none, so the region name is shown;
            // otherwise the stall-level property name wins. initEvent's region click uses
            // isIdEmpty on the same id to choose how to open the picker.
            if (it.actualPropertyId.isNullOrEmpty() || it.actualPropertyId == "0") {
                findViewById<TextView>(R.id.tv_region).text = it.actualRegionName
            } else {
                findViewById<TextView>(R.id.tv_region).text = it.actualPropertyName
            }

            // Sets mArrivalMode and paints the two mode buttons the same way the click handlers in
            // initEvent do, so a loaded order looks exactly like one the user picked by hand. Any
            // value other than "1" or "0" clears both buttons.
            if (it.arriveState == "1") {
                mArrivalMode = 1
                findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#0062FF"))
                findViewById<ImageView>(R.id.img_xiehuo).visibility = View.VISIBLE
                findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<ImageView>(R.id.img_yache).visibility = View.GONE
            } else if (it.arriveState == "0") {
                mArrivalMode = 0
                findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#0062FF"))
                findViewById<ImageView>(R.id.img_yache).visibility = View.VISIBLE
                findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<ImageView>(R.id.img_xiehuo).visibility = View.GONE
            } else {
                mArrivalMode = -1
                findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<ImageView>(R.id.img_xiehuo).visibility = View.GONE
                findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<ImageView>(R.id.img_yache).visibility = View.GONE
            }

            findViewById<TextView>(R.id.tv_gross_weight).text = it.weight
            // Empty or null times and staff names show as "-" so the row never stays blank; the
            // weights themselves are shown as they come.
            findViewById<TextView>(R.id.tv_gross_time).text = if (it.grossWeightTime.isNullOrEmpty()) "-" else it.grossWeightTime
            findViewById<TextView>(R.id.tv_tare_weight).text = it.exitWeight
            findViewById<TextView>(R.id.tv_tare_time).text = if (it.tareWeightTime.isNullOrEmpty()) "-" else it.tareWeightTime
            findViewById<TextView>(R.id.tv_net_weight).text = it.netWeight
            findViewById<TextView>(R.id.tv_net_time).text = "-"
            findViewById<TextView>(R.id.tv_staff_member).text = if (it.grossWeightUser.isNullOrEmpty()) "-" else it.grossWeightUser
            findViewById<TextView>(R.id.tv_staff_member_1).text = if (it.tareWeightUser.isNullOrEmpty()) "-" else it.tareWeightUser
            findViewById<TextView>(R.id.tv_staff_member_2).text = "-"

            findViewById<TextView>(R.id.tv_stall).text = batch?.regionName
            batch?.let {
                // After check() has run, batch.productDetailVos is productDetailVos itself, and
                // this identity test then skips the copy, which would otherwise clear the list and
                // add it to itself, leaving it empty.
                if (it.productDetailVos != null && it.productDetailVos !== productDetailVos) {
                    productDetailVos.clear()
                    productDetailVos.addAll(it.productDetailVos!!)
                    productAdapter.notifyDataSetChanged()
                }
            }

            batch?.let {
                if (it.otherTolls != null) {
                    // The other-fee adapter is created lazily on the first list of fees and only
                    // notified afterwards; the request code 127 branch of onActivityResult follows
                    // the same rule.
                    if (otherFeeAapter == null) {
                        listOther.clear()
                        listOther.addAll(it.otherTolls!!)
                        otherFeeAapter = FeeInnerAdapter(listOther)
                        findViewById<RecyclerView>(R.id.rv_other_fee).layoutManager = LinearLayoutManager(this)
                        findViewById<RecyclerView>(R.id.rv_other_fee).adapter = otherFeeAapter
                    } else {
                        listOther.clear()
                        listOther.addAll(it.otherTolls!!)
                        otherFeeAapter!!.notifyDataSetChanged()
                    }
                }
            }

            findViewById<TextView>(R.id.tv_price).text = "应收:${it.deposit}"
            findViewById<TextView>(R.id.tv_amount).text = "实收:${it.actual}"
            findViewById<TextView>(R.id.tv_refund_form).text = "应退:${it.refund}"
            // The modify-fee button shows only when VehicleUtil.checkAuthority accepts "26".
            findViewById<RoundRelativeLayout>(R.id.tv_modify_fee).visibility = if (VehicleUtil.checkAuthority("26")) View.VISIBLE else View.GONE
            // Recomputes tv_total_fee from batch's fee lists. It relies on batch being set, which
            // onCreate's default or getDetail provides.
            refreshCost(batch!!)


        }
    }

    /**
     * Wires every click on the form. Pickers are opened for a result and their answers are applied
     * in onActivityResult, while the two mode buttons change mArrivalMode and mDetail.arriveState
     * directly.
     */
    private fun initEvent() {
        findViewById<RelativeLayout>(R.id.view_region).setOnClickListener {
            // With no property set, the picker is opened by region id; otherwise by the current
            // property with true. onActivityResult's 104 branch tells a region-row answer from a
            // stall-row answer by the "flag" extra.
            if (isIdEmpty(mDetail?.actualPropertyId)) {
                StallSelectActivity.startWithRegion(this@VegetableEnterRegistActivity, mDetail?.actualRegionId)
            } else {
                StallSelectActivity.start(this@VegetableEnterRegistActivity, mDetail?.actualPropertyId, true)
            }
        }
        findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setOnClickListener {
            // The two mode buttons act as a radio pair that can also be cleared. Tapping an
            // unselected one selects it and greys the other; tapping the selected one again sets
            // mode -1 and arriveState "". For example, mode 1 and a tap on view_xiehuo gives -1.
            if (mArrivalMode != 1) {
                mArrivalMode = 1
                findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#0062FF"))
                findViewById<ImageView>(R.id.img_xiehuo).visibility = View.VISIBLE
                findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<ImageView>(R.id.img_yache).visibility = View.GONE
                mDetail?.let { it.arriveState = mArrivalMode.toString() }
            } else {
                mArrivalMode = -1
                findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<ImageView>(R.id.img_yache).visibility = View.GONE
                findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<ImageView>(R.id.img_xiehuo).visibility = View.GONE
                mDetail?.let { it.arriveState = "" }
            }
        }
        findViewById<RoundRelativeLayout>(R.id.view_yache).setOnClickListener {
            if (mArrivalMode != 0) {
                mArrivalMode = 0
                findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#0062FF"))
                findViewById<ImageView>(R.id.img_yache).visibility = View.VISIBLE
                findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<ImageView>(R.id.img_xiehuo).visibility = View.GONE
                mDetail?.let { it.arriveState = mArrivalMode.toString() }
            } else {
                mArrivalMode = -1
                findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<ImageView>(R.id.img_yache).visibility = View.GONE
                findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<ImageView>(R.id.img_xiehuo).visibility = View.GONE
                mDetail?.let { it.arriveState = "" }
            }
        }
        //商品选择
        findViewById<LinearLayout>(R.id.view_product).setOnClickListener {
            // Collects the id of every product already listed and passes them to
            // ProductSelectActivity; the chosen product comes back under request code 117.
            val ids = ArrayList<String>()
            for (detail in productDetailVos) {
                ids.add(detail.productId!!)
            }
            ProductSelectActivity.start(this@VegetableEnterRegistActivity, ids, 1, false)
        }

        //名称点击
        findViewById<RelativeLayout>(R.id.view_stall).setOnClickListener { StallSelectActivity.start(this@VegetableEnterRegistActivity, batch?.propertyId, false) }

        //添加其他费用
        findViewById<LinearLayout>(R.id.ll_add_other).setOnClickListener {
            // A copy is passed, so the fee editor does not touch batch.otherTolls; the edited list
            // only comes back through request code 127. Nothing opens while mDetail has no
            // orderNo.
            var tempList = ArrayList<FeeItem>()
            batch?.otherTolls?.let {
                tempList.addAll(it)
            }
            mDetail?.orderNo?.let {
                OtherFeeEditActivity.start(this@VegetableEnterRegistActivity, tempList, "1", it, 0)
            }
        }

        //修改费用
        findViewById<RoundRelativeLayout>(R.id.tv_modify_fee).setOnClickListener {
            // Wraps the single batch into one BatchFee carrying the same fee list objects plus
            // batchNum, propertyName and merchant. When batch is null an empty list is sent; the
            // edited fees return under request code 114.
            val listBatchFee = ArrayList<FeeCalculateResult.BatchFee>()
            batch?.let {
                val batchFee = FeeCalculateResult.BatchFee()
                batchFee.otherTolls = batch?.otherTolls
                batchFee.entryTollDtos = batch?.entryTollDtos
                batchFee.batchNum = batch?.batchNum
                batchFee.propertyName = batch?.propertyName
                batchFee.merchant = batch?.merchant
                listBatchFee.add(batchFee)
            }
            ModifyFeeActivity.start(this@VegetableEnterRegistActivity, listBatchFee)
        }

        //确定键
        findViewById<RoundTextView>(R.id.tv_check).setOnClickListener(CheckClickListener())
        // The view_check row toggles the product and other-fee section; see
        // ViewCheckClickListener.
        findViewById<LinearLayout>(R.id.view_check).setOnClickListener(ViewCheckClickListener())
    }

    /**
     * Cancelled or failed pickers are ignored, so every branch below may assume the picker sent
     * its extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }

        when (requestCode) {
            104// 调整到货区域
            -> {
                if (data?.getBooleanExtra("flag", false) == true) {
                    // Region mode clears the property id and name so refreshUi and isIdEmpty treat
                    // the arrival as region-only; stall mode sets both region and property from
                    // the chosen stall and shows its code.
                    if (data?.getBooleanExtra("is_region", false) == true) {//按区域分配
                        mDetail?.actualPropertyId = ""
                        mDetail?.actualPropertyName = ""
                        val region = data.getSerializableExtra("region") as Region
                        mDetail?.actualRegionId = region.regionId
                        mDetail?.actualRegionName = region.regionName
                        findViewById<TextView>(R.id.tv_region).text = region.regionName
                    } else {//按档口
                        val stall = data.getSerializableExtra("data") as Stall
                        mDetail?.actualRegionName = stall.regionName
                        mDetail?.actualRegionId = stall.regionId
                        mDetail?.actualPropertyId = stall.id
                        mDetail?.actualPropertyName = stall.code
                        findViewById<TextView>(R.id.tv_region).text = mDetail?.actualPropertyName
                    }
                } else {
                    // Without the flag the answer is for the stall row: the chosen stall's ids,
                    // names, merchant and seller are copied onto batch, whose propertyId is what
                    // check() requires.
                    val stall = data?.getSerializableExtra("data") as Stall
                    batch?.let {
                        it.propertyId = stall.id
                        it.propertyName = stall.code
                        it.regionId = stall.regionId
                        it.regionName = stall.regionName
                        it.merchant = stall.merchant
                        it.sellerId = stall.sellerId
                    }
                    findViewById<TextView>(R.id.tv_stall).text = stall.code
                }
            }
            117 //添加商品
            -> {
                // The new product is appended and shown. The batch list is then refilled only if
                // it exists and is not this same list.
                val product = data?.getSerializableExtra("product") as Product
                val productCatInfo = ProductCatInfo()
                productCatInfo.productName = product.name
                productCatInfo.productId = product.id
                productCatInfo.tName = product.tName
                productDetailVos.add(productCatInfo)
                productAdapter.notifyDataSetChanged()
                batch?.let {
                    // The identity guard stops the clear when batch already shares
                    // productDetailVos; clearing that shared list would also wipe the product just
                    // added above.
                    if (it.productDetailVos !== productDetailVos) it.productDetailVos?.clear()
                }
                batch?.let {
                    if (it.productDetailVos !== productDetailVos) it.productDetailVos?.addAll(productDetailVos)
                }
            }
            127// 添加其他费用
            -> {
                // The returned fee items replace batch.otherTolls and listOther in place and the
                // total is recomputed; result.ids goes to mDetail.otherIds.
                val result = data?.getSerializableExtra("data") as ResultOtherEntity?
                if (result != null) {
                    mDetail?.otherIds = result.ids
                    if (batch?.otherTolls == null) {
                        batch?.otherTolls = ArrayList()
                    } else {
                        batch?.otherTolls?.clear()
                    }
                    batch?.otherTolls?.addAll(result.otherIds!!)

                    if (otherFeeAapter == null) {
                        listOther.clear()
                        listOther.addAll(result.otherIds!!)
                        otherFeeAapter = FeeInnerAdapter(listOther)
                        findViewById<RecyclerView>(R.id.rv_other_fee).layoutManager = LinearLayoutManager(this)
                        findViewById<RecyclerView>(R.id.rv_other_fee).adapter = otherFeeAapter
                    } else {
                        listOther.clear()
                        listOther.addAll(result.otherIds!!)
                        otherFeeAapter!!.notifyDataSetChanged()
                    }

                }
                refreshCost(batch!!)
            }
            118 // 过磅结算确定: validates and sends the audit
            -> VegetableSubmitClickListener(this).onClick(findViewById(R.id.tv_check))
            114 //修改时回退结果
            -> {
                // Stores the returned BatchFee list in mDetail.form (creating the form if
                // missing), then merges each batch's fees back into this screen's lists and
                // redraws.
                val list = data?.getSerializableExtra("data") as ArrayList<FeeCalculateResult.BatchFee>
                if (mDetail?.form == null) {
                    mDetail?.form = VehicleDetail.Form()
                    mDetail?.form?.batchCostVos = list
                } else {
                    mDetail?.form?.batchCostVos = list
                }
                if (list != null) {
                    for (batchFee in list) {
                        batchFee.let {
                            if (it.entryTollDtos != null && it.entryTollDtos!!.size > 0) {
                                // The order's totalAmount is taken from the first entry toll only;
                                // with entry tolls of 30 and 5, totalAmount becomes 30. An empty
                                // batchCostVos makes it[0] throw, and the empty catch skips that
                                // step.
                                mDetail!!.calculateCostVo!!.totalAmount = it.entryTollDtos!![0].amount
                                try {
                                    mDetail?.calculateCostVo?.batchCostVos?.let {
                                        it[0].entryTollDtos = batchFee.entryTollDtos
                                    }
                                } catch (e: Exception) {
                                }

                            }
                            // indexOf matches by equals, so each returned fee replaces an equal
                            // item in listOther at the same position; fees with no match are
                            // dropped, not added.
                            it.otherTolls?.forEach { otherToll ->
                                val index = listOther.indexOf(otherToll)
                                if (index >= 0) {
                                    listOther.set(index, otherToll)
                                }
                            }
                            // batch.otherTolls is then rebuilt from listOther so the total and a
                            // later check() see the edited amounts.
                            if (batch?.otherTolls == null) {
                                batch?.otherTolls = ArrayList()
                            } else {
                                batch?.otherTolls?.clear()
                                batch?.otherTolls?.addAll(listOther)
                            }
                            otherFeeAapter?.notifyDataSetChanged()

                            it.entryTollDtos?.let {
                                it.forEach {
                                    // Entry tolls are merged the same way, replacing equal items
                                    // in batch.entryTollDtos where found.
                                    val index = batch?.entryTollDtos!!.indexOf(it)
                                    if (index >= 0) {
                                        batch?.entryTollDtos!!.set(index, it)
                                    }
                                }
                            }

                            batch?.let {
                                it.entryTollDtos?.let { entryList ->
                                    mDetail!!.calculateCostVo?.let {
                                        // totalCast is refilled in place with batch's entry tolls,
                                        // keeping the same list object on calculateCostVo.
                                        it.totalCast?.clear()
                                        it.totalCast?.addAll(entryList)
                                    }
                                }
                            }
                            // refreshUi runs once per returned batch and ends with refreshCost, so
                            // the shown total reflects the merged fees.
                            refreshUi(mDetail)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums the amount of every other toll and then every entry toll with NumberUtils.add and shows
     * the result with NumberUtils.toString(totalFee, 2). For example, other tolls 12.5 and 10 plus
     * an entry toll of 30 give 52.5; null lists add nothing.
     */
    fun refreshCost(batch: Batch) {
        var totalFee = 0.0
        batch.otherTolls?.run {
            for (fee in this) {
                totalFee = NumberUtils.add(totalFee, fee.amount)
            }
        }
        batch.entryTollDtos?.run {
            for (fee in this) {
                totalFee = NumberUtils.add(totalFee, fee.amount)
            }
        }
        findViewById<TextView>(R.id.tv_total_fee).text = NumberUtils.toString(totalFee, 2)
    }

    /**
     * Validates the form and, on success, writes the edits into mDetail for submission. It needs
     * mDetail, which getDetail loads, and a calculateCostVo on it. The checks run in order
     * (region, arrival mode, stall, products), and the first failure shows a toast and returns
     * false.
     */
    fun check(): Boolean {
        // Remark and mode are copied before any check, so they are kept in mDetail even when
        // validation fails; with no mode chosen, arriveState becomes "-1".
        mDetail!!.auditRemark = findViewById<EditText>(R.id.etv_note).text.toString()
        mDetail!!.arriveState = "" + mArrivalMode


        // The region check applies only when the config entry asks for it, and passes when either
        // a region id or a property id is set.
        if (VehicleUtil.needCheck(mAllConfig.actualRegion)
                && isIdEmpty(mDetail?.actualRegionId)
                && isIdEmpty(mDetail?.actualPropertyId)

        ) {
            ToastUtils.show("请选择到货区域")
            return false

        }


        if (VehicleUtil.needCheck(mAllConfig.arriveState) && mArrivalMode == -1) {
            ToastUtils.show("请选择到货模式")
            return false
        }

        if (batch?.propertyId.isNullOrEmpty()) {
            ToastUtils.show("请选择档口名称")
            return false
        }

        if (productDetailVos.size < 1) {
            ToastUtils.show("请选择商品")
            return false
        }

        // From here batch shares productDetailVos, so later deletions and additions on the screen
        // go straight into batch.
        batch?.productDetailVos = productDetailVos

        // mDetail.batchVos always ends up holding exactly this one batch.
        if (mDetail!!.batchVos != null) {
            mDetail!!.batchVos?.clear()
            mDetail!!.batchVos!!.add(batch!!)
        } else {
            mDetail!!.batchVos = ArrayList()
            mDetail!!.batchVos!!.add(batch!!)
        }
        // The first cost batch is pointed at batch's fee lists, so the amount edits made on this
        // screen are what gets sent.
        if (mDetail!!.calculateCostVo!!.batchCostVos!!.size > 0) {
            mDetail!!.calculateCostVo!!.batchCostVos!!.get(0).entryTollDtos = batch!!.entryTollDtos
            mDetail!!.calculateCostVo!!.batchCostVos!!.get(0).otherTolls = batch!!.otherTolls
        }
        if (mDetail!!.budgetIds == null) {
            mDetail!!.budgetIds = ArrayList()
        }
        // budgetIds is rebuilt in place: entry tolls first, then other tolls, skipping null ids.
        // For example, entry ids A and null plus other id B give [A, B].
        if (mDetail!!.budgetIds != null) {
            mDetail!!.budgetIds!!.clear()
            batch?.entryTollDtos?.forEach {
                if (it.budgetId != null) {
                    mDetail!!.budgetIds!!.add(it.budgetId!!)
                }
            }
            batch?.otherTolls?.forEach {
                if (it.budgetId != null) {
                    mDetail!!.budgetIds!!.add(it.budgetId!!)
                }
            }
        }
        return true
    }

    /**
     * Collapses or expands the product and other-fee section, using the arrow's rotation as the
     * state: 180 means expanded. Collapsing animates 180→360 over 500 ms, so the next tap, seeing
     * 360, expands and animates back to 180.
     */
    inner class ViewCheckClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (v.id == R.id.view_check) {
                if (findViewById<ImageView>(R.id.iv_arrow).rotation == 180.0f) {
                    findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_add).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_product_title).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_other).visibility = View.GONE

                    findViewById<TextView>(R.id.tv_product_count).visibility = View.INVISIBLE

                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_arrow), "rotation", 180f, 360f).setDuration(500).start()
                    mShowFeeFlag = false
                } else {
                    findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_add).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_product_title).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_other).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_product_count).visibility = View.INVISIBLE

                    // Looks up the cost entry whose batchNum equals batch's and, when it has other
                    // tolls, copies them into batch; the labelled break stops at the first match,
                    // and an empty fee list leaves batch unchanged.
                    outter@ for (batchFee in VehicleUtil.getBatchCostVos(mDetail)!!) {
                        if (batchFee.batchNum == batch?.batchNum) {
                            if (batchFee.otherTolls != null && batchFee.otherTolls!!.size > 0) {
                                batch?.otherTolls?.clear()
                                batch?.otherTolls!!.addAll(batchFee.otherTolls!!)
                                otherFeeAapter!!.notifyDataSetChanged()
                            }
                            break@outter
                        }
                    }
                    // The total is recomputed whenever the section opens, even if no fees were
                    // copied.
                    refreshCost(batch!!)

                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_arrow), "rotation", 360f, 180f).setDuration(500).start()
                    mShowFeeFlag = true
                }
            }
        }
    }

    inner class CheckClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // A null view does nothing; inside run, this is the tapped view, which is what the
            // submit listener receives below.
            v?.run {
                // When opened from the detail screen, this hands mDetail to
                // VehicleEntryOperationActivity without running check(); its RESULT_OK (118)
                // submits. The editing path validates through check() and submits
                // (VegetableSubmitClickListener).
                if (mFromDetail) {
                    // 结算
                    VehicleEntryOperationActivity.startWithCheckWeight(this@VegetableEnterRegistActivity, mDetail)
                } else {// 编辑
                    VegetableSubmitClickListener(this@VegetableEnterRegistActivity).onClick(this)
                }


            }
        }
    }




    inner class ItemChildClickListener : OnItemChildClickListener {
        /**
         * Handles taps on a product row's delete icon; there are no other cases.
         */
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            when (view.id) {
                // With more than one product, this removes the tapped row; productDetailVos loses
                // its first entry with the same productId only when it is not the adapter's own
                // list. Deleting the last row empties the list in place, so the adapter keeps it.
                R.id.iv_del -> if (productAdapter.data.size > 1) {
                    if (productAdapter.data[position] != null) {
                        val productId = productAdapter.data[position].productId
                        for (i in productDetailVos.indices) {
                            if (productAdapter.data !== productDetailVos && productDetailVos[i].productId == productId) {
                                productDetailVos.removeAt(i)
                                break
                            }
                        }
                        // BaseQuickAdapter.remove drops the row at position from the adapter's own
                        // data and updates the list.
                        productAdapter.remove(position)
                    }
                } else {
                    // With one row or fewer, the whole list is emptied and the adapter is told to
                    // redraw; check() will then refuse to submit until a product is picked again.
                    productDetailVos.clear()
                    productAdapter.notifyDataSetChanged()
                }
            }
        }
    }


}
