/*
 * Shows one vehicle entry, fetched by its order number, and offers the actions that fit its state:
 * registering or auditing it, editing it, charging or writing off its fees, refunding, revoking
 * the entry, reporting wrong data and printing. onCreate reads the launch extras and checks
 * authority, initView wires the lists and buttons once, and loadDetail fetches the entry from
 * VehicleService. On success, loadDetail stores the result in mDetail, and refreshUi sets every
 * section's visibility from state, payState, wisState, entryState, goodsType and VehicleUtil
 * authority codes. The click handlers all read the shared mDetail, and most of them do nothing
 * while it is still null. Screens opened from here report back through onActivityResult, which
 * reloads the entry and can pass an action that shows a follow-up dialog.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.print.EsumPrintUtils
import com.solsarex.smart_platform.service.FeeService
import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.ui.module.fee.FeeCheckActivity
import com.solsarex.smart_platform.ui.module.fee.FeeRecordListActivity
import com.solsarex.smart_platform.ui.module.fee.RefundActivity
import com.solsarex.smart_platform.ui.module.fee.RefundRecordActivity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.PayPrintConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.BatchAdapter
import com.solsarex.smart_platform.ui.widget.DynamicAdapter
import com.solsarex.smart_platform.ui.widget.FeeInnerAdapter
import com.solsarex.smart_platform.ui.widget.UploadImageAdapter
import com.solsarex.smart_platform.ui.widget.VegetableProductAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.VehicleUtil

import java.util.ArrayList

/**
 * mIsFromFeeRecord picks between two bottom bars: the fee bar (pay, refund, cancel, error
 * feedback) and the registration bar (register, audit, modify). The print button in the toolbar
 * changes what it prints in the same way.
 */
class VehicleDetailActivity : ToolbarActivity() {

