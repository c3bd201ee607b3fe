/*
 * Lets the user settle an order either by paying from one or more of their own accounts or by
 * showing a payment QR code and polling for the result. start() packs the order data into the
 * Intent, onCreate reads it back and fires getList() to load the user's accounts into list. The
 * account dialogs write the chosen accounts, each with its money set, into list2Pay through
 * setAccounts, and the confirm button sends them to payOrder. In QR mode (mPayType 2) the confirm
 * button instead fetches a pay URL, shows it as a QR code and polls getPayResult every 3 seconds
 * on mHandler until the status is "1". Both paths end with RESULT_OK and finish(), and onDestroy
 * clears any pending poll.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.blankj.utilcode.util.LogUtils
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.PayAccountEntity
import com.solsarex.smart_platform.entity.PayCodeResult
import com.solsarex.smart_platform.service.FeeService
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.AccountGridAdapter
import com.solsarex.smart_platform.ui.widget.AccountMuAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.QRCodeUtil
import com.solsarex.smart_platform.utils.keyboard.AccountKeyboardUtil

/**
 * Keeps its working state in mutable fields shared by the click handlers, the dialogs and the
 * network callbacks, all of which run on the main thread.
 */
class CashierActivity : ToolbarActivity() {

    /**
     * Order item ids; every FeeService call in this class sends them along with mOrderNo.
     */
    var ids = ArrayList<String>()

