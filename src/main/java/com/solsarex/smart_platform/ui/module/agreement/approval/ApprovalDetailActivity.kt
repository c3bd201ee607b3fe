/*
 * Shows one approval record and lets the user act on it. getData loads the record by its number
 * and id, stores it in detailEntity and calls initView, which fills the header, toggles the action
 * buttons and builds the flow list. Approve, reject, revoke and seller-binding all read
 * detailEntity. Approve, reject and seller-binding reload through getData, so the screen redraws
 * from fresh server data. Revoke instead returns RESULT_OK and closes the screen.
 */
package com.solsarex.smart_platform.ui.module.agreement.approval

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ApproveDetailEntity
import com.solsarex.smart_platform.entity.FlowDetailVo
import com.solsarex.smart_platform.entity.FlowUser
import com.solsarex.smart_platform.entity.SellerAndOperEntity
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.module.agreement.AgreementDetailActivity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.FlowDetailAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil

import org.greenrobot.eventbus.EventBus

class ApprovalDetailActivity: ToolbarActivity(){

    /**
     * Both are read from the launch extras "id" and "no" in onCreate and passed unchanged to the
     * detail request.
     */
    var id: String? = null
    var approveNo: String? = null
    /**
     * Null until the first detail request succeeds; the click handlers set in initEvent can run
     * before that.
     */
    var detailEntity: ApproveDetailEntity? = null

    companion object {
        /**
         * Both launchers put the same two extras, so onCreate reads them the same way whichever
         * one opened the screen.
         */
        fun start(context: Context, no: String?, id: String?) {
            context.startActivity(Intent(context, ApprovalDetailActivity::class.java).apply {
                putExtra("id", id)
                putExtra("no", no)
            })

        }
        /**
         * Request code 0xa4 lets the launching activity receive the RESULT_OK that a successful
         * revoke sets before finishing.
         */
        fun startActivityForResult(context: Activity, no: String?, id: String?) {
            context.startActivityForResult(Intent(context, ApprovalDetailActivity::class.java).apply {
                putExtra("id", id)
                putExtra("no", no)
            }, 0xa4)

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_detail)
        id = intent.getStringExtra("id")
        approveNo = intent.getStringExtra("no")
        // Listeners are attached before the data arrives, so every handler must cope with
        // detailEntity not yet being loaded.
        initEvent()
        getData()
        // Colors every "*" in the label view red.
        SpanUtil.setTextColorSpan(findViewById(R.id.label), Color.parseColor("#ff0000"), "*")
    }

