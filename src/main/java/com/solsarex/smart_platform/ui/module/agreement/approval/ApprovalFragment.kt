/*
 * A paged, pull-to-refresh list of approval records, where the user can filter by examine status,
 * agree to or refuse an item with a written reason, or revoke it. onInit reads the list kind and
 * search parameters from the arguments that newInstance stores, sets which filter buttons are
 * visible and registers the row buttons. onLoad then fetches pages from AgreementService using
 * those values plus the current examineState. The filter buttons, the agree/refuse dialog and the
 * revoke confirmation all finish by calling refresh, so the list reloads with the new filter or
 * result. After each successful load, a hosting ManageListActivity receives the response's other
 * data through initNum.
 */
package com.solsarex.smart_platform.ui.module.agreement.approval

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ApprovalEntity
import com.solsarex.smart_platform.entity.ApprovalListEntity
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.widget.ApprovalAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import kotlinx.android.synthetic.main.frag_approval.*

class ApprovalFragment : PullToRefreshFragment<ApprovalAdapter, ApprovalEntity>() {
    // List kind read from the arguments and sent to both the adapter and approvalList; 2 and 3
    // show the filter row, any other value hides it.
    var state = 0
    // Set only from the "data" argument, yet onLoad uses params!!, so a fragment built without
    // newInstance fails on its first load.
    var params: ManageListActivity.Search? = null
    // Null requests every status; the filter buttons set it to "0", "1", "2" or "3".
    var examineState: String? = null


    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        // Falls back to 3 whether the arguments bundle is missing or just lacks the key.
        state = arguments?.getInt("state", 3) ?: 3
        (arguments?.getSerializable("data") as ManageListActivity.Search?)?.let { params = it }
        // Copied into the adapter before any load, so rows are bound with the same kind the
        // request uses.
        adapter.state = state
        initEvent()
        // For kind 2 the row shows but the "0" filter is hidden; kind 3 also shows tv_state3;
        // otherwise the row is hidden and examineState stays null.
        when (state) {
            2 -> {
                view_pay_state.visibility = View.VISIBLE
                tv_state0.visibility = View.GONE
            }
            3 -> {
                view_pay_state.visibility = View.VISIBLE
                tv_state3.visibility = View.VISIBLE
            }
            else -> {
                view_pay_state.visibility = View.GONE
            }
        }
        // Only these three row views reach onItemChildClick below.
        adapter.addChildClickViewIds(R.id.tv_agree, R.id.tv_refuse, R.id.tv_cancel)
    }


    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        super.onItemChildClick(adapter, view, position)
        // position indexes the same list the adapter was built from in onCreateAdapter.
        val data = list[position]
        when (view.id) {
            R.id.tv_agree -> {
                // "1" means agree and "2" means refuse; the string goes unchanged to
                // handleWisApprove and also picks the dialog's wording.
                showDialog(data, "1")
            }
            R.id.tv_refuse -> {
                showDialog(data, "2")
            }
            R.id.tv_cancel -> {
                val dialog = CommonConfirmDialog(context!!, "提示", "是否撤销")
                dialog.listener = object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        // Revocation is keyed by the record id, while agree/refuse use approveNo;
                        // on success the list reloads.
                        AgreementService.revokeApprover(data.id)
                            .compose(ResponseTransformer.transform())
                            .compose(bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any?>() {
                                override fun onSucceed(t: Any?) {
                                    ToastUtils.showShort("撤销成功")
                                    refresh()
                                }
                            })
                    }
                }
                dialog.show()
            }
        }
    }

    fun showDialog(item: ApprovalEntity, state: String) {
        val dialog = AlertDialog.Builder(context).create()
        val inflate = layoutInflater.inflate(R.layout.dialog_approval, null)
        dialog.setView(inflate)
        val window = dialog.window
        val title = inflate.findViewById<TextView>(R.id.tv_title)
        val edit = inflate.findViewById<EditText>(R.id.edit)
        inflate.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        inflate.findViewById<View>(R.id.tv_save).setOnClickListener {
            // If the field is missing or empty, the toast shows and nothing is sent, so no
            // decision goes out without a reason.
            if (edit?.text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入原因")
                return@setOnClickListener
            }
            AgreementService.handleWisApprove(
                item.approveNo,
                edit?.text.toString(),
                state
            )
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        // The dialog closes only on success, so after a failed request it stays
                        // open with the typed text for another try.
                        dialog.dismiss()
                        ToastUtils.showShort("操作成功")
                        refresh()
                    }

                    override fun showProgressDialog(): Context? {
                        return context!!
                    }
                })
        }
        dialog.show()
        if ("1" == state) {
            title?.text = "同意说明"
            edit?.hint = "请输入同意说明"
        } else {
            title?.text = "拒绝原因"
            edit?.hint = "请输入拒绝原因"
        }
        // Gravity, size and background are set after show(), because the AlertDialog applies its
        // own window layout when shown, which would undo an earlier setLayout.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Clearing this flag lets the soft keyboard open for the EditText inside the AlertDialog.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    // Each filter sets examineState, resets every button through initBtn, highlights itself and
    // then refreshes; the reset must come before the highlight or the chosen button would be
    // greyed too.
    fun initEvent() {
        tv_state_all.setOnClickListener {
            examineState = null
            initBtn()
            tv_state_all.setTextColor(Color.parseColor("#0062FF"))
            tv_state_all.setRvBackgroundColor(Color.parseColor("#f6f8ff"), Color.parseColor("#0062FF"))
            refresh()
        }
        tv_state0.setOnClickListener {
            examineState = "0"
            initBtn()
            tv_state0.setTextColor(Color.parseColor("#0062FF"))
            tv_state0.setRvBackgroundColor(Color.parseColor("#f6f8ff"), Color.parseColor("#0062FF"))
            refresh()
        }
        tv_state1.setOnClickListener {
            examineState = "1"
            initBtn()
            tv_state1.setTextColor(Color.parseColor("#0062FF"))
            tv_state1.setRvBackgroundColor(Color.parseColor("#f6f8ff"), Color.parseColor("#0062FF"))
            refresh()
        }
        tv_state3.setOnClickListener {
            examineState = "3"
            initBtn()
            tv_state3.setTextColor(Color.parseColor("#0062FF"))
            tv_state3.setRvBackgroundColor(Color.parseColor("#f6f8ff"), Color.parseColor("#0062FF"))
            refresh()
        }
        tv_state2.setOnClickListener {
            examineState = "2"
            initBtn()
            tv_state2.setTextColor(Color.parseColor("#0062FF"))
            tv_state2.setRvBackgroundColor(Color.parseColor("#f6f8ff"), Color.parseColor("#0062FF"))
            refresh()
        }
    }

    // Resets all five buttons, hidden ones included, to grey text on white.
    fun initBtn() {
        tv_state_all.setTextColor(Color.parseColor("#606060"))
        tv_state_all.setRvBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))
        tv_state0.setTextColor(Color.parseColor("#606060"))
        tv_state0.setRvBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))
        tv_state1.setTextColor(Color.parseColor("#606060"))
        tv_state1.setRvBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))
        tv_state2.setTextColor(Color.parseColor("#606060"))
        tv_state2.setRvBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))
        tv_state3.setTextColor(Color.parseColor("#606060"))
        tv_state3.setRvBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))
    }

    override fun onCreateAdapter(): ApprovalAdapter {
        return ApprovalAdapter(list)
    }


    override fun onLoad(isLoadMore: Boolean) {
        // start is an item offset, and the page number comes from it with the page size of 20,
        // e.g. start 40 gives page 40/20+1 = 3; the divisor and the size argument must stay equal.
        val start = listData.getPageStart(isLoadMore)

        AgreementService.approvalList(
            params!!,
            start / 20 + 1, 20,
            state,
            examineState
        )
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ApprovalListEntity?>() {
                override fun onSucceed(t: ApprovalListEntity?) {
                    // The requested offset is written back into the page info so that
                    // onLoadSuccess can tell a first page from an appended one.
                    t?.pageInfo?.start = start
                    onLoadSuccess(t?.pageInfo)
                    // onPageComplete is called on success, on API error and on failure alike, so
                    // the loading state ends however the request finishes.
                    onPageComplete()
                    // Counts are passed on only when a body arrived and the host activity is a
                    // ManageListActivity.
                    if (t != null) {
                        (activity as? ManageListActivity)?.initNum(t.other!!)
                    }
                }

                override fun onApiException(
                    context: Context?,
                    code: Int?,
                    errMsg: String?,
                    t: ApprovalListEntity?
                ) {
                    super.onApiException(context, code, errMsg, t)
                    onPageComplete()
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    super.onFailed(e, errMsg)
                    onPageComplete()
                }
            })
    }


    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        super.onItemClick(adapter, view, position)
        val item = list[position]
        context?.let {
            // Opens the detail screen by record id; nothing happens if the fragment has no
            // context.
            ApprovalDetailActivity.start(it, null, item.id)
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.frag_approval
    }

    companion object {
        /**
         * Arguments must be supplied here: the keys "state" and "data" are the ones onInit reads
         * back.
         */
        fun newInstance(state: Int, params: ManageListActivity.Search): ApprovalFragment {
            val fragment = ApprovalFragment()
            val args = Bundle()
            args.putInt("state", state)
            args.putSerializable("data", params)
            fragment.arguments = args
            return fragment
        }
    }
}
