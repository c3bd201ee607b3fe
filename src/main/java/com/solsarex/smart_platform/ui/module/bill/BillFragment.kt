/*
 * Shows bills in a ListFragment whose BillAdapter is built over the inherited list, and opens
 * BillDetailActivity for the tapped row. newInstance stores a state integer in the arguments, and
 * onInit reads it back into mState.
 */
package com.solsarex.smart_platform.ui.module.bill

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.ui.fragment.ListFragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Bill
import com.solsarex.smart_platform.ui.widget.BillAdapter

class BillFragment : ListFragment<BillAdapter, Bill>() {

    /**
     * Holds the state given to newInstance; it stays -1 when the arguments or the "state" key are
     * missing.
     */
    var mState: Int = -1

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        mState = arguments?.getInt("state", -1) ?: -1
    }

    override fun onCreateAdapter(): BillAdapter {
        // The adapter and onItemClick share the inherited list, so a row's position is also its
        // index into list.
        return BillAdapter(list)
    }

    // Fills the list with fixed sample bills
    override fun onLoad(isLoadMore: Boolean) {
        val temp = mutableListOf<Bill>()
        val bill = Bill()
        bill.type = "1"
        bill.delay = "2"
        bill.name = "8月份水费"
        bill.amount = "50"
        bill.state = "1"
        temp.add(bill)
        val bill1 = Bill()
        bill1.type = "2"
        bill1.name = "8月份电费"
        bill1.amount = "150"
        bill1.state = "1"
        temp.add(bill1)
        val bill2 = Bill()
        bill2.type = "3"
        bill2.name = "合同费用"
        bill2.amount = "2000"
        bill2.state = "2"
        temp.add(bill2)
        val bill3 = Bill()
        bill3.type = "3"
        bill3.name = "合同费用"
        bill3.amount = "3000"
        bill3.state = "2"
        temp.add(bill3)
        // The same four bills are passed to onLoadSuccess on every call, whatever isLoadMore is.
        onLoadSuccess(temp)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // activity!! throws if the fragment is not attached when the tap arrives.
        BillDetailActivity.start(activity!!, list[position])
    }

    override fun onCreateContentResId(): Int {
        return R.layout.frag_allowance
    }

    companion object {

        fun newInstance(state: Int): BillFragment {
            val fragment = BillFragment()
            val bundle = Bundle()
            bundle.putInt("state", state)
            fragment.arguments = bundle
            return fragment
        }
    }
}
