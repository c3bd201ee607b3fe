/*
 * Lets an operator collect subsidy vouchers by scanning or searching order numbers, groups them by
 * purchaser in a list, and passes the flattened selection on to settlement. Codes come back
 * through onActivityResult under several request codes, are reduced to an order number, and go to
 * queryOrder, where the prefix picks one of two AllowanceService lookups. A successful lookup
 * either joins an existing purchaser group in shopDatas or opens EditPurchaseInfoActivity. Every
 * change to shopDatas must be followed by notifyDataSetChanged and refreshUi, which rebuild mDatas
 * and totalAmount for createReceive.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.blankj.utilcode.util.AppUtils
import com.google.gson.JsonObject
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceEntity
import com.solsarex.smart_platform.entity.ShopAllowanceEntity
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ShopAllowanceAdapter
import com.solsarex.smart_platform.utils.HttpObserver

/**
 * 补贴领取
 *
 */
class AllowanceReceiveActivity : ToolbarActivity() {
    /**
     * Flat list of every voucher across all groups, rebuilt from shopDatas by refreshUi and sent
     * to settlement; it is never edited directly except when cleared.
     */
    private val mDatas = ArrayList<AllowanceEntity>()
    /**
     * Vouchers grouped per purchaser. This is the list the adapter displays, and groups are found
     * with indexOf against a probe entity that carries only the phone, plus the business site in
     * the 149 case.
     */
    private var shopDatas: ArrayList<ShopAllowanceEntity> = ArrayList()
    /**
     * Built over the same list instance as shopDatas, so in-place edits show up after
     * notifyDataSetChanged.
     */
    private var mAdapter = ShopAllowanceAdapter(shopDatas)
    /**
     * Sum of allowanceAmount over mDatas, recomputed from zero on each refreshUi.
     */
    var totalAmount = 0.0
    /**
     * Filled from the "prefix" field of the getPrintUrlPrefix response; it stays null until that
     * request succeeds.
     */
    var urlPrefix: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allowance_receive)
        initToolbar()
        // Starts the asynchronous prefix request before the list is wired, so urlPrefix is set
        // whenever the response arrives.
        getPrintUrlPrefix()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        // A header row sits above the groups, so adapter positions are one greater than shopDatas
        // indexes for group rows.
        val headview = layoutInflater.inflate(R.layout.header_allowance_voucher, null)
        mAdapter.setHeaderView(headview)
        mAdapter.addChildClickViewIds(R.id.img_icon)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.img_icon) {
                val entity = shopDatas[position]
                EditPurchaseInfoActivity.startEdit(this, entity, position)
            }
        }
        // Deleting a voucher inside a group: position counts the header, hence position - 1. A
        // group left with no vouchers is removed, so no empty group stays on screen.
        mAdapter.subChildChickListener = object : ShopAllowanceAdapter.SubChildChickListener {
            override fun childClick(position: Int, childPosition: Int) {
                val entity = shopDatas[position - 1]
                entity.allowanceList.removeAt(childPosition)
                if (entity.allowanceList.size == 0) {
                    shopDatas.removeAt(position - 1)
                }
                mAdapter.notifyDataSetChanged()
                // Rebuilds mDatas and the total, otherwise settlement would still include the
                // deleted voucher.
                refreshUi()
            }

        }
        // When the external scanner app is installed, it is launched by its action with request
        // code 160 and its result is handled as a list of maps. Otherwise Scan2Activity is used.
        findViewById<ImageView>(R.id.img_scan).setOnClickListener {
            if (AppUtils.isAppInstalled("com.sunmi.sunmiqrcodescanner")) {
                val intent = Intent("com.summi.scan")
                intent.setPackage("com.sunmi.sunmiqrcodescanner")
                startActivityForResult(intent, 160)
            } else {
                Scan2Activity.start(this)
            }
        }
        // Both input views open the same search screen.
        findViewById<RoundTextView>(R.id.tv_input).setOnClickListener {
            SearchActivity.start(this)
        }
        findViewById<RoundTextView>(R.id.tv_input2).setOnClickListener {
            SearchActivity.start(this)
        }
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            createReceive()
        }
    }

    private fun initToolbar() {
        val toolbarView = layoutInflater.inflate(R.layout.toolbar_allowance_receive, null) as View
        setToolbarContainer(toolbarView)
        toolbarView.findViewById<View>(R.id.img_back).setOnClickListener {
            finish()
        }
        // The record icon opens the list of past receive operations.
        toolbarView.findViewById<View>(R.id.img_record).setOnClickListener {
            startActivity(Intent(this, AllowanceReceiveListActivity::class.java))
        }
    }

    /**
     * Each request code carries its payload under a different extra key and shape, and every
     * branch ends in queryOrder or a direct change to shopDatas. Results other than RESULT_OK are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        var codeResult: Any? = null
        when (requestCode) {
            113 -> {
                // Scanned text may be a URL. If it is, the id query parameter becomes the order
                // number. For example, a URL whose query is id=CG1 yields "CG1" and takes the
                // querySubsidy branch.
                codeResult = data?.getStringExtra("result")
                if (!TextUtils.isEmpty(codeResult as CharSequence?)) {
                    // Text without an id parameter becomes null, which queryOrder reports as
                    // unrecognized. If getQueryParameter throws, as it does on non-hierarchical
                    // URIs, the raw text is kept.
                    try {
                        codeResult = Uri.parse(codeResult as String?)
                            .getQueryParameter("id")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    queryOrder(codeResult as String?)
                }
            }
            160 -> {
                // The scanner returns a serializable list of maps. A missing extra ends the
                // handling here.
                codeResult = data?.getSerializableExtra("data") ?: return
                val list = codeResult as ArrayList<HashMap<String, String>>
                // Each scanned entry is queried separately, so one result can start several
                // lookups.
                for (item in list) {
                    codeResult = item["VALUE"]
                    if (!TextUtils.isEmpty(codeResult as String?)) {
                        try {
                            codeResult = Uri.parse(codeResult as String?)
                                .getQueryParameter("id")
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        queryOrder(codeResult as String?)
                    }
                }
            }
            126 -> {
                // This result already holds a bare order number, so no URL parsing is done.
                codeResult = data?.getStringExtra("data")
                if (codeResult != null) {
                    queryOrder(codeResult as String?)
                }
            }
            149 -> {
                // Purchaser details come back as a complete AllowanceEntity. It is grouped by
                // phone and business site, so a voucher with the same phone but a different site
                // forms a new group.
                val info = data?.getSerializableExtra("info") as AllowanceEntity
                val shop = ShopAllowanceEntity()
                shop.phone = info.phone
                shop.businessSite = info.businessSite
                if (shopDatas.indexOf(shop) >= 0){
                    shopDatas[shopDatas.indexOf(shop)].allowanceList.add(info)
                }else{
                    // A new group takes its display fields from the returned voucher. refreshUi
                    // later copies them back onto every voucher in the group.
                    shop.origin = info.origin
                    shop.market = info.market
                    shop.name = info.name
                    shop.allowanceList.add(info)
                    shopDatas.add(shop)
                }
                mAdapter.notifyDataSetChanged()
                refreshUi()
            }
            150 -> {
                // Only the order number is used here; the entity is fetched again through
                // queryOrder.
                codeResult = data?.getSerializableExtra("data") as AllowanceEntity
                queryOrder(codeResult.orderNo)
            }
            151 -> {
                // index defaults to -1 when absent, and the edited group replaces the old one only
                // for a non-negative index.
                val index = data?.getIntExtra("index", -1)
                data?.getSerializableExtra("data")?.let {
                    val entity = it as ShopAllowanceEntity
                    if (index!! > -1) {
                        shopDatas[index] = entity
                        mAdapter.notifyDataSetChanged()
                        refreshUi()
                    }
                }
            }
            114 -> {
                // Once a receive has been created, the selection is cleared and refreshed before
                // the detail screen opens, so the list is empty on return.
                shopDatas.clear()
                mDatas.clear()
                mAdapter.notifyDataSetChanged()
                refreshUi()
                codeResult = data?.getStringExtra("receiveNo")
                AllowanceReceiveDetailActivity.start(this, codeResult as String?)
            }
        }
    }

    fun getPrintUrlPrefix() {
        AllowanceService.getPrintUrlPrefix()
            .compose(ResponseTransformer.transform())
            .compose(this.bindUntilDestroy())
            .subscribe(object : HttpObserver<JsonObject>() {
                // Reads "prefix" from the response object into urlPrefix.
                override fun onSucceed(t: JsonObject?) {
                    t?.let { urlPrefix = it["prefix"].asString }
                }

                override fun showProgressDialog(): Context {
                    return this@AllowanceReceiveActivity
                }
            })
    }


    /**
     * The prefix picks the lookup. Any number starting with "B" queries purchase info and any
     * starting with "C" queries the subsidy. Anything else, including null, only shows an
     * "unrecognized number" toast.
     */
    private fun queryOrder(orderNo: String?) {
        if (orderNo?.startsWith("BTQ") == true || orderNo?.startsWith("B") == true) {
            AllowanceService.queryPurchaseInfo(orderNo)
                .compose(ResponseTransformer.transform())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<AllowanceEntity>() {
                    // The voucher joins the group with the same phone unless that group already
                    // contains an equal entity, in which case an "already added" toast is shown.
                    // With no matching group, the edit screen opens to collect purchaser details.
                    override fun onSucceed(t: AllowanceEntity?) {
                        t?.let {
                            val shop = ShopAllowanceEntity()
                            shop.phone = it.phone
                            if (shopDatas.indexOf(shop) >= 0){
                                if (shopDatas[shopDatas.indexOf(shop)].allowanceList.contains(it)){
                                    ToastUtils.showShort("已经添加过")
                                    return
                                }
                                shopDatas[shopDatas.indexOf(shop)].allowanceList.add(it)
                                mAdapter.notifyDataSetChanged()
                                refreshUi()
                            }else {
                                EditPurchaseInfoActivity.start(this@AllowanceReceiveActivity, it)
                            }
                        }
                    }

                    override fun onApiException(
                        context: Context?,
                        errCode: Int?,
                        errMsg: String?,
                        t: AllowanceEntity?
                    ) {
                        // API error 423 is reported as a voucher with no purchaser information
                        // bound. Other error codes get no extra handling here.
                        if (errCode != null && errCode == 423) {
                            CommonConfirmDialog(
                                this@AllowanceReceiveActivity,
                                "温馨提示",
                                "该补贴券未填写采购商信息，\n请提醒采购商扫码绑定！",
                                "知道了",
                                false
                            ).show()
                        }
                    }
                })
        } else if (orderNo?.startsWith("CG") == true || orderNo?.startsWith("C") == true) {
            AllowanceService.querySubsidy(orderNo)
                .compose(ResponseTransformer.transform())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<AllowanceEntity>() {
                    override fun onSucceed(t: AllowanceEntity?) {
                        t?.let {
                            // A blank phone or a "-" placeholder means no purchaser is bound, and
                            // the voucher is not added.
                            if (it.phone.isNullOrBlank() || it.phone == "-"
                            ) {
                                CommonConfirmDialog(
                                    this@AllowanceReceiveActivity,
                                    "温馨提示",
                                    "该补贴券未填写采购商信息，\n请提醒采购商扫码绑定！",
                                    "知道了",
                                    false
                                ).show()

                            }else {
                                // State 1 is shown as expired and is added only if the user
                                // confirms. State 2 is shown as not yet claimable, and its
                                // listener does nothing. Any other state is added at once.
                                if (it.state == 1) {
                                    val dialog = CommonConfirmDialog(
                                        this@AllowanceReceiveActivity,
                                        "温馨提示",
                                        "补贴凭证已过期，是否继续领款",
                                        "继续领款",
                                        true,
                                    )
                                    dialog.setListener(object : CommonConfirmDialog.Listener {
                                        override fun onConfirm() {
                                            doSubsidy(it)
                                        }

                                    })
                                    dialog.show()
                                } else if (it.state == 2) {
                                    val dialog = CommonConfirmDialog(
                                        this@AllowanceReceiveActivity,
                                        "温馨提示",
                                        "补贴凭证未到领款时间，不可领取",
                                        "确定",
                                        false,
                                    )
                                    dialog.setListener(object : CommonConfirmDialog.Listener {
                                        override fun onConfirm() {

                                        }

                                    })
                                    dialog.show()
                                } else {
                                    doSubsidy(it)
                                }
                            }
                        }
                    }

                    override fun onApiException(
                        context: Context?,
                        errCode: Int?,
                        errMsg: String?,
                        t: AllowanceEntity?
                    ) {
                        if (errCode != null && errCode == 423) {
                            CommonConfirmDialog(
                                this@AllowanceReceiveActivity,
                                "温馨提示",
                                "该补贴券未填写采购商信息，\n请提醒采购商扫码绑定！",
                                "知道了",
                                false
                            ).show()
                        }
                    }
                })
        } else {
            ToastUtils.show("无法识别的补贴单号")
        }
    }

    /**
     * Follows the same grouping rule as the purchase-info success path: it appends to the group
     * with the same phone, rejects duplicates with a toast, or opens the edit screen when there is
     * no group. A null argument does nothing.
     */
    fun doSubsidy(t: AllowanceEntity?){
        t?.let {
            val shop = ShopAllowanceEntity()
            shop.phone = it.phone
            if (shopDatas.indexOf(shop) >= 0){
                if (shopDatas[shopDatas.indexOf(shop)].allowanceList.contains(it)){
                    ToastUtils.showShort("已经添加过")
                    return
                }
                shopDatas[shopDatas.indexOf(shop)].allowanceList.add(it)
                mAdapter.notifyDataSetChanged()
                refreshUi()
            }else {
                EditPurchaseInfoActivity.start(this@AllowanceReceiveActivity, it)
            }
        }
    }

    /**
     * Settlement gets the mDatas and totalAmount from the last refreshUi. An empty selection stops
     * here with a toast.
     */
    private fun createReceive() {
        if (mDatas.isEmpty()) {
            ToastUtils.show("请先选择补贴凭证")
            return
        }
        SettlementAccountActivity.start(this, mDatas, totalAmount);
    }

    /**
     * Brings the screen back in line with shopDatas: it toggles the empty view, flattens the
     * groups, recomputes the total and restyles the confirm button.
     */
    private fun refreshUi() {
        val emptyView = findViewById<View>(R.id.view_empty)
        emptyView.visibility = if (shopDatas.isEmpty()) View.VISIBLE else View.GONE
        mDatas.clear()
        // Each group's name, origin, market and phone overwrite the same fields on its vouchers,
        // so settlement sees the group's purchaser data.
        for (shop in shopDatas){
            if (shop.allowanceList != null){
                for (allowance in shop.allowanceList){
                    allowance.name = shop.name
                    allowance.origin = shop.origin
                    allowance.market = shop.market
                    allowance.phone = shop.phone
                }
            }
            mDatas.addAll(shop.allowanceList)
        }
        totalAmount = 0.0
        for (item in mDatas) {
            totalAmount += NumberUtils.toDouble(item.allowanceAmount)
        }
        val spannableString = SpannableString("合计: ¥" + NumberUtils.toString(totalAmount, 2))
        val colorSpan = ForegroundColorSpan(Color.parseColor("#ff0000"))
        // Index 4 is the "¥" after the four-character "合计: " label, so the currency sign and the
        // amount are red and scaled by 1.2.
        spannableString.setSpan(colorSpan, 4, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val relativeSizeSpan = RelativeSizeSpan(1.2f)
        spannableString.setSpan(relativeSizeSpan, 4, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val tv = findViewById<TextView>(R.id.tv_total_amount)
        tv.text = spannableString
        // With no vouchers the confirm button turns grey with a plain label. Otherwise it turns
        // blue and its label shows the voucher count, for example "结算(3)".
        if (mDatas.size == 0) {
            findViewById<RoundTextView>(R.id.tv_confirm).text = "结算"
            findViewById<RoundTextView>(R.id.tv_confirm).setRvBackgroundColor(Color.parseColor("#B5B5B5"))
        } else {
            findViewById<RoundTextView>(R.id.tv_confirm).text = "结算(" + mDatas.size + ")"
            findViewById<RoundTextView>(R.id.tv_confirm).setRvBackgroundColor(Color.parseColor("#0062FF"))
        }
    }
}
