/*
 * Lets the user choose a settlement account and submit a receipt for allowance entries the caller
 * selected. The caller passes the entries and their total. onCreate shows the total both as a
 * label and as the editable adjusted amount, loads the user's accounts and wires the account
 * picker and the confirm button. Accounts come from getAccountList and change through
 * showAccountDialog; both write mSelectAccount, which confirm requires. Confirm also needs an
 * adjusted amount above zero before createReceive posts the entries, the account, the original
 * amount, the adjusted amount and the remark. On success it returns the receipt number under
 * "receiveNo" with RESULT_OK, for request code 114.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceEntity
import com.solsarex.smart_platform.entity.AllowanceReceive
import com.solsarex.smart_platform.entity.PayAccountEntity
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.widget.AccountGridAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil

import kotlinx.android.synthetic.main.activity_settlement_account.*

class SettlementAccountActivity : ToolbarActivity() {
    companion object {
        fun start(activity: Activity, mDatas: ArrayList<AllowanceEntity>, amount: Double) {
            val intent = Intent(activity, SettlementAccountActivity::class.java)
            intent.putExtra("mDatas", mDatas)
            intent.putExtra("amount", amount)
            activity.startActivityForResult(intent, 114)
        }
    }

    // The original total from the caller, sent with the user-edited amount when the receipt is
    // created.
    var amount = 0.00
    // Stays null until the account load returns at least one account or the user picks one in the
    // dialog. Confirm refuses to proceed while it is null.
    private var mSelectAccount: PayAccountEntity? = null
    var mDatas: ArrayList<AllowanceEntity>? = null
    // The same list instance backs the dialog's adapter, and getAccountList refills it in place.
    private val mAccountList = ArrayList<PayAccountEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settlement_account)

        amount = intent.getDoubleExtra("amount", 0.00)
        // If the extra is absent, mDatas stays null, and createReceive then stops with a prompt.
        intent.getSerializableExtra("mDatas")?.let {
            mDatas = it as ArrayList<AllowanceEntity>
        }
        // Colours the "*" in the label red, marking the field as required.
        SpanUtil.setTextColorSpan(tv_label, Color.parseColor("#ff0000"), "*")
        tv_amount.text = NumberUtils.toString(amount, 2)
        tv_amount_1.setText(NumberUtils.toString(amount, 2))
        getAccountList()
        view_account.setOnClickListener { showAccountDialog() }
        tv_confirm.setOnClickListener {
            if (mSelectAccount == null) {
                ToastUtils.showShort("请选择结算账户")
                return@setOnClickListener
            }
            // The adjusted amount the user typed must convert to a value greater than zero.
            if (NumberUtils.toDouble(tv_amount_1.text) <= 0) {
                ToastUtils.showShort("请输入调整后领款金额")
                return@setOnClickListener
            }
            createReceive()
        }
    }

    private fun getAccountList() {
        UserService.getMyAccounts()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<PayAccountEntity>>() {
                    override fun onSucceed(accountList: List<PayAccountEntity>?) {
                        // A null response leaves the current list and selection untouched. A
                        // non-empty one preselects the first account, so the user can confirm
                        // without opening the picker.
                        accountList?.let {
                            mAccountList.clear()
                            mAccountList.addAll(it)
                            if (mAccountList.isNotEmpty()) {
                                mSelectAccount = mAccountList[0]
                                tv_account.text = mSelectAccount?.accountName
                            }
                        }
                    }
                })
    }


    private fun showAccountDialog() {
        val dialog = AlertDialog.Builder(this).create()
        val view = layoutInflater.inflate(R.layout.dialog_single_account, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "选择结算账户"
        dialog.setView(view)
        val window = dialog.window
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // If the accounts have not loaded yet, the grid opens empty.
        val adapter = AccountGridAdapter(mAccountList)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
        // The position indexes mAccountList directly because the adapter is backed by that same
        // list.
        adapter.setOnItemClickListener { _, _, position ->
            mSelectAccount = mAccountList[position]
            tv_account.text = mSelectAccount?.accountName
            dialog.dismiss()
        }
        dialog.show()
        // These window settings are applied after show(), placing the dialog full width at the
        // bottom over a transparent background. Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's
        // window work with the soft keyboard.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    private fun createReceive() {
        // The entries passed in are required in addition to the account check done by the confirm
        // button.
        if (mDatas.isNullOrEmpty()) {
            ToastUtils.show("请先选择补贴凭证")
            return
        }

        mSelectAccount?.let {
            // The original amount is sent as Double.toString, for example 100.0 becomes "100.0".
            // The adjusted amount is sent as the text exactly as typed.
            AllowanceService.addReceive(mDatas, it, amount.toString(), tv_amount_1.text.toString(), edit_remark.text.toString())
                .compose(ResponseTransformer.transform())
                .compose<AllowanceReceive>(bindUntilDestroy())
                .subscribe(object : HttpObserver<AllowanceReceive>() {
                    override fun onSucceed(allowanceReceive: AllowanceReceive?) {
                        ToastUtils.showShort("操作成功")
                        // A null response yields an empty receipt number for the caller.
                        val receiveNo: String = if (allowanceReceive != null) allowanceReceive.receiveNo!! else ""
                        val intent = Intent()
                        intent.putExtra("receiveNo", receiveNo)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                })
        }
    }
}