    /**
     * Comes from the "orderNo" extra. It is the key for every VehicleService and FeeService call
     * and is passed on to each child screen. It stays null if the extra is missing.
     */
    private var mOrderNo: String? = null
    /**
     * Comes from the "action" extra. refreshUi compares this field, not loadDetail's argument,
     * with "action_pay", and request 130 in onActivityResult passes it back into loadDetail.
     */
    var action: String? = null
    /**
     * Null until the first detail request succeeds, and replaced on every reload. Click handlers
     * check it for null because a tap can come before the first response.
     */
    internal var mDetail: VehicleDetail? = null
    /**
     * Backing list of mBatchAdapter. refreshUi clears and refills this same instance so the
     * adapter keeps pointing at it. The objects are the detail's own Batch references, not copies.
     */
    private var mBatchList = ArrayList<Batch>()
    /**
     * Backing list of uploadImageAdapter, refilled from certificateFileVos on each refresh.
     */
    private var uploadImageList = ArrayList<UploadImageBean>()
    /**
     * Backing list of mDynamicAdapter, filled from prepareDynamicVos. It is created before the
     * adapter so the adapter holds this same instance.
     */
    private var mDynamicList = ArrayList<VehicleDetail.DynamicVos>()
    private var mDynamicAdapter = DynamicAdapter(mDynamicList)
    /**
     * Field configuration picked in refreshUi from the entry state, then turned into mAllConfig.
     */
    private var mConfigList = ArrayList<FiledConfig>()
    /**
     * Assigned only inside refreshUi. Reading it before the first successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAllConfig: AllConfig
    private var uploadImageAdapter: UploadImageAdapter? = null
    /**
     * Starts from the "from_fee_record" extra. refreshUi can also switch it on for an audited
     * entry opened with "action_pay", and it then stays on for later refreshes.
     */
    private var mIsFromFeeRecord = false
    /**
     * Created in onCreate before initView, because initView attaches it to rv_batch and registers
     * its child click.
     */
    private lateinit var mBatchAdapter: BatchAdapter
    internal var mShowFeeFlag = false
    /**
     * onDestroy dismisses and clears any popup held here so it is not left attached to a finishing
     * window.
     */
    internal var mFeePop: PopupWindow? = null
    /**
     * Print icon in the custom toolbar. It starts hidden, and refreshUi shows it only when the
     * current mode's authority check passes.
     */
    private var mViewPrint: View? = null
    /**
     * Created the first time the first batch cost has other tolls, then reused. Later refreshes
     * only refill listOther and notify this adapter.
     */
    var otherFeeAapter: FeeInnerAdapter? = null
    /**
     * Product rows of the first batch, used only when goodsType is "2". refreshUi refills this
     * list and then swaps productAdapter into rv_batch.
     */
    var productDetailVos: MutableList<ProductCatInfo> = ArrayList()
    var productAdapter: VegetableProductAdapter = VegetableProductAdapter(this, productDetailVos)
    /**
     * Other tolls of the first batch cost. For entries with entryState "1", an empty list also
     * hides the other-fee section.
     */
    var listOther = ArrayList<FeeItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_detail)
        // Read before the authority check and before initView, because the toolbar, the buttons
        // and loadDetail all use mOrderNo.
        mOrderNo = intent.getStringExtra("orderNo")
        mIsFromFeeRecord = intent.getBooleanExtra("from_fee_record", false)
        // Opening from the fee record checks authority code "32". Any other launch checks "22". A
        // failed check shows a toast and calls finish().
        if (!mIsFromFeeRecord) {
            if (!VehicleUtil.checkAuthority("22")) {
                ToastUtils.show("没有权限查看车辆详情")
                finish()
            }
        } else if (!VehicleUtil.checkAuthority("32")) {
            ToastUtils.show("没有权限查看收费详情")
            finish()
        }
        // Must exist before initView, which sets it as rv_batch's adapter.
        mBatchAdapter = BatchAdapter(this, mBatchList)
        action = intent.getStringExtra("action")
        initToolbar()
        initView()
        // Passing the intent action here lets the first load show the matching success dialog or
        // open the fee screen.
        loadDetail(action)
    }

    private fun initToolbar() {
        // The toolbar is inflated from its own layout and handed to ToolbarActivity through
        // setToolbarContainer, so its views are found on this view rather than on the activity.
        val view = layoutInflater.inflate(R.layout.toolbar_vehicle_detail, null)
        setToolbarContainer(view)

        view.findViewById<View>(R.id.img_back).setOnClickListener { finish() }

        mViewPrint = view.findViewById(R.id.view_print)
        mViewPrint?.visibility = View.GONE
        // Three print paths. In fee-record mode with payState "1", a payment receipt is built from
        // lastPay. In fee-record mode with any other payState, printNotifyPay decides. Outside
        // fee-record mode, the vehicle code is printed.
        mViewPrint?.setOnClickListener {
            if (mDetail != null) {
                if (mIsFromFeeRecord) {
                    if ("1" == mDetail!!.payState) {
                        val batchs = ArrayList<Batch>()
                        // Every batch of the entry goes on the receipt. Only the numbers listed in
                        // lastPay.batchNums are passed separately as the ones just paid.
                        if (mDetail != null && mDetail!!.batchVos != null && mDetail!!.batchVos!!.isNotEmpty()) {
                            batchs.addAll(mDetail!!.batchVos!!)
                        }
                        val batchNums = ArrayList<String>()
                        var amount = 0.0
                        if (mDetail != null && mDetail!!.lastPay != null) {
                            if (mDetail!!.lastPay!!.batchNums != null && mDetail!!.lastPay!!.batchNums!!.isNotEmpty()) {
                                batchNums.addAll(mDetail!!.lastPay!!.batchNums!!)
                            }
                            // The amount stays 0.0 when lastPay is null, even if actual is set.
                            // Otherwise it is actual added to 0.0, then formatted by
                            // NumberUtils.toString with 2 as the second argument.
                            amount = NumberUtils.add(0.0, mDetail?.actual)
                        }
                        EsumPrintUtils.printPay(
                            mDetail?.carNumber,
                            NumberUtils.toString(amount, 2),
                            batchs,
                            mDetail?.payInfo,
                            mDetail?.lastPay?.lastPayAccount,
                            batchNums,
                            true,
                            mDetail?.enterTime,
                            mDetail?.carModel,
                            if (mDetail?.actualPropertyName.isNullOrEmpty()) mDetail?.actualRegionName else mDetail?.actualPropertyName,
                            if ("2" == mDetail!!.goodsType) mDetail?.weight else null
                        )
                    } else {
                        printNotifyPay(mDetail!!)
                    }
                } else {
                    EsumPrintUtils.printVehicleCode(mDetail!!)
                }
            }
        }
    }

    /**
     * Counts the batches whose payState is "0". With more than one, the user confirms through
     * PayPrintConfirmDialog, whose listener does the printing. With zero or one, it prints at once
     * with 1 as the second argument. Example: payStates "0","1","0" give a count of 2, so the
     * dialog appears.
     */
    private fun printNotifyPay(detail: VehicleDetail) {
        var payingCount = 0
        if (detail.batchVos != null) {
            for (batch in detail.batchVos!!) {
                if ("0" == batch.payState) {
                    payingCount++
                }
            }
        }
        if (payingCount > 1) {
            // The listener is set after show(). It only matters once the user taps a choice, so
            // the order has no effect.
            val confirmDialog = PayPrintConfirmDialog(this)
            confirmDialog.show()
            confirmDialog.setListener(PrintNotifyPayConfirmListener(detail))
        } else {
            EsumPrintUtils.printNotifyPay(detail, 1)
        }
    }

    /**
     * Shown after a load with action "success1". Every button first dismisses the dialog. "New"
     * reopens EnterRegistActivity with mode 0 and no order, then finishes this screen. "Print"
     * prints the vehicle code. "Home" opens MainActivity and finishes.
     */
    private fun showTipDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val alertDialog = builder.create()
        val view = layoutInflater.inflate(R.layout.dialog_success, null).apply {
            findViewById<View>(R.id.img_close).setOnClickListener {
                alertDialog.dismiss()
            }
            findViewById<View>(R.id.tv_new).setOnClickListener {
                alertDialog.dismiss()
                EnterRegistActivity.start(this@VehicleDetailActivity, 0, null, false)
                finish()
            }
            findViewById<View>(R.id.tv_print).setOnClickListener {
                alertDialog.dismiss()
                if (null != mDetail) {
                    EsumPrintUtils.printVehicleCode(mDetail!!)
                }
            }
            findViewById<View>(R.id.tv_nav_home).setOnClickListener {
                alertDialog.dismiss()
                startActivity(Intent(this@VehicleDetailActivity, MainActivity::class.java))
                finish()
            }
        }
        alertDialog.setView(view)
        alertDialog.show()
    }

    /**
     * Shown after a load with action "success2". The "sp_auto_audit_print" preference, true by
     * default, decides how printing works. When it is true, the print button is hidden and
     * printNotifyPay runs right after the dialog opens. When it is false, the button is shown and
     * printing waits for a tap.
     */
    private fun showTipDialog2() {
        val isPrint = SpUtils.getBoolean("sp_auto_audit_print", true)

        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val alertDialog = builder.create()
        val view = layoutInflater.inflate(R.layout.dialog_success2, null).apply {
            findViewById<View>(R.id.img_close).setOnClickListener {
                alertDialog.dismiss()
            }
            findViewById<View>(R.id.tv_new).setOnClickListener {
                alertDialog.dismiss()
                // Goes back to VehicleListActivity with index 1, then closes this detail.
                VehicleListActivity.start2Index(this@VehicleDetailActivity, 1)
                finish()
            }
            val tvPrint = findViewById<View>(R.id.tv_print)
            if (isPrint) {
                tvPrint.visibility = View.GONE
            } else {
                tvPrint.visibility = View.VISIBLE
                tvPrint.setOnClickListener {
                    alertDialog.dismiss()
                    if (null != mDetail) {
                        printNotifyPay(mDetail!!)
                    }
                }
            }
            findViewById<View>(R.id.tv_nav_home).setOnClickListener {
                alertDialog.dismiss()
                startActivity(Intent(this@VehicleDetailActivity, MainActivity::class.java))
                finish()
            }
            findViewById<View>(R.id.tv_nav_fee).apply {
                // The fee shortcut is shown only with authority "34". It runs checkPay, so it
                // still hits the error-feedback and zero-total branches there.
                visibility = if (VehicleUtil.checkAuthority("34")) View.VISIBLE else View.GONE
                setOnClickListener {
                    alertDialog.dismiss()
                    checkPay()
                }
            }
        }
        alertDialog.setView(view)
        alertDialog.show()

        // Auto-print runs after show(), so the dialog is already on screen while printing starts.
        // mDetail is always set here, because loadDetail assigns it before calling this method.
        if (isPrint) {
            if (null != mDetail) {
                printNotifyPay(mDetail!!)
            }
        }
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rv_batch).apply {
            layoutManager = LinearLayoutManager(this@VehicleDetailActivity)
            // Batches are read-only here. The only child click handled is the fold toggle.
            mBatchAdapter.setMCanEdit(false)
            adapter = mBatchAdapter
            mBatchAdapter.addChildClickViewIds(R.id.tv_view_more)
            mBatchAdapter.setOnItemChildClickListener(
                OnItemChildClickListener { adapter, view, position ->
                    when (view?.id) {
                        R.id.tv_view_more -> {
                            // Flips the batch's foldFlag and rebinds only that row, so the other
                            // rows keep their own expanded state.
                            mBatchList[position].foldFlag = !mBatchList[position].foldFlag
                            mBatchAdapter.notifyItemChanged(position)
                        }
                    }
                })
        }
        uploadImageAdapter = UploadImageAdapter(uploadImageList).apply {
            setEdit(false)
        }

        findViewById<RecyclerView>(R.id.rcy_voucher).apply {
            // Vouchers are laid out three per row. Nested scrolling is turned off so the grid
            // moves with the outer scroll view.
            layoutManager = GridLayoutManager(this@VehicleDetailActivity, 3)
            isNestedScrollingEnabled = false
            adapter = uploadImageAdapter
        }
        findViewById<RecyclerView>(R.id.rv_step).apply {
            layoutManager = LinearLayoutManager(this@VehicleDetailActivity)
            adapter = mDynamicAdapter
        }
        // Vegetable entries (goodsType "2") always go to VegetableEnterRegistActivity and skip the
        // state check. Otherwise state "0" opens EnterRegistActivity in mode 1 and every other
        // state opens it in mode 2. refreshUi labels this button "register" for state "0" and
        // "audit" for state "1".
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            if (null != mDetail) {
                if ("2" == mDetail!!.goodsType) {
                    // 蔬果
                    VegetableEnterRegistActivity.start(
                        this, mOrderNo
                    )
                    return@setOnClickListener
                }
                if ("0" == mDetail!!.state) {
                    EnterRegistActivity.start(this, 1, mOrderNo)
                } else {
                    EnterRegistActivity.start(this, 2, mOrderNo)
                }
            }
        }

        findViewById<RoundTextView>(R.id.tv_modify).setOnClickListener {
            if (null != mDetail) {
                val view = findViewById<RoundTextView>(R.id.tv_modify)
                // The "29" tag is set by refreshUi when entryState is "1" and authority "29"
                // passes. It is checked first, so it wins over the vegetable and normal modify
                // paths.
                if ("29" == view.tag) {
                    // 编辑备案信息
                    EditPrepareInfoActivity.start(this@VehicleDetailActivity, mOrderNo, "")
                    return@setOnClickListener
                }

                if ("2" == mDetail!!.goodsType) {
                    // 蔬果
                    VegetableEnterRegistActivity.start(
                        activity!!, mOrderNo, false, 3
                    )
                    return@setOnClickListener
                }

                // Tells the modify screen that the entry is unpaid and has error feedback pending.
                // checkPay and refreshUi test the same pair of values to block charging.
                val fromClearCondition = mDetail!!.payState == "0" && mDetail!!.wisState == "1"
                EnterRegistActivity.modify(this, mOrderNo, fromClearCondition)
            }
        }

        findViewById<RelativeLayout>(R.id.view_fee_modify_record).setOnClickListener {
            // 收费变更记录
            FeeModifyRecordActivity.start(this, mOrderNo)
        }

        findViewById<RoundTextView>(R.id.tv_pay_fee).setOnClickListener {
            checkPay()
        }

        // Mode worked out from the state. State "0" gives 2, state "1" gives 2, and any other
        // state gives 1. A null mDetail gives 1 because a null state is not "1". Example: state
        // "2" gives 1.
        findViewById<RoundRelativeLayout>(R.id.view_vehicle_member_info).setOnClickListener {
            AddVehicleInfoActivity.start(
                this,
                false,
                when {
                    mDetail?.state == "0" -> 2
                    mDetail?.state != "1" -> 1
                    else -> 2
                },
                mDetail?.driverInfo,
                mDetail?.entourage
            )
        }

        // Clicks on the bottom fee summary row go to a FeeDetailClickListener built with this
        // activity.
        findViewById<LinearLayout>(R.id.view_bottom_checked).setOnClickListener(FeeDetailClickListener(this))

        findViewById<RoundTextView>(R.id.tv_cancel).setOnClickListener {
            showCancleDialog()
        }
        findViewById<RoundLinearLayout>(R.id.view_commit_error).setOnClickListener {
            showCommitErrorDialog()
        }
        findViewById<RoundTextView>(R.id.tv_refund).setOnClickListener {
            if (null != mDetail) {
                // Refund needs mDetail for car number, model and payType. Without a loaded detail
                // the tap does nothing.
                RefundActivity.start(
                    this,
                    mDetail!!.carNumber,
                    mDetail!!.carModel,
                    mOrderNo,
                    mDetail!!.payType
                )
            }
        }
        findViewById<RelativeLayout>(R.id.view_refund_record).setOnClickListener {
            RefundRecordActivity.start(this, mOrderNo)
        }
    }

    /**
     * Charging is refused while payState is "0" and wisState is "1". In fee-record mode, refreshUi
     * disables tv_pay_fee for the same case. A total that parses to 0.0 goes to the write-off
     * confirmation. Any other total sends the batches to FeeCheckActivity.
     */
    private fun checkPay() {
        if (mDetail?.payState == "0" && mDetail?.wisState == "1") {
            ToastUtils.show("有错误信息待审核员修改，当前不可收费")
            return
        }
        if (NumberUtils.toDouble(mDetail?.calculateCostVo?.totalAmount) == 0.0) {
            showCheckDialog(mDetail?.orderNo)
        } else {
            mDetail?.let {
                val batchs = ArrayList<Batch>()
                // One Batch per batch cost, found through getBatchByNumber. These are the live
                // objects in mDetail.batchVos, so the amount and feeContent written below also
                // change the loaded detail and the rows in mBatchList.
                if (it.calculateCostVo?.batchCostVos != null && it.calculateCostVo!!.batchCostVos!!.isNotEmpty()) {
                    for (fee in it.calculateCostVo!!.batchCostVos!!) {
                        val batch = getBatchByNumber(fee.batchNum)
                        batch?.amount = fee.amount

                        var feeContent = ""
                        var amount = 0.0
                        if (!fee.entryTollDtos.isNullOrEmpty()) {
                            // Entry tolls are joined as name, amount and "元", separated by commas,
                            // and their amounts are added up. Example: entry tolls A 10 and B 5
                            // with other toll C 2 give "A10元,B5元,C2元" and a total of 17.0.
                            for ((i, entryToll) in fee.entryTollDtos!!.withIndex()) {
                                feeContent += "${entryToll.tollTypeName}${entryToll.amount}元"
                                if (i < fee.entryTollDtos!!.size - 1) {
                                    feeContent += ","
                                }
                                amount += NumberUtils.toDouble(entryToll.amount)
                            }
                        }
                        if (!fee.otherTolls.isNullOrEmpty()) {
                            for ((i, otherToll) in fee.otherTolls!!.withIndex()) {
                                if (i == 0) {
                                    // The comma between the two groups is added only when entry
                                    // content already exists. When there are no entry tolls, the
                                    // text does not start with a comma.
                                    if (feeContent.isNotEmpty()) feeContent += ","
                                }
                                feeContent += "${otherToll.tollTypeName}${otherToll.amount}元"
                                if (i < fee.otherTolls!!.size - 1) {
                                    feeContent += ","
                                }
                                amount += NumberUtils.toDouble(otherToll.amount)
                            }
                        }
                        // The summed tolls replace the batch cost's own amount. Double.toString
                        // gives text such as "17.0".
                        batch?.amount = amount.toString()
                        batch?.feeContent = feeContent

                        // A batch cost whose batchNum matches no loaded batch is dropped and never
                        // reaches FeeCheckActivity.
                        batch?.let { batchs.add(it) }
                    }
                }
                FeeCheckActivity.start(
                    this,
                    batchs,
                    mOrderNo,
                    mDetail?.carNumber,
                    if ("2" == mDetail?.goodsType) mDetail?.weight else null
                )
            }
        }
    }

    /**
     * Confirms writing off an order whose total is zero. On confirm, FeeService.payOrder is sent
     * with only the order number. Its success shows the pay-success dialog with the total, no
     * batches, no last-pay list and no batch numbers, so newCar comes out false there. Then the
     * detail is reloaded.
     */
    private fun showCheckDialog(orderNo: String?) {
        val checkDialog = CommonConfirmDialog(
            activity!!,
            "温馨提示",
            "收款金额为0, 是否确定核销此单据",
        )
        checkDialog.setListener(object : CommonConfirmDialog.Listener {
            override fun onConfirm() {
                FeeService.payOrder(orderNo, null, null)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(data: Any?) {
                            showPaySuccessDialog(
                                mDetail!!.calculateCostVo!!.totalAmount,
                                arrayListOf(),
                                mDetail!!.payInfo,
                                null,
                                arrayListOf()
                            )
                            // Reloading after the dialog opens makes refreshUi redraw the screen
                            // with the new pay state underneath it.
                            loadDetail()
                        }
                    })
            }
        })
        checkDialog.show()
    }

    /**
     * Bottom sheet that collects a revocation reason. The reason is sent to revokeEntrance as
     * typed, with no empty check. Success dismisses the dialog and closes this screen.
     */
    @SuppressLint("SetTextI18n")
    fun showCancleDialog() {
        val builder = android.app.AlertDialog.Builder(this@VehicleDetailActivity)
        val alertDialog = builder.create()
        val view = layoutInflater.inflate(R.layout.dialog_cancellation_reason, null)
        alertDialog.setView(view)
        val window = alertDialog.window
        view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            alertDialog.dismiss()
        }
        val edit = view.findViewById<EditText>(R.id.edit)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvCarType = view.findViewById<TextView>(R.id.tv_car_type)
        val tvMoney = view.findViewById<TextView>(R.id.tv_money)
        // The header shows plate, model and the total formatted by NumberUtils.toString with 2,
        // after a yen sign. With no detail loaded, the layout's own text stays.
        mDetail?.let {
            tvTitle.text = it.carNumber
            tvCarType.text = it.carModel
            tvMoney.text = "\u00A5${NumberUtils.toString(it.calculateCostVo?.totalAmount, 2)}"
        }
        view.findViewById<View>(R.id.tv_submit).setOnClickListener {
            // Nothing is sent until both the detail and the order number exist.
            if (mDetail != null && mOrderNo != null) {
                VehicleService.revokeEntrance(
                    mOrderNo!!,
                    edit.text.toString()
                ).compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(
                        object : HttpObserver<Any>() {
                            override fun onSucceed(data: Any?) {
                                alertDialog.dismiss()
                                finish()
                            }
                        }
                    )
            }
        }
        alertDialog.show()
        // Window settings are applied after show(). They pin the sheet to the bottom at full width
        // over a transparent background. Clearing FLAG_ALT_FOCUSABLE_IM lets the reason EditText
        // open the soft keyboard inside the AlertDialog.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
        }
        if (window != null) {
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(0))
        }
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
    }

    /**
     * Linear search over the loaded batches that returns the first one whose batchNum equals the
     * argument. It returns null when no detail is loaded, when there are no batches, or when
     * nothing matches. The result is the stored object itself, so callers that change it change
     * mDetail.
     */
    private fun getBatchByNumber(batchNumber: String?): Batch? {
        mDetail?.let {
            if (it.batchVos != null && it.batchVos!!.isNotEmpty()) {
                for (batch in it.batchVos!!) {
                    if (batch.batchNum == batchNumber) {
                        return batch
                    }
                }
            }
        }
        return null
    }

    /**
     * Fetches the entry for mOrderNo. A default argument of null means reload only, with no
     * follow-up dialog. The action parameter shadows the field, so the dispatch below uses only
     * what the caller passed.
     */
    internal fun loadDetail(action: String? = null) {
        VehicleService.getVehicleEntryDetailByOrderNo(mOrderNo)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<VehicleDetail>() {

                override fun onSucceed(t: VehicleDetail) {
                    // mDetail must be set before refreshUi, which reads only the field, and before
                    // the dialogs, which print from it.
                    mDetail = t
                    refreshUi()

                    if (action == "success1") {
                        showTipDialog()
                    } else if (action == "success2") {
                        showTipDialog2()
                    } else if ("success3" == action) {
                        // "success3" comes from request 115. It rebuilds the receipt data the same
                        // way the toolbar print does: all batches, the paid batch numbers from
                        // lastPay, and actual as the amount, which stays 0.0 when lastPay is null.
                        val batchs = ArrayList<Batch>()
                        if (mDetail != null && mDetail!!.batchVos != null && mDetail!!.batchVos!!.isNotEmpty()) {
                            batchs.addAll(mDetail!!.batchVos!!)
                        }
                        val batchNums = ArrayList<String>()
                        var amount = 0.0
                        if (mDetail != null && mDetail!!.lastPay != null) {
                            if (mDetail!!.lastPay!!.batchNums != null && mDetail!!.lastPay!!.batchNums!!.isNotEmpty()) {
                                batchNums.addAll(mDetail!!.lastPay!!.batchNums!!)
                            }
                            amount = NumberUtils.add(0.0, mDetail?.actual)
                        }
                        showPaySuccessDialog(
                            NumberUtils.toString(amount, 2),
                            batchs,
                            mDetail?.payInfo,
                            mDetail?.lastPay?.lastPayAccount,
                            batchNums
                        )
                    }
                }
            })
    }

    /**
     * Rebuilds the whole screen from mDetail and does nothing if it is null. It can run many
     * times, so every view it touches is set explicitly, or reset to hidden first, instead of
     * relying on its layout default. After the mDetail block, the "action_pay" launch can open the
     * fee screen at once.
     */
    private fun refreshUi() {
        mDetail?.let {
            // States "0" and "1" use field configuration 2. Every other state, null included, uses
            // configuration 1. Both the batch adapter and the setUiWithConfig calls below read the
            // result.
            mConfigList = if (it.state == "0" || it.state == "1") {
                VehicleUtil.getFieldConfigList(2)
            } else {
                VehicleUtil.getFieldConfigList(1)
            }
            mAllConfig = VehicleUtil.formartConfig(mConfigList)

            mBatchAdapter.setMAllConfig(mAllConfig)
            mBatchAdapter.setEntryState(it.entryState)

            var isAudited = false
            // Both sections are hidden first. Only the state "0" branch shows the tip and only the
            // state "2" branch shows the fee-change record, so an earlier refresh cannot leave
            // them showing.
            findViewById<RelativeLayout>(R.id.view_fee_modify_record).visibility = View.GONE
            findViewById<RoundRelativeLayout>(R.id.view_tip).visibility = View.GONE
            // Online payment ("2") shows the paid amount and, when the entry has been refunded, a
            // refund badge.
            if ("2" == it.payType) {
                // 线上收款
                findViewById<RoundLinearLayout>(R.id.ll_pay_online).visibility = View.VISIBLE
                if (it.hasRefund) {
                    findViewById<RoundTextView>(R.id.tv_refund_state).visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.tv_pay_moeny).text = "\u00A5${it.actual}"
            } else {
                findViewById<RoundLinearLayout>(R.id.ll_pay_online).visibility = View.GONE
            }

            // Only states "0" to "3" change the header. Any other state leaves whatever an earlier
            // refresh set.
            if (it.state == "0") {
                // 待登记
                findViewById<TextView>(R.id.tv_entry_state).text = "已进场"
                findViewById<RoundTextView>(R.id.tv_state).text = "待登记"
                findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(
                    Color.parseColor("#FFF2F2")
                )
                findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#E93A38"))
                findViewById<RoundTextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_state).apply {
                    setImageResource(R.mipmap.details_state01)
                }
                findViewById<RoundRelativeLayout>(R.id.view_tip).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_fee_state).visibility = View.GONE
            } else if (it.state == "1") {
                // 待审核
                findViewById<TextView>(R.id.tv_entry_state).text = "已进场"
                findViewById<RoundTextView>(R.id.tv_state).text = "待审核"
                findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(
                    Color.parseColor("#FFF2F2")
                )
                findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#E93A38"))
                findViewById<RoundTextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_state).apply {
                    setImageResource(R.mipmap.details_state02)
                }
                findViewById<ImageView>(R.id.img_fee_state).visibility = View.GONE
            } else if (it.state == "2") {
                // 已审核
                isAudited = true
                findViewById<TextView>(R.id.tv_entry_state).text = "已进场"
                findViewById<RoundTextView>(R.id.tv_state).text = "已审核"
                findViewById<RoundTextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(
                    Color.parseColor("#F0F0F0")
                )
                findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#888888"))
                findViewById<ImageView>(R.id.img_state).apply {
                    setImageResource(R.mipmap.details_state03)
                }
                findViewById<ImageView>(R.id.img_fee_state).visibility = View.VISIBLE
                // 收费变更记录
                findViewById<RelativeLayout>(R.id.view_fee_modify_record).visibility = View.VISIBLE
                // The fee badge follows payState "0", "1" or "2". Any other payState leaves the
                // badge's previous image.
                when {
                    it.payState == "0" -> {
                        // 待收费
                        findViewById<ImageView>(R.id.img_fee_state).apply {
                            setImageResource(R.mipmap.label_state01)
                        }
                    }
                    it.payState == "1" -> {
                        // 已收费
                        findViewById<ImageView>(R.id.img_fee_state).apply {
                            setImageResource(R.mipmap.label_state02)
                        }
                    }
                    "2" == it.payState -> {
                        findViewById<ImageView>(R.id.img_fee_state).apply {
                            setImageResource(R.mipmap.label_state03)
                        }
                    }
                }
                // An audited entry opened with "action_pay" switches to fee-record mode. The
                // branch further down then sets up the pay button that the tail of this method
                // checks.
                if ("action_pay" == action) {
                    mIsFromFeeRecord = true
                }
            } else if (it.state == "3") {
                // 已出场
                findViewById<ImageView>(R.id.img_fee_state).visibility = View.GONE
                findViewById<TextView>(R.id.tv_entry_state).text = "已出场"
                findViewById<RoundTextView>(R.id.tv_state).visibility = View.GONE
                findViewById<ImageView>(R.id.img_state).apply {
                    setImageResource(R.mipmap.details_state04)
                }
            }
            // Entries with entryState "1" never show the state badge, whatever the branch above
            // set.
            if ("1" == it.entryState) {
                findViewById<RoundTextView>(R.id.tv_state).visibility = View.GONE
            }

            // The record section needs an audited state or a refund. Inside it, the refund-record
            // row appears only when there was a refund.
            if (!isAudited && !it.hasRefund) {
                findViewById<RoundLinearLayout>(R.id.view_record).visibility = View.GONE
            } else {
                findViewById<RoundLinearLayout>(R.id.view_record).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.view_refund_record).visibility =
                    if (it.hasRefund) View.VISIBLE else View.GONE
            }

            findViewById<TextView>(R.id.tv_order_no).text = "进场编号: ${it.orderNo}"
            findViewById<TextView>(R.id.tv_car_number).text = it.carNumber

            findViewById<RoundTextView>(R.id.tv_temporary).visibility =
                if (it.isTemporary == true) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_car_type).text = it.carModel
            findViewById<TextView>(R.id.tv_shope_name).text = it.shopName

            // Each row follows its own field config through VehicleUtil.setUiWithConfig, with null
            // and false as the last two arguments.
            VehicleUtil.setUiWithConfig(
                mAllConfig.carNumber, findViewById(R.id.view_car_number), null, false
            )
            VehicleUtil.setUiWithConfig(
                mAllConfig.carMode, findViewById(R.id.view_car_type), null, false
            )
            VehicleUtil.setUiWithConfig(
                mAllConfig.actualRegion, findViewById(R.id.view_region), null, false
            )
            VehicleUtil.setUiWithConfig(
                mAllConfig.arriveState, findViewById(R.id.view_arrival_mode), null, false
            )
            VehicleUtil.setUiWithConfig(
                mAllConfig.consignee, findViewById(R.id.view_shope_name), null, false
            )
            // Uses the property name unless actualPropertyId counts as empty under isIdEmpty, and
            // then the region name. The print calls test the property name with isNullOrEmpty
            // instead.
            findViewById<TextView>(R.id.tv_region).text = if (it.actualPropertyId.isIdEmpty()) {
                it.actualRegionName
            } else {
                it.actualPropertyName
            }
            // Only "1" and "0" have labels. Any other value, null included, clears the text.
            findViewById<TextView>(R.id.tv_mode).text = when (it.arriveState) {
                "1" -> "卸货"
                "0" -> "押车"
                else -> ""
            }
            findViewById<RelativeLayout>(R.id.view_load_rate).visibility =
                if (it.chargeByCar) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // The loading rate is scaled by 100 before formatting. Example: "0.5" becomes 50.0,
            // shown by toStringDecimal followed by "%".
            if (it.chargeByCar) {
                findViewById<TextView>(R.id.tv_load_rate).text =
                    "${NumberUtils.toStringDecimal(NumberUtils.toDouble(it.loadingRate) * 100)}%"
            }

            findViewById<RoundRelativeLayout>(R.id.view_vehicle_member_info).visibility =
                if (mAllConfig.showDriverInfo) View.VISIBLE else View.GONE

            // A null batchVos leaves mBatchList as it was. An empty list clears it.
            it.batchVos?.let { arr ->
                mBatchList.apply {
                    clear()
                    addAll(arr)
                }
            }
            // The batch card is hidden when there are no batches, or when product info, shop name
            // and merchant are all switched off in the config.
            if (mBatchList.isEmpty() || (!mAllConfig.showProductInfo && mAllConfig.shopName?.exhibit != true && mAllConfig.merchant?.exhibit != true)) {
                findViewById<RoundLinearLayout>(R.id.view_batch).visibility = View.GONE
            } else {
                // Vegetable goods and entries with entryState "1" use the weighing layout: gross,
                // tare and net weights with their times and staff, where missing times and staff
                // show "-", plus the expected, received and refunded amounts.
                if ("2" == it.goodsType || it.entryState == "1") {
                    //蔬果
                    findViewById<RoundLinearLayout>(R.id.view_weight).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tv_gross_weight).text = it.weight
                    findViewById<TextView>(R.id.tv_gross_time).text =
                        if (it.grossWeightTime.isNullOrEmpty()) "-" else it.grossWeightTime
                    findViewById<TextView>(R.id.tv_tare_weight).text = it.exitWeight
                    findViewById<TextView>(R.id.tv_tare_time).text =
                        if (it.tareWeightTime.isNullOrEmpty()) "-" else it.tareWeightTime
                    findViewById<TextView>(R.id.tv_net_weight).text = it.netWeight
                    findViewById<TextView>(R.id.tv_net_time).text = "-"

                    findViewById<TextView>(R.id.tv_staff_member).text =
                        if (it.grossWeightUser.isNullOrEmpty()) "-" else it.grossWeightUser
                    findViewById<TextView>(R.id.tv_staff_member_1).text =
                        if (it.tareWeightUser.isNullOrEmpty()) "-" else it.tareWeightUser
                    findViewById<TextView>(R.id.tv_staff_member_2).text = "-"
                    try {
                        findViewById<TextView>(R.id.tv_price).text = "应收:${it.deposit}"
                        findViewById<TextView>(R.id.tv_amount).text = "实收:${it.actual}"
                        findViewById<TextView>(R.id.tv_refund_form).text = "应退:${it.refund}"
                    } catch (e: Exception) {

                    }

                    // 默认一个批次
                    if (mBatchList.size > 0) {
                        val batch = mBatchList[0]
                        // For vegetables, rv_batch is given a new layout manager and switched from
                        // mBatchAdapter to productAdapter, listing the first batch's products.
                        // This happens only when that batch has product details.
                        if ("2" == it.goodsType) {
                            // 蔬果
                            if (batch.productDetailVos != null) {
                                productDetailVos.clear()
                                productDetailVos.addAll(batch.productDetailVos!!)
                                findViewById<RecyclerView>(R.id.rv_batch).apply {
                                    layoutManager = LinearLayoutManager(this@VehicleDetailActivity)
                                    productAdapter.setMCanEdit(false)
                                    adapter = productAdapter
                                    productAdapter.notifyDataSetChanged()
                                }
                            }
                        } else {
                            // A non-vegetable entry with entryState "1" keeps the batch adapter.
                            // The state is pushed into it before notifying.
                            findViewById<RoundLinearLayout>(R.id.view_batch).visibility = View.VISIBLE
                            mBatchAdapter.setState(it.state)
                            mBatchAdapter.notifyDataSetChanged()
                            findViewById<TextView>(R.id.tv_batch_number).text =
                                "(${mBatchList.size})"
                        }

                        // Only the first batch cost's other tolls are listed. When they are null,
                        // listOther and its adapter keep what an earlier refresh put there.
                        if (it.calculateCostVo?.batchCostVos != null) {
                            if (it.calculateCostVo!!.batchCostVos!!.size > 0) {
                                val intBatch = it.calculateCostVo!!.batchCostVos!!.get(0)
                                val otherTolls = intBatch.otherTolls
                                if (otherTolls != null) {
                                    if (otherFeeAapter == null) {
                                        listOther.clear()
                                        listOther.addAll(otherTolls)
                                        otherFeeAapter = FeeInnerAdapter(listOther)
                                        findViewById<RecyclerView>(R.id.rv_other_fee).apply {
                                            layoutManager = LinearLayoutManager(this@VehicleDetailActivity)
                                            adapter = otherFeeAapter
                                        }
                                    } else {
                                        listOther.clear()
                                        listOther.addAll(otherTolls)
                                        otherFeeAapter!!.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                    // In this layout the other-fee card is always shown here. The entryState "1"
                    // block at the end hides it again when listOther is empty.
                    findViewById<RoundLinearLayout>(R.id.view_other_fee).visibility = View.VISIBLE
                } else {

                    // Normal layout: the batch card with a count in the heading, such as "(3)" for
                    // three batches.
                    findViewById<RoundLinearLayout>(R.id.view_batch).visibility = View.VISIBLE
                    mBatchAdapter.setState(it.state)
                    mBatchAdapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_batch_number).text = "(${mBatchList.size})"
                }
            }

            uploadImageList.clear()
            it.certificateFileVos?.let { arr ->
                uploadImageList.addAll(arr)
            }
            // The voucher card is hidden when there are no certificate files. The list is cleared
            // first so removed files disappear.
            if (uploadImageList.size == 0) {
                findViewById<RoundLinearLayout>(R.id.view_voucher).visibility = View.GONE
            } else {
                findViewById<RoundLinearLayout>(R.id.view_voucher).visibility = View.VISIBLE
                uploadImageAdapter?.notifyDataSetChanged()
            }

            mDynamicList.clear()
            it.prepareDynamicVos?.let { arr ->
                mDynamicList.addAll(arr)
            }
            if (mDynamicList.size == 0) {
                findViewById<RoundLinearLayout>(R.id.view_step).visibility = View.GONE
            } else {
                findViewById<RoundLinearLayout>(R.id.view_step).visibility = View.VISIBLE
                mDynamicAdapter.notifyDataSetChanged()
            }

            // Fee-record bottom bar. The register and modify controls are hidden, and the pay,
            // refund, cancel and feedback buttons each follow their own payState and authority
            // rules.
            if (mIsFromFeeRecord) {
                // 从收费详情过来
                findViewById<RoundTextView>(R.id.tv_confirm).visibility = View.GONE
                findViewById<LinearLayout>(R.id.view_bottom_checked).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.view_modify).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_money).visibility = View.VISIBLE
                findViewById<RoundLinearLayout>(R.id.view_commit_error).visibility =
                    if (it.payState == "0" && it.wisState != "1" && VehicleUtil.checkAuthority("38")) {
                        View.VISIBLE // 当前不是已反馈的，则允许反馈
                    } else {
                        View.GONE
                    }

                //是否允许收费？
                val allowFee: Boolean
                // An unpaid entry with error feedback pending cannot be charged. The error card
                // explains this, and the pay button is disabled, though it can still be visible.
                if (it.payState == "0" && it.wisState == "1") {
                    allowFee = false
                    // 待收费
                    findViewById<RoundLinearLayout>(R.id.view_error_info).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_error_title).text = "已反馈错误信息, 等待区域审核员修改"
                    findViewById<TextView>(R.id.tv_error_content).text = "修改说明: ${it.wisExplain}"
                    findViewById<TextView>(R.id.tv_error_create_name).visibility = View.GONE

                    findViewById<RoundTextView>(R.id.tv_pay_fee).apply {
                        isEnabled = false
                    }
                } else {
                    findViewById<RoundTextView>(R.id.tv_pay_fee).apply {
                        isEnabled = true
                    }
                    allowFee = true
                    findViewById<RoundLinearLayout>(R.id.view_error_info).visibility = View.GONE
                }
                val isCheckAction: Boolean
                // A total that parses to 0.0 turns the pay button into a write-off button, which
                // needs authority "33" to be shown. Any other total keeps it as "charge now",
                // which needs "34". Each case has an active colour and a lighter one for when
                // charging is blocked.
                if (NumberUtils.toDouble(it.calculateCostVo?.totalAmount) == 0.0) {
                    isCheckAction = true
                    if (allowFee) {
                        findViewById<RoundTextView>(R.id.tv_pay_fee).setRvBackgroundColor(
                            Color.parseColor("#4F5B78")
                        )
                    } else {
                        findViewById<RoundTextView>(R.id.tv_pay_fee).setRvBackgroundColor(
                            Color.parseColor("#D7D7D7")
                        )
                    }
                    findViewById<RoundTextView>(R.id.tv_pay_fee).text = "核销"
                } else {
                    isCheckAction = false
                    if (allowFee) {
                        findViewById<RoundTextView>(R.id.tv_pay_fee).setRvBackgroundColor(
                            Color.parseColor("#0062FF")
                        )
                    } else {
                        findViewById<RoundTextView>(R.id.tv_pay_fee).setRvBackgroundColor(
                            Color.parseColor("#98BFFF")
                        )
                    }
                    findViewById<RoundTextView>(R.id.tv_pay_fee).text = "立即收费"
                }

                // In this mode the toolbar print needs authority "37".
                mViewPrint?.visibility = if (VehicleUtil.checkAuthority("37")) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findViewById<RoundTextView>(R.id.tv_pay_fee).apply {
                    // Paid entries (payState "1") never show the pay button.
                    visibility = if (it.payState == "1") {
                        // 已收费
                        View.GONE
                    } else {
                        if ((if (isCheckAction) "33" else "34").let { authCode ->
                                VehicleUtil.checkAuthority(
                                    authCode
                                )
                            }) View.VISIBLE else View.GONE
                    }
                }
                findViewById<RoundTextView>(R.id.tv_refund).apply {
                    // Refund needs payState other than "0", allowRefund from the server and
                    // authority "36".
                    visibility = if (it.payState != "0" && it.allowRefund && VehicleUtil.checkAuthority(
                            "36"
                        )
                    ) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                findViewById<RoundTextView>(R.id.tv_cancel).apply {
                    // Cancelling needs payState other than "0" and authority "35". It opens
                    // showCancleDialog.
                    visibility = if (it.payState != "0" && VehicleUtil.checkAuthority("35")) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            } else {
                // States "0" and "1" get the single confirm button, with print under authority
                // "27". The button reads "register" with authority "11" for state "0", and "audit"
                // with "24" for state "1".
                if (it.state == "0" || it.state == "1") {
                    mViewPrint?.visibility = if (VehicleUtil.checkAuthority("27")) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    // 待登记, 待审核
                    findViewById<RoundTextView>(R.id.tv_confirm).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.view_bottom_checked).visibility = View.GONE
                    if (it.state == "0") {
                        findViewById<RoundTextView>(R.id.tv_confirm).text = "去登记"
                        findViewById<RoundTextView>(R.id.tv_confirm).visibility =
                            if (VehicleUtil.checkAuthority("11")) View.VISIBLE else View.GONE
                    } else {
                        findViewById<RoundTextView>(R.id.tv_confirm).text = "立即审核"
                        findViewById<RoundTextView>(R.id.tv_confirm).visibility =
                            if (VehicleUtil.checkAuthority("24")) View.VISIBLE else View.GONE
                    }
                } else {
                    // 已审核, 已出场
                    mViewPrint?.visibility = View.GONE
                    findViewById<RoundTextView>(R.id.tv_confirm).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.view_bottom_checked).visibility = View.VISIBLE
                    findViewById<RoundTextView>(R.id.tv_pay_fee).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_money).visibility = View.GONE

                    // Editing an audited entry is offered only while it is unpaid and authority
                    // "25" passes.
                    if (it.state == "2" && it.payState == "0") {
                        // 修改信息按钮
                        findViewById<LinearLayout>(R.id.view_modify).visibility =
                            if (VehicleUtil.checkAuthority("25")) View.VISIBLE else View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.view_modify).visibility = View.GONE
                    }
                }
                // Runs after the branches above, so it can show view_modify even where they hid
                // it. The tag it sets sends tv_modify's click to the filing-info editor.
                if ("1" == it.entryState && VehicleUtil.checkAuthority("29")) {
                    // 编辑备案信息
                    findViewById<LinearLayout>(R.id.view_modify).visibility = View.VISIBLE
                    findViewById<RoundTextView>(R.id.tv_modify).tag = "29"
                }
                // This error card names the submitter through exNickName. The fee-record version
                // hides that line and shows a waiting message instead.
                if (it.payState == "0" && it.wisState == "1") {
                    findViewById<RoundLinearLayout>(R.id.view_error_info).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_error_title).text = "收到错误信息反馈，请及时处理"
                    findViewById<TextView>(R.id.tv_error_content).text = "修改说明: ${it.wisExplain}"
                    findViewById<TextView>(R.id.tv_error_create_name).apply {
                        visibility = View.VISIBLE
                        text = "提交人: ${it.exNickName}"
                    }
                } else {
                    findViewById<RoundLinearLayout>(R.id.view_error_info).visibility = View.GONE
                }
            }
            //同步
            it.batchVos?.forEach { batch ->
                it.calculateCostVo?.batchCostVos?.apply {
                    forEach { fee ->
                        if (batch.batchNum == fee.batchNum) {
                            batch.amount = fee.amount
                            batch.entryTollDtos = fee.entryTollDtos
                            batch.otherTolls = fee.otherTolls
                        }
                    }
                }
            }

            // The reservation time shows only for entries still waiting for registration that have
            // one.
            if (it.state == "0" && !it.reserveTime.isNullOrEmpty()) {
                findViewById<RoundRelativeLayout>(R.id.view_reserve_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_reserve_time).text = it.reserveTime
            } else {
                findViewById<RoundRelativeLayout>(R.id.view_reserve_time).visibility = View.GONE
            }

            if (it.auditRemark.isNullOrEmpty()) {
                findViewById<RoundLinearLayout>(R.id.view_note).visibility = View.GONE
            } else {
                findViewById<RoundLinearLayout>(R.id.view_note).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_note).text = it.auditRemark
            }


            // The total is formatted by NumberUtils.toString with 2 after a yen sign, and is used
            // in every mode.
            findViewById<TextView>(R.id.tv_total_fee).text =
                "\u00A5${NumberUtils.toString(it.calculateCostVo?.totalAmount, 2)}"

            // Entries with entryState "1" drop the record, load rate, arrival mode and region rows
            // whatever was decided above. The other-fee card stays only if there are other tolls.
            if ("1" == it.entryState) {
                findViewById<RoundLinearLayout>(R.id.view_record).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.view_load_rate).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.view_arrival_mode).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.view_region).visibility = View.GONE

                if (listOther.size < 1) {
                    findViewById<RoundLinearLayout>(R.id.view_other_fee).visibility = View.GONE
                }
            }
        }

        // This reads the activity's action field from the intent, not the loadDetail argument. It
        // runs after refreshUi has set tv_pay_fee's visibility, so the fee screen opens only when
        // the pay button would be shown and enabled for this detail and authority. It fires again on any later
        // refresh while the field still holds "action_pay".
        if ("action_pay" == action) {
            // 点击列表立即收费
            if (findViewById<RoundTextView>(R.id.tv_pay_fee).visibility == View.VISIBLE &&
                findViewById<RoundTextView>(R.id.tv_pay_fee).isEnabled
            ) {
                // 立即收费
                mDetail?.let {
                    // Builds the batches exactly as checkPay does and then opens FeeCheckActivity.
                    // There is no zero-total branch here, so a zero total with the write-off
                    // button showing still opens the fee screen. The wisState check is replaced by
                    // the isEnabled test above.
                    val batchs = ArrayList<Batch>()
                    if (it.calculateCostVo?.batchCostVos != null && it.calculateCostVo!!.batchCostVos!!.isNotEmpty()) {
                        for (fee in it.calculateCostVo!!.batchCostVos!!) {
                            val batch = getBatchByNumber(fee.batchNum)
                            batch?.amount = fee.amount

                            var feeContent = ""
                            var amount = 0.0
                            if (!fee.entryTollDtos.isNullOrEmpty()) {
                                for ((i, entryToll) in fee.entryTollDtos!!.withIndex()) {
                                    feeContent += "${entryToll.tollTypeName}${entryToll.amount}元"
                                    if (i < fee.entryTollDtos!!.size - 1) {
                                        feeContent += ","
                                    }
                                    amount += NumberUtils.toDouble(entryToll.amount)
                                }
                            }
                            if (!fee.otherTolls.isNullOrEmpty()) {
                                for ((i, otherToll) in fee.otherTolls!!.withIndex()) {
                                    if (i == 0) {
                                        if (feeContent.isNotEmpty()) feeContent += ","
                                    }
                                    feeContent += "${otherToll.tollTypeName}${otherToll.amount}元"
                                    if (i < fee.otherTolls!!.size - 1) {
                                        feeContent += ","
                                    }
                                    amount += NumberUtils.toDouble(otherToll.amount)
                                }
                            }
                            batch?.amount = amount.toString()
                            batch?.feeContent = feeContent
                            batch?.let { batchs.add(it) }
                        }
                    }
                    FeeCheckActivity.start(
                        this,
                        batchs,
                        mOrderNo,
                        mDetail?.carNumber,
                        if ("2" == mDetail?.goodsType) mDetail?.weight else null
                    )
                }
            }
        }
    }

    /**
     * The popup is dismissed before super.onDestroy so it is not left attached to the destroyed
     * window.
     */
    override fun onDestroy() {
        mFeePop?.dismiss()
        mFeePop = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored. Each handled request code below reloads the
        // entry, so the screen shows whatever the child screen changed.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            111 -> {
                // The child screen can send an action back, such as "success1" or "success2",
                // which picks the dialog shown after the reload.
                var action = data?.getStringExtra("action")
                loadDetail(action)
            }
            114 -> loadDetail()
            115 -> {
                val amount = data?.getStringExtra("amount")
                // The receipt dialog is built from the reloaded detail by the "success3" branch of
                // loadDetail, not from these extras.
                val datas = data?.getSerializableExtra("datas") as ArrayList<Batch>
                loadDetail("success3")
            }
            133 -> loadDetail()
            130 -> {
                // Passes the launch action again, so an "action_pay" launch reopens the fee screen
                // if the pay button is still visible and enabled.
                loadDetail(action)
            }
        }
    }

    /**
     * Confirms a payment. When the "sp_auto_pay_print" preference (true by default) is set, the
     * receipt prints at once and the print button is hidden. Otherwise the button prints the same
     * receipt on tap. datas must not be null, because both print paths dereference it.
     */
    private fun showPaySuccessDialog(
        amount: String?,
        datas: ArrayList<Batch>?,
        list: List<VehicleDetail.PayInfo>?,
        lastList: ArrayList<VehicleDetail.PayInfo>?,
        listNums: ArrayList<String>?
    ) {
        val isPrint = SpUtils.getBoolean("sp_auto_pay_print", true)
        if (isPrint) {
            // The batch number "0" in the paid list marks a new car for the receipt. Example:
            // ["0","2"] gives true, and null or an empty list gives false.
            val newCar = listNums?.contains("0") ?: false
            EsumPrintUtils.printPay(
                mDetail?.carNumber,
                amount,
                datas!!,
                list,
                lastList,
                listNums,
                newCar,
                mDetail?.enterTime,
                mDetail?.carModel,
                if (mDetail?.actualPropertyName.isNullOrEmpty()) mDetail?.actualRegionName else mDetail?.actualPropertyName,
                if ("2" == mDetail!!.goodsType) mDetail?.weight else null
            )
        }

        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val alertDialog = builder.create()
        val view = layoutInflater.inflate(R.layout.dialog_pay_success, null).apply {
            findViewById<View>(R.id.img_close).setOnClickListener {
                alertDialog.dismiss()
            }
            findViewById<View>(R.id.tv_new).setOnClickListener {
                alertDialog.dismiss()
                // "Continue" goes to FeeRecordListActivity with index 1 and closes this detail.
                FeeRecordListActivity.start(this@VehicleDetailActivity, 1)
                finish()
            }
            findViewById<View>(R.id.tv_print).apply {
                if (isPrint) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        alertDialog.dismiss()
                        val newCar = listNums?.contains("0") ?: false
                        EsumPrintUtils.printPay(
                            mDetail?.carNumber,
                            amount,
                            datas!!,
                            list,
                            lastList,
                            listNums,
                            newCar,
                            mDetail?.enterTime,
                            mDetail?.carModel,
                            if (mDetail?.actualPropertyName.isNullOrEmpty()) mDetail?.actualRegionName else mDetail?.actualPropertyName,
                            if ("2" == mDetail!!.goodsType) mDetail?.weight else null
                        )
                    }
                }
            }
            findViewById<View>(R.id.tv_nav_home).setOnClickListener {
                alertDialog.dismiss()
                val intent = Intent(this@VehicleDetailActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        alertDialog.setView(view)
        alertDialog.show()
    }

    /**
     * Bottom dialog for reporting wrong data on an unpaid entry. It shows plate, model and total,
     * with the yen amount in the total coloured by SpanUtil. Inside view.apply, findViewById and
     * this refer to the inflated dialog view, not to the activity.
     */
    @SuppressLint("SetTextI18n")
    private fun showCommitErrorDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_error_input, null)
        view.apply {
            findViewById<TextView>(R.id.tv_carNumber).text = mDetail?.carNumber
            findViewById<TextView>(R.id.tv_car_type).text = mDetail?.carModel
            findViewById<TextView>(R.id.tv_total).text =
                "合计费用: \u00A5" + NumberUtils.toString(
                    mDetail?.calculateCostVo?.totalAmount,
                    2
                )
            findViewById<TextView>(R.id.tv_total).apply {
                SpanUtil.setTextColorSpan(
                    this,
                    Color.parseColor("#E93D3B"),
                    "\u00A5${NumberUtils.toString(mDetail?.calculateCostVo?.totalAmount, 2)}"
                )
            }

            val builder = androidx.appcompat.app.AlertDialog.Builder(this@VehicleDetailActivity)
            val alertDialog = builder.create()
            alertDialog.setView(view)
            alertDialog.show()
            // Window options are set after show(), in the same way as the revocation sheet:
            // bottom, full width, transparent, keyboard allowed.
            alertDialog.window?.setGravity(Gravity.BOTTOM)
            alertDialog.window?.setLayout(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(0))
            alertDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

            // Focuses the input and asks for the soft keyboard to stay visible, so the user can
            // type at once.
            findViewById<EditText>(R.id.etv_content).apply {
                this.isFocusable = true
                this.isFocusableInTouchMode = true
                this.requestFocus()
                alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
            findViewById<View>(R.id.img_close).setOnClickListener {
                alertDialog.dismiss()
            }
            findViewById<View>(R.id.tv_submit).setOnClickListener {
                val etv: EditText = this.findViewById(R.id.etv_content)
                val remark = etv.text.toString()
                // Text made only of whitespace is refused with a toast. Other text is sent
                // untrimmed.
                if (remark.trim().isEmpty()) {
                    ToastUtils.show("请输入错误信息反馈")
                } else {
                    // With no order number the tap does nothing. On success the dialog closes, the
                    // detail reloads so the pending-feedback state shows, and a string response
                    // from the server is used as the toast.
                    mOrderNo?.let { orderNo ->
                        VehicleService.saveWisBillsExplain(
                            orderNo,
                            remark
                        ).compose(ResponseTransformer.transform())
                            .compose(bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any>() {

                                override fun onSucceed(data: Any?) {
                                    alertDialog.dismiss()
                                    loadDetail()
                                    if (data is String) {
                                        ToastUtils.show(data)
                                    } else {
                                        ToastUtils.show("提交成功")
                                    }
                                }
                            })
                    }
                }
            }
        }
    }

    companion object {

        @JvmOverloads
        fun start(activity: Activity, orderNo: String?, action: String? = null) {
            Intent(activity, VehicleDetailActivity::class.java).apply {
                putExtra("orderNo", orderNo)
                putExtra("action", action)
                activity.startActivity(this)
            }
        }

        /**
         * Opens in fee-record mode. Authority "32" is then checked instead of "22", and the bottom
         * bar shows fee actions.
         */
        fun startFromFee(activity: Activity, orderNo: String?) {
            Intent(activity, VehicleDetailActivity::class.java).apply {
                putExtra("orderNo", orderNo)
                putExtra("from_fee_record", true)
                activity.startActivity(this)
            }
        }

        fun startFromFeeClear(activity: Activity, orderNo: String?) {
            Intent(activity, VehicleDetailActivity::class.java).apply {
                putExtra("orderNo", orderNo)
                putExtra("from_fee_record", true)
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of this
                // screen in the task before delivering the intent.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(this)
            }
        }
    }
}
