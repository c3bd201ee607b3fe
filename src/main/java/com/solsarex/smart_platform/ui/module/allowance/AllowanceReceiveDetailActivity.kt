/*
 * Shows one allowance receipt fetched by its receive number and lets the user revoke or print it.
 * onCreate reads the "receive_no" extra, sets up two lists (voucher entries and processing steps)
 * and calls getDetail. getDetail fills the status, amounts and both lists from the server
 * response, and keeps the response in mDetail for printing. Revoking calls the service, marks the
 * result OK for the launching screen, and reloads the detail so the view shows the new state.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceEntity
import com.solsarex.smart_platform.entity.AllowanceReceiveDetail
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.print.EsumPrintUtils
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.widget.AllowanceVoucherAdapter
import com.solsarex.smart_platform.ui.widget.DynamicAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil
import kotlinx.android.synthetic.main.activity_allowance_receive_detail.*

/**
 * 补贴领款
 */
class AllowanceReceiveDetailActivity : ToolbarActivity() {
    var mReceiveNo: String? = null
    // Backing list for the step adapter. getDetail clears and refills this same instance instead
    // of replacing it, because mDynamicAdapter was built over it.
    private var mDynamicList: ArrayList<VehicleDetail.DynamicVos> = arrayListOf()

    var mDatas: ArrayList<AllowanceEntity> = arrayListOf()
    // Built over mDatas, so a refresh must change mDatas in place and then call
    // notifyDataSetChanged.
    var mAdapter = AllowanceVoucherAdapter(mDatas)
    // Last fetched detail. It stays null until the first request succeeds, so print does nothing
    // before then.
    var mDetail: AllowanceReceiveDetail? = null

    private var mDynamicAdapter = DynamicAdapter(mDynamicList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allowance_receive_detail)
        setToolbarTitle("补贴领款详情")
        // May be null when the extra is absent; it is passed as is to both service calls.
        mReceiveNo = intent.getStringExtra("receive_no")
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter

        rv_step.layoutManager = LinearLayoutManager(this)
        rv_step.adapter = mDynamicAdapter
        getDetail()
        // The revoke button is shown only when the authority check for "82" passes.
        tv_cancel.visibility = if (VehicleUtil.checkAuthority("82")) View.VISIBLE else View.GONE
        tv_cancel.setOnClickListener {
            // Revocation runs only after the user confirms in the dialog.
            val dialog = CommonConfirmDialog(this@AllowanceReceiveDetailActivity, "提示", "确定撤销领款单?")
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    revokeReceive()
                }
            })
            dialog.show()
        }

        tv_print.setOnClickListener {
            mDetail?.let {
                EsumPrintUtils.printAllowanceReceive(it)
            }
        }
    }

    fun revokeReceive() {
        AllowanceService.revokeReceive(mReceiveNo)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        // When the screen was opened through start, this OK result reaches the
                        // list screen under request code 120 so it refreshes its tabs. This screen
                        // stays open and reloads itself.
                        setResult(Activity.RESULT_OK)
                        getDetail()

                    }
                })
    }

    private fun getDetail() {
        AllowanceService.getReceiveDetail(mReceiveNo)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<AllowanceReceiveDetail>() {
                    override fun onSucceed(t: AllowanceReceiveDetail?) {
                        mDetail = t
                        mDetail?.let {
                            // State "1" shows the received image, label and operation area. Any
                            // other value, null included, is shown as revoked and hides that area.
                            if (it.state == "1") {
                                img_state.setImageResource(R.mipmap.details_state03)
                                tv_state.text = "已领取"
                                view_operate.visibility = View.VISIBLE
                            } else {
                                img_state.setImageResource(R.mipmap.details_state02)
                                tv_state.text = "已撤销"
                                view_operate.visibility = View.GONE
                            }
                            tv_receive_no.text = "领款单号： ${it.receiveNo}"
                            // Both spans start at the label's length and run to the end, so only
                            // "¥" plus the amount text is coloured red and enlarged 1.2 times,
                            // while the label keeps its normal style.
                            val mBuilder = SpannableString("本单领款金额: ¥${NumberUtils.toString(it.afterAmount, 2)}")
                            mBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#ff0000")), "本单领款金额: ".length,
                                    mBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            mBuilder.setSpan(RelativeSizeSpan(1.2f), "本单领款金额: ".length,
                                    mBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                            // The total line shows amount, while the highlighted line above shows
                            // afterAmount.
                            tv_total_amount.text = "合计: ¥${NumberUtils.toString(it.amount, 2)}"
                            tv_after_total_amount.text = mBuilder

                            mDatas.clear()
                            // A null details list leaves the voucher list empty rather than
                            // keeping the old rows.
                            it.details?.run { mDatas.addAll(this) }
                            mAdapter.notifyDataSetChanged()

                            mDynamicList.clear()
                            it.prepareDynamicVos?.run { mDynamicList.addAll(this) }
                            // The steps section is hidden when no steps came back, and the adapter
                            // is notified only when the section is visible.
                            if (mDynamicList.isEmpty()) {
                                view_step.visibility = View.GONE
                            } else {
                                view_step.visibility = View.VISIBLE
                                mDynamicAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                })
    }

    companion object {
        /**
         * orderNo is stored under "receive_no", the key onCreate reads. Request code 120 is the
         * code the list screen's onActivityResult matches to refresh.
         */
        fun start(activity: Activity, orderNo: String?) {
            val intent = Intent(activity, AllowanceReceiveDetailActivity::class.java)
            intent.putExtra("receive_no", orderNo)
            activity.startActivityForResult(intent, 120)
        }
    }
}
