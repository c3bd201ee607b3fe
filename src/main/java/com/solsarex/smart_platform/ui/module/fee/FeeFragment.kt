/*
 * Shows a paged list of fee records from VehicleService, filtered by mSearchParam, mKeyword and
 * the pay state passed in through newInstance, and handles row taps and three row buttons. Each
 * button first loads the order's VehicleDetail by order number. Depending on the button, it then
 * prints a payment or payment-notice receipt, opens FeeCheckActivity with per-batch fee summaries,
 * or shows a revoke dialog that calls revokeEntrance. The collect path stores the order number in
 * mCheckOrderNo, which survives instance-state saving, so onActivityResult can reload that order
 * and show a payment-success dialog. Every request is tied to the fragment's lifetime through
 * bindUntilDestroy.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.entity.VehicleItem
import com.solsarex.smart_platform.print.EsumPrintUtils
import com.solsarex.smart_platform.service.FeeService
import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.PayPrintConfirmDialog
import com.solsarex.smart_platform.ui.widget.FeeRecordAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil

/**
 * Rows are VehicleItem entries, and every button handler addresses the server by the row's orderNo
 * rather than by the row object.
 */
class FeeFragment : ListFragment<FeeRecordAdapter, VehicleItem>() {
    /**
     * Filters read afresh on every onLoad call; onInit copies only fullName and regionId from the
     * arguments, so every other field keeps the default of a new Search.
     */
    var mSearchParam = FeeRecordListActivity.Search()
    var mKeyword: String? = null
    /**
     * Stays -1 when no pay_state argument was given, and is then sent as is in the pay-state slot
     * of getPaymentList.
     */
    private var mPayState = -1
    /**
     * Holds the order number of the row last sent to the check screen; it stays null until the
     * collect path with a non-zero amount runs.
     */
    private var mCheckOrderNo: String? = null
    override fun onCreateAdapter(): FeeRecordAdapter {
        return FeeRecordAdapter(list)
    }

    override fun onCreateContentResId(): Int {
        return R.layout.frag_fee
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Converts the list offset into a 1-based page of 20 rows, for example start 40 gives page
        // 40 / 20 + 1 = 3, so the offset must stay a multiple of 20.
        val start = listData.getPageStart(isLoadMore)
        VehicleService.getPaymentList(
            start / 20 + 1, 20, mSearchParam.productId, mSearchParam.carModelId,
            mSearchParam.payStartTime, mSearchParam.payEndTime, mKeyword,
            2, mPayState, "", "", mSearchParam.regionId,
            mSearchParam.maxAmount, mSearchParam.minAmount, !mSearchParam.showZero, mSearchParam.proId
        )
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<VehicleItem>>() {
                override fun onSucceed(data: ListData<VehicleItem>?) {
                    // Writes back the offset used for this request before handing the page to
                    // onLoadSuccess, so the base list knows where the rows belong.
                    data?.start = start
                    onLoadSuccess(data)
                    // The summary line appears only when a product filter is set and the server
                    // reports at least one match; every other case hides it in the else branch.
                    if (!TextUtils.isEmpty(mSearchParam.proId) && NumberUtils.toInt(data?.total) > 0) {
                        requireView().findViewById<TextView>(R.id.tv_fee_type).visibility = View.VISIBLE
                        val info = SpannableString("查询到${data?.total}条包含${mSearchParam.proName}的单据")
                        // Highlight the searched product name in the summary
                        ForegroundColorSpan(Color.parseColor("#0062FF")).let {
                            info.setSpan(
                                it,
                                info.indexOf(mSearchParam.proName!!),
                                info.indexOf(mSearchParam.proName!!) + mSearchParam.proName!!.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                        requireView().findViewById<TextView>(R.id.tv_fee_type).text = info
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_fee_type).visibility = View.GONE
                    }
                }
            })
    }

