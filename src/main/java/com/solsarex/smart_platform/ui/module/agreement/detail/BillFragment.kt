/*
 * Shows an agreement's bills in a list and offers a batch mode for submitting or revoking them.
 * mDataList holds every bill, and mList holds the bills on screen. The adapter shares the mList
 * instance, so the code refills mList in place and calls notifyDataSetChanged. Picking an action
 * in the bottom dialog sets mEditType and calls editType, which keeps only bills in matching
 * states and clears their selections. cancelEdit restores the full list. The host activity must be
 * an AgreementDetailActivity, because both mode switches cast to it.
 */
package com.solsarex.smart_platform.ui.module.agreement.detail

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.ui.fragment.BaseFragment
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementBill
import com.solsarex.smart_platform.ui.module.agreement.AgreementDetailActivity
import com.solsarex.smart_platform.ui.module.agreement.BillDetailActivity
import com.solsarex.smart_platform.ui.view.popup.TypeSelectPop
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.ui.widget.AgreementBillAdapter
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

import kotlinx.android.synthetic.main.frag_agreement_bill.*

class BillFragment : BaseFragment() {

    // Complete set of bills; it is copied into mList when loading and when batch mode ends.
    private var mDataList = ArrayList<AgreementBill>()
    // The adapter keeps this same object, so it is only cleared and refilled, never reassigned;
    // assigning a new list would leave the adapter showing the old one.
    private var mList = ArrayList<AgreementBill>()
    // Built around the still-empty mList; rows appear once loadData fills that list and notifies.
    private var mAdapter = AgreementBillAdapter(mList)
    // True while batch mode is active; it decides whether the edit button opens the action dialog
    // or cancels, and whether a row tap toggles selection.
    private var mEditFlag = false

    // 1 提交账单 2 撤销账单
    private var mEditType = 1

    // Index into mStateList; it is handed to the popup so the popup opens on the current choice.
    var mStateIndex = 0
    private var mStateList = arrayListOf("全部", "待提交", "待缴费", "部分缴费", "已缴费", "已失效", "已作废")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_agreement_bill, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = mAdapter
        // Runs after the adapter is attached, so the notifyDataSetChanged at the end of loadData
        // reaches it.
        loadData()

        view_date.setOnClickListener {
            DateSelectUtils2(
                activity!!,
                booleanArrayOf(true, true, true, false, false, false),
                "yyyy-MM-dd"
            )
                .showDateDialog("", object : DateSelectUtils2.Listener {
                    override fun onConfirm(date: String?) {

                    }
                })
        }

        view_state.setOnClickListener {
            val pop = TypeSelectPop(activity!!, mStateList, mStateIndex)
            pop.setListener(object : TypeSelectPop.OnSelectListener {
                override fun onSelect(index: Int) {
                    mStateIndex = index
                }
            })
            // The colours set right after show mark the filter as open, and the dismiss listener
            // restores them when the popup closes.
            pop.show(view_top)
            pop.setOnDismissListener {
                tv_state.setTextColor(Color.parseColor("#1f1f1f"))
                img_state.setImageResource(R.mipmap.icon_arrow_zhankai_gray)
            }
            tv_state.setTextColor(Color.parseColor("#0062ff"))
            img_state.setImageResource(R.mipmap.icon_arrow_shouqi)
        }

        view_edit.setOnClickListener {
            if (!mEditFlag) {
                val list = arrayListOf("提交账单", "撤销账单")
                val dialog = BottomSelectDialog(activity!!, "批量操作", list)
                dialog.setListener(object : BottomSelectDialog.Listener {
                    override fun onSelect(index: Int) {
                        // Dialog indices start at zero, so index 0 gives 1 (submit) and index 1
                        // gives 2 (revoke), matching the codes noted on mEditType.
                        mEditType = index + 1
                        editType()
                    }
                })
                dialog.show()
            } else {
                cancelEdit()
            }
        }

