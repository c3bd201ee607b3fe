/*
 * The screen runs in one of two modes, chosen by the "type" extra. In create mode (type 1) it
 * loads an order's refundable batches and the user's settlement accounts, lets the user edit
 * per-item amounts and pick an account, date and reason, then submits the refund. In the other
 * mode it shows an existing refund read-only and can revoke it. batchList is the same list
 * instance the adapter displays, so every change to it is followed by notifyDataSetChanged.
 * Network results arrive asynchronously after onCreate. The submit and revoke success paths both
 * set RESULT_OK before finish(), which the launcher receives under request code 0x85.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.PayAccountEntity
import com.solsarex.smart_platform.entity.RefundBatchData
import com.solsarex.smart_platform.entity.RefundDataEntity
import com.solsarex.smart_platform.entity.RefundDetail
import com.solsarex.smart_platform.service.FeeService
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.widget.AccountGridAdapter
import com.solsarex.smart_platform.ui.widget.RefundAdapter
import com.solsarex.smart_platform.utils.DateUtil
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

import kotlinx.android.synthetic.main.activity_refund.*
import kotlinx.android.synthetic.main.dialog_single_account.view.*

class RefundActivity : ToolbarActivity() {

    // Read only in create mode, by loadData and refund.
    private var mOrderNo: String? = null
    // 1 selects create mode and is the default when the extra is absent; any other value, such as
    // the 2 that detail() puts, selects detail mode.
    private var mType = 1
    //2-原路退款
    internal var payType = "1"
    private var batchList = ArrayList<RefundBatchData>()
    // The adapter holds batchList itself, so the list must be changed in place
    // (clear/addAll/removeAt) rather than reassigned.
    private var refundAdapter = RefundAdapter(batchList)

    // Set only by calTotal, so it stays null until the user edits an amount or deletes a row.
    private var totalAmount: String? = null

    // Null means no account was chosen, and refund() blocks on that; for payType "2" it is preset
    // in onCreate.
    private var mSelectAccount: PayAccountEntity? = null
    // Filled by getAccountList; if the picker opens before that response arrives, the grid is
    // empty.
    private var mAccountList = ArrayList<PayAccountEntity>()

    // Detail mode uses this for both loading and revoking.
    private var mRefundId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund)
        mType = intent.getIntExtra("type", 1)
        // The elvis fallback covers an extra that exists but holds null, which start() can put
        // because its payType is nullable.
        if (intent.hasExtra("payType")) {
            payType = intent.getStringExtra("payType") ?: "1"
        }
        if (mType == 1) {
            setToolbarTitle("进场退款")
            mOrderNo = intent.getStringExtra("orderNo")
            // A refund to the original payment path has a fixed account, so the date row and
            // account arrow are hidden and an account is preset so the account check in refund()
            // passes.
            if ("2" == payType) {
                //原路退回
                findViewById<TextView>(R.id.tv_title).text = "退款明细"
                findViewById<RelativeLayout>(R.id.view_tdate).visibility = View.GONE
                findViewById<ImageView>(R.id.img_account_arrow).visibility = View.GONE
                findViewById<TextView>(R.id.tv_account).text = "原路退回"
                mSelectAccount = PayAccountEntity()
                mSelectAccount?.id = "52"
            }
            findViewById<TextView>(R.id.tv_car_number).text =
                    intent.getStringExtra("carNumber")
            findViewById<TextView>(R.id.tv_car_type).text =
                    intent.getStringExtra("carType")

            // Red asterisks mark the three fields refund() requires.
            SpanUtil.setTextColorSpan(tv_account_label, Color.parseColor("#ff0000"), "*")
            SpanUtil.setTextColorSpan(tv_tdate_label, Color.parseColor("#ff0000"), "*")
            SpanUtil.setTextColorSpan(tv_reason_label, Color.parseColor("#ff0000"), "*")

            // The date is prefilled, so the empty-date check in refund() only fails if this
            // returns an empty string.
            findViewById<TextView>(R.id.tv_tdate).text = DateUtil.getDate()
            refundAdapter.addChildClickViewIds(R.id.img_delete)
            // Deleting a row removes it from the shared list and recalculates, so the total drops
            // by that row's entered amounts.
            refundAdapter.setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.img_delete) {
                    batchList.removeAt(position)
                    refundAdapter.notifyDataSetChanged()
                    calTotal()
                }
            }
            // The adapter calls this when an entered amount changes, which keeps the displayed
            // total current.
            refundAdapter.setListener(object : RefundAdapter.Listener {
                override fun onAmountChange() {
                    calTotal()
                }
            })
            // These two requests run concurrently, and neither depends on the other's result.
            getAccountList()
            loadData()
            initEvent()
            view_bottom.visibility = View.VISIBLE
            view_detail_bottom.visibility = View.GONE
        } else {
            setToolbarTitle("退款明细")
            mRefundId = intent.getStringExtra("refundId")
            tv_title.text = "退款明细"
            tv_account_label.text = "结算账户"
            tv_tdate_label.text = "业务日期"
            tv_reason_label.text = "退款原因"
            img_account_arrow.visibility = View.GONE
            img_tdate_arrow.visibility = View.GONE
            etv_refund_reason.isEnabled = false
            etv_refund_reason.hint = ""
            view_bottom.visibility = View.GONE
            view_detail_bottom.visibility = View.VISIBLE
            getRefundDetail()
            // Revoking asks for confirmation first; tv_cancel becomes visible only once the detail
            // has loaded with a payType other than "2".
            tv_cancel.setOnClickListener {
                var dialog = CommonConfirmDialog(this@RefundActivity, "提示", "确定撤销退款单?")
                dialog.setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        cancel()
                    }
                })
                dialog.show()
            }
        }
        // Both modes show batches through the same list and adapter.
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = refundAdapter
        refundAdapter.mType = mType
        refundAdapter.payType = payType
    }

    // On success it reports RESULT_OK and closes, so the caller can refresh.
    internal fun cancel() {
        FeeService.cancelRefund(mRefundId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("撤销成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
    }

    // A null response leaves the screen as it was; otherwise the header, account names, date and
    // reason are filled and batchList's contents are replaced.
    private fun getRefundDetail() {
        FeeService.getRefundDetail(mRefundId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<RefundDetail>() {
                    override fun onSucceed(t: RefundDetail?) {
                        if (t != null) {
                            findViewById<TextView>(R.id.tv_car_number).text = t.carNumber
                            findViewById<TextView>(R.id.tv_car_type).text = "车型: " + t.carModel

                            // Both totals show the server's figure to two decimals; calTotal is
                            // not used in this mode.
                            findViewById<TextView>(R.id.tv_total_refund_amount).text = "¥" + NumberUtils.toString(t.totalRefundAmount, 2)
                            findViewById<TextView>(R.id.tv_total_amount3).text = "¥" + NumberUtils.toString(t.totalRefundAmount, 2)

                            findViewById<TextView>(R.id.tv_account).text = t.payNames
                            findViewById<TextView>(R.id.tv_tdate).text = t.businessDate
                            findViewById<EditText>(R.id.etv_refund_reason).setText(t.reason)
                            if ("2" == t.payType) {
                                tv_cancel.visibility = View.GONE
                            } else {
                                tv_cancel.visibility = View.VISIBLE
                            }

                            batchList.clear()
                            t.batchDataList?.let {
                                batchList.addAll(it)
                            }
                            refundAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    // Sums inputRefundAmount over every charge item of every batch, for example 10.5 + 4.25 =
    // 14.75, shown as "¥14.75"; a batch with a null item list adds nothing.
    private fun calTotal() {
        var total = 0.0
        for (item in batchList) {
            item.chargeProVoList?.forEach {
                total += NumberUtils.toDouble(it.inputRefundAmount)
            }
        }
        totalAmount = NumberUtils.toString(total, 2)
        findViewById<TextView>(R.id.tv_total_refund_amount).text = "¥" + totalAmount
        findViewById<TextView>(R.id.tv_total_amount2).text = "¥" + totalAmount
    }

    // The list is cleared before the null check, so a null response empties it; totals are not
    // recalculated here.
    private fun loadData() {
        FeeService.getRefundPreData(mOrderNo)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<RefundDataEntity>() {
                    override fun onSucceed(t: RefundDataEntity?) {
                        batchList.clear()
                        if (t != null) {
                            t.batchDataList?.let {
                                batchList.addAll(it)
                            }
                        }
                        refundAdapter.notifyDataSetChanged()
                    }
                })
    }

    private fun initEvent() {
        // With payType "2" the account is fixed, so the row ignores taps.
        view_account.setOnClickListener {
            if ("2" == payType) {
                return@setOnClickListener
            }
            showAccountDialog()
        }

        view_tdate.setOnClickListener {
            // The picker opens at the date currently shown and writes the chosen date back into
            // tv_tdate in yyyy-MM-dd.
            val selectUtils = DateSelectUtils2(this, booleanArrayOf(true, true, true, false, false, false), "yyyy-MM-dd")
            selectUtils.showDateDialog(tv_tdate.text.toString(), object : DateSelectUtils2.Listener {
                override fun onConfirm(date: String?) {
                    tv_tdate.text = date
                }
            })
        }
        // The confirmation text depends on payType, and refund() runs only on the positive button.
        tv_refund.setOnClickListener {
            MaterialDialog.Builder(this@RefundActivity)
                    .title("提示")
                    .content(if ("2" == payType) "金额将原路退回至对方账户，确定立即退款？" else "是否确定退款？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ -> refund() }
                    .show()
        }
    }

    // Checks run in a fixed order: the per-item cap, a non-zero total, account, date, then reason;
    // the first failure shows a toast and stops. For example, an input of 30 against 20 available
    // is rejected.
    internal fun refund() {
        for (item in batchList) {
            item.chargeProVoList?.forEach {
                if (NumberUtils.toDouble(it.inputRefundAmount) > NumberUtils.toDouble(it.available)) {
                    ToastUtils.show("实退金额不能大于可退金额")
                    return
                }
            }
        }

        // The total is recomputed here instead of reading totalAmount, which is null until an edit
        // has happened.
        var total = 0.0
        for (item in batchList) {
            item.chargeProVoList?.forEach {
                total += NumberUtils.toDouble(it.inputRefundAmount)
            }
        }

        // Only an exact zero sum is rejected.
        if (total == 0.0) {
            ToastUtils.show("请至少输入一个退款条目")
            return
        }

        if (mSelectAccount == null) {
            ToastUtils.show("请选择结算账户")
            return
        }

        val businessDate = tv_tdate.text.toString()
        if (businessDate.isEmpty()) {
            ToastUtils.show("请选择业务日期")
            return
        }

        val reason = etv_refund_reason.text.toString()
        if (reason.isEmpty()) {
            ToastUtils.show("请输入退款原因")
            return
        }
        // The whole batchList is sent, including items whose entered amount is zero.
        FeeService.refund(mSelectAccount?.id, mOrderNo, tv_tdate.text.toString(), etv_refund_reason.text.toString(), batchList)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("退款成功")
                        setResult(Activity.RESULT_OK)
                        // The success screen opens only for payType "2" and only if totalAmount
                        // has been set by calTotal; otherwise the activity just finishes.
                        if ("2" == payType) {
                            totalAmount?.let {
                                SuccessActivity.start(this@RefundActivity, it, mOrderNo)
                            }
                        }
                        finish()
                    }

                })
    }

    // A null response keeps the previous list.
    private fun getAccountList() {
        UserService.getMyAccounts()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<PayAccountEntity>>() {
                    override fun onSucceed(t: List<PayAccountEntity>?) {
                        t?.let {
                            mAccountList.clear()
                            mAccountList.addAll(it)
                        }
                    }
                })
    }

    // A bottom-anchored dialog shows the accounts in a two-column grid; a tap stores the account,
    // shows its name and closes the dialog.
    private fun showAccountDialog() {
        val dialog = AlertDialog.Builder(this).create()
        val view = layoutInflater.inflate(R.layout.dialog_single_account, null)
        view.tv_title.text = "选择结算账户"
        dialog.setView(view)
        val window = dialog.window
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = AccountGridAdapter(mAccountList)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            mSelectAccount = mAccountList[position]
            findViewById<TextView>(R.id.tv_account).text = mSelectAccount?.accountName
            dialog.dismiss()
        }
        dialog.show()

        // These window calls come after show(), placing the dialog at the bottom at full width
        // with a transparent background, and clearing FLAG_ALT_FOCUSABLE_IM so the window can take
        // soft-keyboard input.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }


    companion object {

        /**
         * No "type" is put, so the screen opens in create mode; the request code is shared with
         * detail().
         */
        fun start(activity: Activity, carNumber: String?, carType: String?, orderNo: String?, payType: String?) {
            val intent = Intent(activity, RefundActivity::class.java)
            intent.putExtra("carNumber", carNumber)
            intent.putExtra("carType", carType)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("payType", payType)
            activity.startActivityForResult(intent, 0x85)
        }


        /**
         * Opens the read-only view of an existing refund, which can also revoke it.
         */
        fun detail(activity: Activity, refundId: String?) {
            val intent = Intent(activity, RefundActivity::class.java)
            intent.putExtra("refundId", refundId)
            intent.putExtra("type", 2)
            activity.startActivityForResult(intent, 0x85)
        }

    }


}