    override fun onInit(v: View?, savedInstanceState: Bundle?) {
        // Read once at init, so the pay-state filter of a fragment is fixed for its lifetime.
        mPayState = arguments?.getInt("pay_state", -1) ?: -1
        // Restores the order awaiting a check result after the fragment is recreated, pairing with
        // onSaveInstanceState below.
        mCheckOrderNo = savedInstanceState?.getString("check_order_no")
        (arguments?.getSerializable("search") as FeeRecordListActivity.Search?)?.let {
            // Only these two search fields are taken from the argument; the returned object itself
            // is not kept.
            mSearchParam.fullName = it.fullName
            mSearchParam.regionId = it.regionId
        }
        // FeeRecordAdapter's row buttons: print (authority 37), collect (33/34), revoke (35)
        adapter.addChildClickViewIds(R.id.tv_prepayment, R.id.tv_collect, R.id.tv_print_bill_new)
        // All three branches reload the full VehicleDetail from the server instead of using the
        // row data, because the printing and checking steps need batches and costs that the row
        // lacks.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_prepayment -> {
                    // Print path: a paid order ("1") prints the payment receipt from the last
                    // payment, and any other state prints a payment notice.
                    VehicleService.getVehicleEntryDetailByOrderNo(list[position].orderNo)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<VehicleDetail>() {
                            override fun onSucceed(detail: VehicleDetail?) {
                                if (detail != null) {
                                    // Copies amount and toll lists from each cost entry onto the
                                    // batch with the same batchNum; this mutates the detail's
                                    // batches in place, and if batch numbers repeat, the last
                                    // matching cost entry wins.
                                    for (batch in detail.batchVos.orEmpty()) {
                                        for (fee in detail.calculateCostVo?.batchCostVos.orEmpty()) {
                                            if (batch.batchNum == fee.batchNum) {
                                                batch.amount = fee.amount
                                                batch.entryTollDtos = fee.entryTollDtos
                                                batch.otherTolls = fee.otherTolls
                                            }
                                        }
                                    }
                                    if ("1" == detail.payState) {
                                        // Copies the merged batches into a new list, so an empty
                                        // list is passed when batchVos is null.
                                        val datas = arrayListOf<Batch>().apply { detail.batchVos?.let { addAll(it) } }
                                        val listNum = arrayListOf<String>()
                                        var amount = 0.0
                                        // Without a lastPay record the batch numbers stay empty
                                        // and the printed amount remains 0.0, even when
                                        // detail.actual holds a value.
                                        detail.lastPay?.let {
                                            it.batchNums?.let { batchNum ->
                                                listNum.addAll(batchNum)
                                            }
                                            amount = NumberUtils.add(0.0, detail.actual)
                                        }
                                        val carNumber = detail.carNumber
                                        val totalAmount = NumberUtils.toString(amount, 2)
                                        val payInfo = detail.payInfo
                                        val lastList = detail.lastPay?.lastPayAccount
                                        val enterTime = detail.enterTime
                                        val carModel = detail.carModel
                                        val actualRegionName =
                                            if (detail.actualPropertyName.isNullOrEmpty()) detail.actualRegionName else detail.actualPropertyName
                                        EsumPrintUtils.printPay(
                                            carNumber,
                                            totalAmount,
                                            datas,
                                            payInfo,
                                            lastList,
                                            listNum,
                                            true,
                                            enterTime,
                                            carModel,
                                            actualRegionName,
                                            if ("2" == detail.goodsType) detail.weight else null
                                        )
                                    } else {
                                        // Unpaid orders go through printNotifyPay, which may first
                                        // ask for a print type.
                                        printNotifyPay(detail)
                                    }
                                }
                            }
                        })
                }

                R.id.tv_collect -> {
                    // A row whose actual amount parses to 0.0 skips the detail request and the
                    // check screen, and goes straight to a confirm-and-pay dialog.
                    if (NumberUtils.toDouble(list[position].actual) == 0.0) {
                        showCheckDialog(list[position].orderNo)
                        return@setOnItemChildClickListener
                    }
                    VehicleService.getVehicleEntryDetailByOrderNo(list[position].orderNo)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<VehicleDetail>() {
                            override fun onSucceed(detail: VehicleDetail?) {
                                detail?.let { vehicleDetail ->
                                    val batches = arrayListOf<Batch>()
                                    // Walks the cost entries rather than batchVos, so the
                                    // resulting list follows cost order, and cost entries without
                                    // a matching batch are dropped at the add below.
                                    vehicleDetail.calculateCostVo?.batchCostVos?.forEach { batchCostVo ->
                                        val findBatch = getBatchByNumber(vehicleDetail, batchCostVo.batchNum)
                                        findBatch?.amount = batchCostVo.amount
                                        // Build a comma-separated fee description and sum up all tolls
                                        var feeContent = ""
                                        var totalAmount = 0.0
                                        // For entry tolls A=10 and B=5 plus another toll C=2,
                                        // feeContent becomes "A10元,B5元,C2元" and totalAmount
                                        // becomes 17.0.
                                        batchCostVo.entryTollDtos?.forEachIndexed { index, entryToll ->
                                            feeContent += "${entryToll.tollTypeName}${entryToll.amount}元"
                                            if (index < (batchCostVo.entryTollDtos?.size ?: 0) - 1) {
                                                feeContent += ","
                                            }
                                            totalAmount += NumberUtils.toDouble(entryToll.amount)
                                        }
                                        batchCostVo.otherTolls?.forEachIndexed { index, otherToll ->
                                            if (index == 0 && !feeContent.isNullOrEmpty()) {
                                                feeContent += ","
                                            }
                                            feeContent += "${otherToll.tollTypeName}${otherToll.amount}元"
                                            if (index < (batchCostVo.otherTolls?.size ?: 0) - 1) {
                                                feeContent += ","
                                            }
                                            totalAmount += NumberUtils.toDouble(otherToll.amount)
                                        }
                                        // Overwrites the amount set earlier with the summed tolls
                                        // as Double.toString, so a batch with no tolls ends with
                                        // "0.0" instead of the server amount.
                                        findBatch?.amount = totalAmount.toString()
                                        findBatch?.feeContent = feeContent
                                        findBatch?.let { batches.add(it) }
                                    }
                                    // This stores the order so onActivityResult can reload it
                                    // when the check screen returns.
                                    mCheckOrderNo = list[position].orderNo
                                    // The batches passed here carry only feeContent and the summed
                                    // amounts; weight is passed only for goodsType "2".
                                    FeeCheckActivity.startByFragment(
                                        this@FeeFragment,
                                        batches,
                                        list[position].orderNo,
                                        vehicleDetail.carNumber,
                                        if ("2" == vehicleDetail.goodsType) vehicleDetail.weight else null
                                    )
                                }
                            }
                        })
                }

                R.id.tv_print_bill_new -> {
                    VehicleService.getVehicleEntryDetailByOrderNo(list[position].orderNo)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<VehicleDetail?>() {
                            // Shows a progress dialog on the host activity while the detail loads;
                            // this requires the fragment to still be attached.
                            override fun showProgressDialog(): Context? {
                                return activity!!
                            }

                            override fun onSucceed(data: VehicleDetail?) {
                                if (data != null) {
                                    // Passes the row position so that a successful revoke can
                                    // update that single row.
                                    showCancleDialog(data, position)
                                }
                            }
                        })
                }
            }
        }
    }

    internal fun showCheckDialog(orderNo: String?) {
        // Confirming pays the order with both payment arguments null, then reloads the whole list
        // through refresh so the row shows its new state.
        CommonConfirmDialog(activity!!, "温馨提示", "收款金额为0, 是否确定核销此单据").apply {
            setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    FeeService.payOrder(orderNo, null, null)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun onSucceed(data: Any?) {
                                refresh()
                            }
                        })
                }
            })
        }.show()
    }

    /**
     * Builds a bottom-sheet style dialog that asks for a reason and revokes the order; the row at
     * index is updated locally afterwards instead of reloading the list.
     */
    fun showCancleDialog(mDetail: VehicleDetail, index: Int) {
        val dialog = AlertDialog.Builder(activity).create()
        val layoutInflater = layoutInflater
        val view = layoutInflater.inflate(R.layout.dialog_cancellation_reason, null)
        dialog.setView(view)
        val window = dialog.window
        val editNote = view.findViewById<EditText>(R.id.edit)
        val imgClose = view.findViewById<ImageView>(R.id.img_close)
        imgClose.setOnClickListener { dialog.dismiss() }
        val btn_sure = view.findViewById<View>(R.id.btn_sure)
        btn_sure.setOnClickListener {
            // The dialog closes before the request, so a failed revoke leaves no dialog open and
            // the note text is lost.
            dialog.dismiss()
            // Requires mDetail.orderNo to be non-null; the typed note is sent as the reason and
            // may be empty.
            VehicleService.revokeEntrance(mDetail.orderNo!!, editNote.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(data: Any?) {
                        ToastUtils.showShort("操作成功")
                        // Marks the row as state "0" locally and redraws only that row, so the
                        // list matches the server without a new page request.
                        list[index].payState = "0"
                        adapter.notifyItemChanged(index)
                    }

                    override fun showProgressDialog(): Context? {
                        return activity!!
                    }
                })
        }
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_car_type = view.findViewById<TextView>(R.id.tv_car_type)
        val tv_money = view.findViewById<TextView>(R.id.tv_money)
        tv_title.text = mDetail.carNumber
        tv_car_type.text = mDetail.carModel
        tv_money.text =
            "¥" + NumberUtils.toString(if (null != mDetail.calculateCostVo) mDetail.calculateCostVo?.totalAmount else null, 2)
        dialog.show()
        // Window gravity, width and background are applied after show(), so the dialog's own
        // layout pass does not replace them.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(0))
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the reason EditText bring up the soft keyboard
        // inside the AlertDialog.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    internal fun printNotifyPay(detail: VehicleDetail) {
        // Counts batches whose payState is "0"; a null batch list counts as 0.
        val count = detail.batchVos?.filter { batch: Batch -> "0" == batch.payState }?.size ?: 0
        // With two or more such batches the user chooses the print type in PayPrintConfirmDialog;
        // with 0 or 1 the notice prints at once with type 1. For example, states "0", "0", "1"
        // give a count of 2 and open the dialog.
        if (count > 1) {
            PayPrintConfirmDialog(
                activity!!
            ).apply {
                show()
                setListener(object : PayPrintConfirmDialog.Listener {
                    override fun onConfirm(type: Int) {
                        EsumPrintUtils.printNotifyPay(detail, type)
                    }
                })
            }
        } else {
            EsumPrintUtils.printNotifyPay(detail, 1)
        }
    }

    /**
     * Returns the first batch with an equal batchNum, or null when the detail, its batch list or a
     * match is missing.
     */
    internal fun getBatchByNumber(detail: VehicleDetail?, batchNumber: String?): Batch? {
        return detail?.batchVos?.firstOrNull { it.batchNum == batchNumber }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A tap opens the order detail only when authority "32" is granted; otherwise the tap does
        // nothing.
        if (VehicleUtil.checkAuthority("32")) {
            VehicleDetailActivity.startFromFee(activity!!, list[position].orderNo)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the pending order number so the reload in onActivityResult still works after the
        // fragment is recreated.
        outState.putString("check_order_no", mCheckOrderNo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed check screen leaves the list and mCheckOrderNo unchanged.
        if (resultCode != Activity.RESULT_OK) return
        // Only request code 0x73 is handled. It reloads the stored order and then
        // shows the payment result.
        if (requestCode == 0x73) {
            // Reloads the order stored before the check screen opened; if mCheckOrderNo is null,
            // that null is passed on to the request.
            VehicleService.getVehicleEntryDetailByOrderNo(mCheckOrderNo)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<VehicleDetail?>() {
                    override fun showProgressDialog(): Context? {
                        return context!!
                    }

                    override fun onSucceed(detail: VehicleDetail?) {
                        if (detail != null) {
                            val datas = arrayListOf<Batch>()
                            // Repeats the same batch and cost merge as the print path, so the
                            // success dialog prints the same per-batch amounts and tolls.
                            for (batch in detail.batchVos.orEmpty()) {
                                for (fee in detail.calculateCostVo?.batchCostVos.orEmpty()) {
                                    if (batch.batchNum == fee.batchNum) {
                                        batch.amount = fee.amount
                                        batch.entryTollDtos = fee.entryTollDtos
                                        batch.otherTolls = fee.otherTolls
                                    }
                                }
                            }
                            detail?.let { detail.batchVos?.let { datas.addAll(it) } }
                            val listNum = arrayListOf<String>()
                            var amount = 0.0
                            detail?.lastPay?.let {
                                it.batchNums?.let { batchNum ->
                                    listNum.addAll(batchNum)
                                }
                                // The shown amount comes from detail.actual only when lastPay
                                // exists; otherwise it stays 0.0.
                                amount = NumberUtils.add(0.0, detail.actual)
                            }

                            showPaySuccessDialog(
                                NumberUtils.toString(amount, 2), datas, detail.payInfo, detail.carNumber,
                                detail.lastPay?.lastPayAccount, listNum, detail.enterTime, detail.carModel,
                                if (detail.actualPropertyName.isNullOrEmpty()) detail.actualRegionName else detail.actualPropertyName,
                                if ("2" == detail.goodsType) detail.weight else null
                            )
                        }
                    }
                })
        }
    }

    /**
     * Prints at once when auto-print is on, then shows a result dialog offering a new entry, a
     * manual print when auto-print is off, and a way back home.
     */
    private fun showPaySuccessDialog(
        amount: String?,
        datas: ArrayList<Batch>?,
        list: List<VehicleDetail.PayInfo>?,
        carNumber: String?,
        lastList: ArrayList<VehicleDetail.PayInfo>?,
        listNums: ArrayList<String>?,
        enterTime: String?,
        carModel: String?,
        actualRegionName: String?, weight: String? = null
    ) {
        // The auto-print preference defaults to true when it has never been saved.
        val autoPrint = SpUtils.getBoolean("sp_auto_pay_print", true)
        if (autoPrint) {
            // Weight is printed only when the paid batch numbers include "0", unlike the row print
            // button, which always passes true.
            val isNeedWeight = listNums?.contains("0") == true
            EsumPrintUtils.printPay(
                carNumber,
                amount,
                datas!!,
                list,
                lastList,
                listNums,
                isNeedWeight,
                enterTime,
                carModel,
                actualRegionName,
                weight
            )
        }
        // Printing above still happens when the fragment is detached; only the result dialog is
        // skipped.
        if (context == null) return
        val dialog = androidx.appcompat.app.AlertDialog.Builder(context!!).create()
        val view = layoutInflater.inflate(R.layout.dialog_pay_success, null)
        val imgClose = view.findViewById<View>(R.id.img_close)
        imgClose.setOnClickListener { dialog.dismiss() }

        val tv_new = view.findViewById<View>(R.id.tv_new)
        tv_new.setOnClickListener {
            dialog.dismiss()
            // Switches the host list screen to index 1 only when the host is
            // FeeRecordListActivity; in any other host the button only closes the dialog.
            if (activity != null && activity is FeeRecordListActivity) (activity as FeeRecordListActivity).toIndex(1)
        }

        // Manual print button only when automatic printing is off
        val tv_print = view.findViewById<View>(R.id.tv_print)
        if (autoPrint) {
            tv_print.visibility = View.GONE
        } else {
            tv_print.visibility = View.VISIBLE
            tv_print.setOnClickListener {
                dialog.dismiss()
                val isNeedWeight = listNums?.contains("0") == true
                EsumPrintUtils.printPay(
                    carNumber,
                    amount,
                    datas!!,
                    list,
                    lastList,
                    listNums,
                    isNeedWeight,
                    enterTime,
                    carModel,
                    actualRegionName,
                    weight
                )
            }
        }
        val tv_nav_home = view.findViewById<View>(R.id.tv_nav_home)
        tv_nav_home.setOnClickListener {
            dialog.dismiss()
            // Opens MainActivity and then finishes the current host activity, so going back does
            // not return to this list.
            startActivity(Intent(context, MainActivity::class.java))
            if (activity != null) {
                activity!!.finish()
            }
        }
        dialog.setView(view)
        dialog.show()
    }

    companion object {
        /**
         * Packs the pay state and search filters into the arguments that onInit reads back; a null
         * search leaves mSearchParam at its defaults.
         */
        fun newInstance(state: Int, search: FeeRecordListActivity.Search?): FeeFragment {
            val fragment = FeeFragment()
            val args = Bundle()
            args.putInt("pay_state", state)
            args.putSerializable("search", search)
            fragment.arguments = args
            return fragment
        }
    }
}