        tv_confirm.setOnClickListener {
            // One selected bill is enough to leave batch mode; with none selected, a toast asks
            // for at least one.
            var hasSelected = false
            for (item in mList) {
                if (item.select) {
                    hasSelected = true
                }
            }
            if (hasSelected) {
                cancelEdit()
            } else {
                ToastUtils.show("请至少选择一个账单")
            }
        }

        mAdapter.setOnItemClickListener { _, _, i ->
            if (mEditFlag) {
                // i is a position in mList, not mDataList. Both lists hold the same objects, so
                // the toggle also shows on the bill in mDataList.
                mList[i].select = !mList[i].select
                mAdapter.notifyDataSetChanged()
            } else {
                BillDetailActivity.start(activity!!)
            }
        }

    }

    // Select flags are left as they are here; editType clears them the next time batch mode
    // starts.
    fun cancelEdit() {
        mEditFlag = false
        mList.clear()
        mList.addAll(mDataList)
        mAdapter.mEditFlag = false
        mAdapter.notifyDataSetChanged()
        tv_edit.text = "批量操作"
        img_batch_edit.visibility = View.VISIBLE
        tv_confirm.visibility = View.GONE
        (activity as AgreementDetailActivity).showBottomView(true)
    }

    // Reads mEditType, so it must be set first. With the seven bills from loadData, submit mode
    // shows the two with state "4", and revoke mode shows the four with state "2" or "3".
    fun editType() {
        mEditFlag = true
        tv_edit.text = "取消批量操作"
        img_batch_edit.visibility = View.GONE
        tv_confirm.visibility = View.VISIBLE
        (activity as AgreementDetailActivity).showBottomView(false)
        mList.clear()
        if (mEditType == 1) {
            tv_confirm.text = "确定提交"
            for (item in mDataList) {
                // Every bill is cleared, including those filtered out, so no earlier selection
                // carries into this round.
                item.select = false
                if (item.state == "4") {
                    mList.add(item)
                }
            }
        } else {
            tv_confirm.text = "确定撤销"
            for (item in mDataList) {
                item.select = false
                if (item.state == "2" || item.state == "3") {
                    mList.add(item)
                }
            }
        }
        mAdapter.mEditFlag = true
        mAdapter.notifyDataSetChanged()
    }

    // Builds seven bills with states "1" through "4", then copies them into mList and refreshes
    // the adapter.
    private fun loadData() {
        mDataList.clear()

        var obj1 = AgreementBill()
        obj1.date = "2022-09-01"
        obj1.dateline = "2022-09-08"
        obj1.amount = "5000"
        obj1.state = "1"
        mDataList.add(obj1)

        var obj2 = AgreementBill()
        obj2.date = "2022-10-01"
        obj2.dateline = "2022-10-08"
        obj2.amount = "5000"
        obj2.state = "2"
        mDataList.add(obj2)

        var obj3 = AgreementBill()
        obj3.date = "2022-11-01"
        obj3.dateline = "2022-11-08"
        obj3.amount = "5000"
        obj3.state = "2"
        mDataList.add(obj3)

        var obj4 = AgreementBill()
        obj4.date = "2022-12-01"
        obj4.dateline = "2022-12-08"
        obj4.amount = "5000"
        obj4.state = "3"
        mDataList.add(obj4)

        var obj5 = AgreementBill()
        obj5.date = "2023-01-01"
        obj5.dateline = "2023-01-08"
        obj5.amount = "5000"
        obj5.state = "3"
        mDataList.add(obj5)

        var obj6 = AgreementBill()
        obj6.date = "2023-02-01"
        obj6.dateline = "2023-02-08"
        obj6.amount = "5000"
        obj6.state = "4"
        mDataList.add(obj6)

        var obj7 = AgreementBill()
        obj7.date = "2023-03-01"
        obj7.dateline = "2023-03-08"
        obj7.amount = "5000"
        obj7.state = "4"
        mDataList.add(obj7)

        mList.clear()
        mList.addAll(mDataList)
        mAdapter.notifyDataSetChanged()
    }

}