    /**
     * Amount due as a string; it is displayed, compared against the split total in showMulDialog,
     * and returned after a direct payment.
     */
    var mAmount: String? = null
    private var carNumber: String? = null
    /**
     * Accounts from getMyAccounts; empty until that request succeeds, so a dialog opened earlier
     * has no real accounts to offer.
     */
    private var list = ArrayList<PayAccountEntity>()
    /**
     * Not read here; passed back unchanged in the result Intent after a direct payment.
     */
    var datas: ArrayList<Batch>? = null
    /**
     * Accounts to pay from, each carrying its share in money; setAccounts replaces the contents,
     * and confirm refuses to pay while it is empty.
     */
    var list2Pay = ArrayList<PayAccountEntity>()
    /**
     * 1 pays from the selected accounts, 2 uses the QR code; only the two pay-type buttons change
     * it.
     */
    var mPayType = 1
    var mOrderNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashier)
        setToolbarTitle("收银台")
        mOrderNo = intent.getStringExtra("orderNo")
        mAmount = intent.getStringExtra("amount")
        mAmount = NumberUtils.toString(mAmount, 2)
        // These casts rely on start() having put both extras; if either is missing the cast fails
        // and onCreate throws.
        ids = intent.getSerializableExtra("ids") as ArrayList<String>
        carNumber = intent.getStringExtra("carNumber")
        datas = intent.getSerializableExtra("datas") as ArrayList<Batch>
        val tvAmount = findViewById<TextView>(R.id.tv_amount)
        tvAmount.text = "￥${NumberUtils.toString(mAmount, 2)}"
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            // Mode 1 needs at least one selected account; mode 2 needs none because the payer uses
            // the QR code.
            if (mPayType == 1) {
                if (list2Pay.size == 0) {
                    ToastUtils.showShort("请选择收款账户")
                } else {
                    FeeService.payOrder(mOrderNo, ids, list2Pay)
                            .compose(ResponseTransformer.transform())
                            .compose(bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any>() {
                                override fun onSucceed(`object`: Any?) {
                                    ToastUtils.show("缴费成功")
                                    val intent = Intent()
                                    intent.putExtra("amount", mAmount)
                                    intent.putExtra("datas", datas)
                                    // Passes amount and datas back so the caller can act on what
                                    // was just paid.
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                }
                            })
                }
            } else {
                FeeService.getQrcCode(mOrderNo, ids)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<PayCodeResult>() {
                            override fun onSucceed(t: PayCodeResult?) {
                                // A null result passes a null URL on to the QR generator.
                                showPayCodeDialog(t?.payUrl)
                            }
                        })
            }
        }
        findViewById<LinearLayout>(R.id.ll_account).setOnClickListener { showSingleDialog() }
        // Each pay-type button acts only when the mode actually changes; the account row is hidden
        // in mode 2 because that path ignores list2Pay.
        findViewById<RoundRelativeLayout>(R.id.ll_pay_type_1)
                .setOnClickListener {
                    if (mPayType != 1) {
                        mPayType = 1
                        val layout = findViewById<LinearLayout>(R.id.ll_account)
                        layout.visibility = View.VISIBLE
                        refreshPayType()
                    }
                }
        findViewById<RoundRelativeLayout>(R.id.ll_pay_type_2)
                .setOnClickListener {
                    if (mPayType != 2) {
                        mPayType = 2
                        val layout = findViewById<LinearLayout>(R.id.ll_account)
                        layout.visibility = View.GONE
                        refreshPayType()
                    }
                }
        // The load is asynchronous, so list fills in some time after the screen appears.
        getList()
    }

    /**
     * Draws payUrl as a 500x500 QR bitmap with high error correction, shows the amount, and starts
     * the first status check 3 seconds later.
     */
    fun showPayCodeDialog(qrcodeUrl: String?) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_online_pay, null)
        val dialog = AlertDialog.Builder(this)
                .create()
        val ivClose = dialogView.findViewById<ImageView>(R.id.img_close)
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        val ivQRCode = dialogView.findViewById<ImageView>(R.id.img_qrcode)
        val qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(qrcodeUrl,
                500, 500, "UTF-8", ErrorCorrectionLevel.H, "1", Color.BLACK, Color.WHITE)
        ivQRCode.setImageBitmap(qrCodeBitmap)
        val tvAmount = dialogView.findViewById<TextView>(R.id.tv_amount)
        tvAmount.text = NumberUtils.toString(mAmount, 2).toString()
        dialog.setView(dialogView)
        dialog.show()
        mHandler.postDelayed({ mRunnable() }, 3000)
    }

    private var mHandler = Handler()
    private var mRunnable = {
        getPayResult()
    }

    /**
     * One poll step: payStatus "1" ends with RESULT_OK and finish(), while any other status or a
     * failed request schedules the next check 3 seconds later, so the loop continues until payment
     * or destruction.
     */
    private fun getPayResult() {
        FeeService.getPayResult(mOrderNo, ids)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<PayCodeResult>() {
                    override fun onSucceed(t: PayCodeResult?) {
                        if (t?.payStatus == "1") {
                            setResult(Activity.RESULT_OK)
                            ToastUtils.show("缴费成功")
                            this@CashierActivity.finish()
                        } else {
                            mHandler.postDelayed({ mRunnable() }, 3000)
                        }
                    }

                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        mHandler.postDelayed({ mRunnable() }, 3000)
                    }
                })
    }

    /**
     * Appends the user's accounts to list; onCreate calls it only once, so the appended entries
     * are not duplicated.
     */
    fun getList() {
        UserService.getMyAccounts()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    // The response comes typed as Any and is cast unchecked to a nullable account
                    // list before being handed to the overload below.
                    override fun onSucceed(`object`: Any?) {
                        onSucceed(`object` as List<PayAccountEntity>?)
                    }

                    protected fun onSucceed(t: List<PayAccountEntity>?) {
                        if (t != null) {
                            this@CashierActivity.list.addAll(t)
                        }
                    }
                })
    }

    /**
     * Bottom sheet with a two-column grid of the loaded accounts, followed by a final entry that
     * opens the split-amount dialog.
     */
    fun showSingleDialog() {
        val dialog = AlertDialog.Builder(this)
                .create()
        val dialogView = layoutInflater.inflate(R.layout.dialog_single_account, null)
        dialog.setView(dialogView)
        val window = dialog.window
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recyclerView)
        // Copies list so the extra entry never enters list itself; the entries are the same
        // objects, not copies.
        val tmpList = ArrayList<PayAccountEntity>(list)
        //多账户收款项
        val accountEntity = PayAccountEntity()
        // Type 11 marks this extra entry; the click handler tests for it.
        accountEntity.type = 11
        accountEntity.accountName = "多账户收款"
        tmpList.add(accountEntity)

        val adapter = AccountGridAdapter(tmpList)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
        // Picking a real account assigns the whole amount due to it, writing money onto the shared
        // entity, and makes it the only payer; picking the extra entry opens showMulDialog
        // instead. Either way this dialog closes.
        adapter.setOnItemClickListener { adapter, view, position ->
            val accountEntity = tmpList[position]
            if (accountEntity.type == 11) {
                showMulDialog()
            } else {
                val list = ArrayList<PayAccountEntity>()
                accountEntity.money = NumberUtils.toDouble(mAmount)
                list.add(accountEntity)
                setAccounts(list)
            }
            dialog.dismiss()
        }
        dialog.show()
        window?.setGravity(Gravity.BOTTOM) //可以自定义弹出框的位置
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Transparent window background so only the inflated layout's own background shows.
        window?.setBackgroundDrawable(ColorDrawable(0))
        // Clearing FLAG_ALT_FOCUSABLE_IM lets views inside the dialog work with the input method.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * Split-amount dialog: one row per account with an amount field typed through the custom
     * keyboard in keyboard_view, plus the total due.
     */
    fun showMulDialog() {
        val tmpList = ArrayList<PayAccountEntity>(list)
        // Row whose field the keyboard is attached to; -1 until a row is clicked, so the first
        // Next goes to row 0.
        var selIndex = -1
        val adapter = AccountMuAdapter(tmpList)
        val dialog = AlertDialog.Builder(this)
                .create()
        val dialogView = layoutInflater.inflate(R.layout.dialog_mul_account, null)
        val editText = dialogView.findViewById<EditText>(R.id.edit)
        val window = dialog.window
        val keyboardView = dialogView.findViewById<KeyboardView>(R.id.keyboard_view)
        val tvTotal = dialogView.findViewById<TextView>(R.id.tv_total)

        tvTotal.text = "本单应收金额：¥${NumberUtils.toString(mAmount, 2)}"

        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recycler_view)
        dialogView.findViewById<View>(R.id.ll_back)
                .setOnClickListener {
                    dialog.dismiss()
                }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val keyboardUtil = AccountKeyboardUtil(this, editText, keyboardView)
        keyboardUtil.setOnClickListener(object : AccountKeyboardUtil.OnClickListener {
            override fun previous() {}
            override fun onNext() {
                // Cycles through the rows: with three accounts selIndex goes 0→1→2, and at 2 the
                // test 2 <= 1 fails, so it wraps to 0.
                if (selIndex <= list.size - 2) {
                    selIndex += 1
                } else {
                    selIndex = 0
                }
                val edit = adapter.getViewByPosition(selIndex, R.id.edit)
                // The row may have no view at this moment; the keyboard then stays on its current
                // field.
                if (edit != null) {
                    keyboardUtil.attachTo(edit as TextView)
                }
            }

            override fun onFinish() {
                val accounts = ArrayList<PayAccountEntity>()
                val amounts = ArrayList<Double>()
                val amount = NumberUtils.toDouble(mAmount)
                for (`object` in tmpList) {
                    // When the amount due is 0, accounts with zero money are kept too, so a zero
                    // bill can pass the sum check below; otherwise only positive amounts count.
                    if (amount == 0.0) {
                        if (`object`.money >= 0) {
                            LogUtils.i("---money:" + `object`.money)
                            accounts.add(`object`)
                            amounts.add(`object`.money)
                        }
                    } else {
                        if (`object`.money > 0) {
                            LogUtils.i("---money:" + `object`.money)
                            accounts.add(`object`)
                            amounts.add(`object`.money)
                        }
                    }
                }
                if (amounts.size == 0) {
                    ToastUtils.showShort("请输入金额")
                    return
                } else {
                    // Sums the kept amounts and requires an exact match: due 100.00 with 60 + 50
                    // gives 110, which exceeds it; 60 + 30 gives 90, a difference of -10, which is
                    // rejected as unequal; only 100 passes.
                    val total = NumberUtils.add(*amounts.toTypedArray())
                    if (NumberUtils.sub(total, mAmount) > 0) {
                        ToastUtils.showShort("不能超过收款金额")
                        return
                    }
                    if (NumberUtils.sub(total, mAmount) != 0.0) {
                        ToastUtils.showShort("输入金额不等于应收金额")
                        return
                    }
                }
                // Reached only after the sum check passes; the accounts become the payers and the
                // dialog closes.
                setAccounts(accounts)
                dialog.dismiss()
            }
        })
        // Suppresses the system keyboard so the custom keyboard view handles input.
        keyboardUtil.hideSoftInputMethod()
        keyboardUtil.showKeyboard()
        dialog.setView(dialogView)
        adapter.setOnItemClickListener { adapter, view, position ->
            selIndex = position
            val tv = view.findViewById<TextView>(R.id.edit)
            keyboardUtil.attachTo(tv)
        }
        adapter.addChildClickViewIds(R.id.edit)
        // Tapping the amount field itself attaches the keyboard but, unlike a row click, leaves
        // selIndex as it was.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.edit ->
                    keyboardUtil.attachTo(view as TextView)
            }
        }
        dialog.show()
        window?.setGravity(Gravity.BOTTOM) //可以自定义弹出框的位置
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * Shows the payers in tv_account as name¥money, joined with a trailing comma when there are
     * several; an empty list leaves the label as it was but still empties list2Pay.
     */
    fun setAccounts(accounts: List<PayAccountEntity>) {
        if (accounts.size == 1) {
            val tvAccount = findViewById<TextView>(R.id.tv_account)
            tvAccount.text = "${accounts[0].accountName}¥${accounts[0].money}"
        } else if (accounts.size > 1) {
            var text = ""
            for (`object` in accounts) {
                text += "${`object`.accountName}¥${`object`.money},"
            }
            val tvAccount = findViewById<TextView>(R.id.tv_account)
            tvAccount.text = text
        }
        // Clear before adding so a new choice replaces the previous one rather than adding to it.
        list2Pay.clear()
        list2Pay.addAll(accounts)
    }

    /**
     * Gives the chosen pay-type button the active stroke, text color and check mark, and resets
     * the other to the inactive style.
     */
    private fun refreshPayType() {
        if (mPayType == 1) {
            //支付
            findViewById<RoundRelativeLayout>(R.id.ll_pay_type_1)
                    .setRvStrokeColor(Color.parseColor("#0062FF"))
            findViewById<TextView>(R.id.tv_pay_type_1)
                    .setTextColor(Color.parseColor("#0062FF"))
            findViewById<ImageView>(R.id.img_pay_type_1).visibility = View.VISIBLE
            //二维码
            findViewById<RoundRelativeLayout>(R.id.ll_pay_type_2)
                    .setRvStrokeColor(Color.parseColor("#666666"))
            findViewById<TextView>(R.id.tv_pay_type_2)
                    .setTextColor(Color.parseColor("#666666"))
            findViewById<ImageView>(R.id.img_pay_type_2).visibility = View.GONE
        } else {
            //二维码
            findViewById<RoundRelativeLayout>(R.id.ll_pay_type_2)
                    .setRvStrokeColor(Color.parseColor("#0062FF"))
            findViewById<TextView>(R.id.tv_pay_type_2)
                    .setTextColor(Color.parseColor("#0062FF"))
            findViewById<ImageView>(R.id.img_pay_type_2).visibility = View.VISIBLE
            //支付
            findViewById<RoundRelativeLayout>(R.id.ll_pay_type_1)
                    .setRvStrokeColor(Color.parseColor("#666666"))
            findViewById<TextView>(R.id.tv_pay_type_1)
                    .setTextColor(Color.parseColor("#666666"))
            findViewById<ImageView>(R.id.img_pay_type_1).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Each post wraps the runnable anew, so drop every pending callback
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        /**
         * Opens the cashier for a result with request code 115; callers read the result in
         * onActivityResult.
         */
        fun start(activity: Activity, orderNo: String?, amount: String, ids: ArrayList<String>, carNumber: String?, datas: ArrayList<Batch>) {
            val intent = Intent(activity, CashierActivity::class.java)
            intent.putExtra("amount", amount)
            intent.putExtra("ids", ids)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("carNumber", carNumber)
            intent.putExtra("datas", datas)
            activity.startActivityForResult(intent, 115)
        }
    }
}