    fun getData() {
        // bindUntilDestroy ties the request to this activity's lifecycle. Each later call replaces
        // detailEntity and redraws the whole screen.
        AgreementService.wisApproveDetail(approveNo, id)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ApproveDetailEntity>() {
                    override fun onSucceed(t: ApproveDetailEntity?) {
                        detailEntity = t
                        initView()
                    }

                })
    }


    fun initView() {
        val entity = detailEntity
        // Inside run the receiver is the entity, so unqualified names such as state, content and
        // approveNo are the entity's properties, not the activity's.
        entity?.run {
            // State codes map to labels: "0" pending, "1" agreed, "2" rejected, "3" in progress.
            // "0" and "3" share one icon. Any other code leaves the previous label and icon.
            if ("0" == state) {
                findViewById<TextView>(R.id.tv_state).text = "待审批"
                findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.details_state14)
            } else if ("1" == state) {
                findViewById<TextView>(R.id.tv_state).text = "已同意"
                findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.details_state15)
            } else if ("2" == state) {
                findViewById<TextView>(R.id.tv_state).text = "已拒绝"
                findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.details_state16)
            } else if ("3" == state) {
                findViewById<TextView>(R.id.tv_state).text = "审批中"
                findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.details_state14)
            }
            // this.approveNo is the entity's number from the response, not the one passed in the
            // intent.
            findViewById<TextView>(R.id.tv_no).text = "审批编号："+ this.approveNo
            findViewById<TextView>(R.id.tv_type).text = businessName
            // Falls back to content.principals when creator is null or empty.
            findViewById<TextView>(R.id.tv_applicant).text = if(creator.isNullOrEmpty()) content.principals else creator
            // A record without a contract number shows the ll_ block with contact and shop fields
            // and hides the contract row and its divider. Otherwise these views keep their layout
            // visibility.
            if (content.contractNo.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.ll_).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.view_contract_no).visibility = View.GONE
                findViewById<View>(R.id.v_line).visibility = View.GONE
                findViewById<TextView>(R.id.tv_phone).text = creatorTel
                findViewById<TextView>(R.id.tv_shop_name).text = content.company
                findViewById<TextView>(R.id.tv_region).text = content.stallCode
                findViewById<TextView>(R.id.tv_shope).text = creator
            }
            findViewById<TextView>(R.id.tv_contract_no).text = content.contractNo
            // Approve and reject are offered only while the record is open (state "0" or "3") and
            // stateOwn is "0". In every other case both buttons are hidden.
            if ("0" == state || "3" == state) {
                if ("0" == stateOwn) {
                    findViewById<RoundTextView>(R.id.tv_yes).visibility = View.VISIBLE
                    findViewById<RoundTextView>(R.id.tv_reject).visibility = View.VISIBLE
                }else{
                    findViewById<RoundTextView>(R.id.tv_yes).visibility = View.GONE
                    findViewById<RoundTextView>(R.id.tv_reject).visibility = View.GONE
                }
            }else{
                findViewById<RoundTextView>(R.id.tv_yes).visibility = View.GONE
                findViewById<RoundTextView>(R.id.tv_reject).visibility = View.GONE
            }
            // Revoke is visible only when the record's creatorId equals the logged-in user's id
            // and the state is still "0". For example, creator "u1" viewing an in-progress ("3")
            // record sees no revoke button.
            if(creatorId == MyApplication.instance().userInfo?.id){
                if ("0" == state) {
                    findViewById<RoundTextView>(R.id.tv_revoke).visibility = View.VISIBLE
                }else{
                    findViewById<RoundTextView>(R.id.tv_revoke).visibility = View.GONE
                }
            }else{
                findViewById<RoundTextView>(R.id.tv_revoke).visibility = View.GONE
            }
            findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this@ApprovalDetailActivity)
            // Copies flowDetailVos so the synthetic end node below is not added to the entity's
            // own list.
            val list: MutableList<FlowDetailVo> = mutableListOf()
            list.addAll(flowDetailVos)
            // A finished record (state "1" or "2") gets one extra closing node whose single user
            // carries "-1" as its last argument. Open records end at the last real step.
            if("1" == state || "2" == state){
                val foo: ArrayList<FlowUser> = arrayListOf()
                foo.add(FlowUser("", "", "流程结束", "", "-1"))
                list.add(FlowDetailVo(false, "", foo, "结束节点"))
            }
            val adapter = FlowDetailAdapter(list)
            // The adapter also receives the record state, not just the node list.
            adapter.state = state
            findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        }
    }

    fun initEvent() {
        findViewById<RelativeLayout>(R.id.rl_shope).setOnClickListener {
            // The chosen shop comes back through onActivityResult under request code 0x87.
            startActivityForResult(Intent(this, ShopeSeleActivity::class.java), 0x87)
        }
        // The strings passed match the state codes used above: "1" approves, "2" rejects.
        findViewById<RoundTextView>(R.id.tv_yes).setOnClickListener { showDialog("1") }
        findViewById<RoundTextView>(R.id.tv_reject).setOnClickListener { showDialog("2") }
        findViewById<RoundTextView>(R.id.tv_revoke).setOnClickListener {
            val dialog = CommonConfirmDialog(this, "提示", "是否撤销")
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    // Revoke sends the entity's id, not the approval number used by approve and
                    // reject.
                    AgreementService.revokeApprover(detailEntity!!.id!!)
                            .compose(ResponseTransformer.transform())
                            .compose(bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any>() {
                                override fun onSucceed(t: Any?) {
                                    ToastUtils.showShort("撤销成功")
                                    // The caller learns of the revoke only through this result
                                    // code. The screen does not reload.
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            })
                }
            })

            dialog.show()
        }
        findViewById<RelativeLayout>(R.id.view_contract_no).setOnClickListener {
            // Opens the contract only once the detail is loaded. The row is hidden for records
            // with no contract number.
            detailEntity?.let { AgreementDetailActivity.startByNo(this@ApprovalDetailActivity, it.content.contractNo) }
        }
    }

    /**
     * state is "1" for approve and anything else for reject. It picks the dialog title and hint
     * and is sent as-is with the reason.
     */
    fun showDialog(state: String) {
        val dialog = AlertDialog.Builder(this).create()
        val view = layoutInflater.inflate(R.layout.dialog_approval, null)
        dialog.setView(view)
        val window = dialog.window
        val tvTitle: TextView? = view.findViewById(R.id.tv_title)
        val edit = view.findViewById<EditText>(R.id.edit)
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.tv_save).setOnClickListener {
            // An empty reason stops the submit with a toast. Whitespace-only text still passes.
            if (edit?.text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入原因")
                return@setOnClickListener
            }
            AgreementService.handleWisApprove(detailEntity?.approveNo!!, edit?.text.toString(), state)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(t: Any?) {
                            dialog.dismiss()
                            ToastUtils.showShort("操作成功")
                            // Posts the entity as it was before this action; the refreshed copy
                            // arrives only after getData below succeeds.
                            EventBus.getDefault().post(detailEntity)
                            getData()

                        }

                        // Only the approve/reject and seller-binding requests override this hook
                        // to return the activity. The detail and revoke requests keep
                        // HttpObserver's default.
                        override fun showProgressDialog(): Context? {
                            return this@ApprovalDetailActivity
                        }
                    })


        }

        // The title, hint and window settings below are applied after show().
        dialog.show()
        if("1" == state){
            tvTitle?.text =  "同意说明"
            edit?.hint = "请输入同意说明"
        }else{
            tvTitle?.text =  "拒绝原因"
            edit?.hint = "请输入拒绝原因"
        }
        window?.run {
            // The dialog sits at the bottom at full width with a transparent window background.
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(0))
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom view receive the soft
            // keyboard.
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result is ignored, including a cancelled shop selection.
        if (resultCode != Activity.RESULT_OK){
            return
        }
        if(requestCode == 0x87){
            data?.let {
                // A missing or null "data" extra ends handling without showing the dialog.
                val entity = it.getSerializableExtra("data") as SellerAndOperEntity? ?: return
                // Nothing happens if the detail has not loaded. Inside run, approveNo again refers
                // to the loaded entity.
                detailEntity?.run {
                    val dialog = CommonConfirmDialog(this@ApprovalDetailActivity, "提示", "确定同意该商家绑定您的市场？")
                    dialog.setListener(object : CommonConfirmDialog.Listener {
                        override fun onConfirm() {
                            // After the user confirms, the selected seller's id and shop name are
                            // sent, and the detail is reloaded on success.
                            AgreementService.updateWisApproveSeller(approveNo, entity.seller_id!!, entity.shop_name!!)
                                    .compose(ResponseTransformer.transform())
                                    .compose(bindUntilDestroy())
                                    .subscribe(object : HttpObserver<Any>() {
                                        override fun onSucceed(t: Any?) {
                                            ToastUtils.showShort("操作成功")
                                            getData()

                                        }

                                        override fun showProgressDialog(): Context? {
                                            return this@ApprovalDetailActivity
                                        }
                                    })
                        }
                    })

                    dialog.show()
                }
            }

        }
    }

}
