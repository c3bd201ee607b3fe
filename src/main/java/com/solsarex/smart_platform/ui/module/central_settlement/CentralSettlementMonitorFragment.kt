/*
 * Shows one status tab of transaction monitoring records and lets the user cancel or authorize an
 * order from its row. onLoad builds four fixed records and keeps those whose status matches the
 * state argument. It then narrows them by the keyword stored by search and hands the result to
 * onLoadSuccess. Row taps open OrderDetailActivity. The cancel and authorize buttons each ask for
 * confirmation, then rewrite that record in place and redraw its row.
 */
package com.solsarex.smart_platform.ui.module.central_settlement

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.ui.fragment.ListFragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.TransactionMonitorEntity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.widget.TransactionMonitorAdapter

import java.util.Locale

class CentralSettlementMonitorFragment : ListFragment<TransactionMonitorAdapter, TransactionMonitorEntity>() {

    override fun onCreateContentResId(): Int {
        return R.layout.fragment_central_settlement_monitor
    }

    override fun onCreateAdapter(): TransactionMonitorAdapter {
        return TransactionMonitorAdapter(list)
    }

    /**
     * Status filter read from the "state" argument. "0" keeps every record, while "1", "2" or "3"
     * keep only records with that status. Null keeps none, because a null String? never equals a
     * literal.
     */
    private var state: String? = null
    /**
     * Set by search and kept for every later load until replaced; null or empty turns keyword
     * filtering off.
     */
    private var keyWord: String? = null

    /**
     * Every call builds the same four records afresh, so edits made by the cancel and authorize
     * dialogs on earlier entities do not carry into a reload.
     */
    override fun onLoad(isLoadMore: Boolean) {
        val data = mutableListOf<TransactionMonitorEntity>()
        TransactionMonitorEntity().apply {
            order_no = "XS202307020000001"
            state = "1"
            shop_name = "A1-24"
            goods_name = "九节虾、小黄鱼"
            time = "2022-07-26 16:41:32"
            amount = "1025.40"
            show_operator = "0"
            // Inside apply the bare state is the entity's own field, so the fragment's filter has
            // to be reached through the labeled this; with filter "0" or "1" this record is kept.
            if (this@CentralSettlementMonitorFragment.state.equals("0") || this@CentralSettlementMonitorFragment.state.equals(
                    "1"
                )
            ) {
                data.add(this)
            }
        }
        TransactionMonitorEntity().apply {
            order_no = "XS202307020000002"
            state = "2"
            shop_name = "A1-24"
            goods_name = "鲈鱼"
            time = "2022-07-26 16:23:36"
            amount = "500"
            show_operator = "1"
            if (this@CentralSettlementMonitorFragment.state.equals("0") || this@CentralSettlementMonitorFragment.state.equals(
                    "2"
                )
            ) {
                data.add(this)
            }
        }
        TransactionMonitorEntity().apply {
            order_no = "XS202307020000003"
            state = "2"
            shop_name = "A1-24"
            goods_name = "小黄鱼"
            time = "2022-07-26 16:40:25"
            amount = "778.12"
            show_operator = "2"
            if (this@CentralSettlementMonitorFragment.state.equals("0") || this@CentralSettlementMonitorFragment.state.equals(
                    "2"
                )
            ) {
                data.add(this)
            }
        }
        TransactionMonitorEntity().apply {
            order_no = "XS202307020000004"
            state = "3"
            shop_name = "A1-24"
            goods_name = "九节虾"
            time = "2022-07-26 16:18:47"
            amount = "915.25"
            show_operator = "0"
            if (this@CentralSettlementMonitorFragment.state.equals("0") || this@CentralSettlementMonitorFragment.state.equals(
                    "3"
                )
            ) {
                data.add(this)
            }
        }

        // Keyword matching is a case-insensitive substring test on order_no or shop_name. For
        // example, "a1" matches shop "A1-24" and keeps every record that passed the state filter,
        // while "0000002" keeps only the second order.
        if (keyWord.isNullOrEmpty()) {
            onLoadSuccess(data)
        } else {
            val searchList = mutableListOf<TransactionMonitorEntity>()
            data.forEach {
                // keyWord!! holds because this branch runs only for a non-empty keyword; both
                // sides are lowercased with the default locale, and a null field counts as no
                // match.
                val is1 = it.order_no?.lowercase(Locale.getDefault())?.contains(keyWord!!.lowercase(Locale.getDefault())) ?: false
                val is2 = it.shop_name?.lowercase(Locale.getDefault())?.contains(keyWord!!.lowercase(Locale.getDefault())) ?: false
                if (is1 || is2) {
                    searchList.add(it)
                }
            }
            onLoadSuccess(searchList)
        }
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        state = arguments?.getString("state")
        // Registering these ids is what routes taps on the two buttons to onItemChildClick rather
        // than onItemClick.
        adapter.addChildClickViewIds(R.id.tv_cancel, R.id.tv_authorize)
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val data = adapter.getItem(position) as TransactionMonitorEntity
        OrderDetailActivity.start(activity, data)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        val data = adapter.getItem(position) as TransactionMonitorEntity
        // Cancel sets state "3" with show_operator "0", and authorize sets state "2" with
        // show_operator "2". Each change happens only on confirm and redraws just this row.
        if (view.id == R.id.tv_cancel) {
            val cancelDialog = CommonConfirmDialog(requireActivity(),title = "温馨提示",msg = "确定取消该订单的交易？")
            cancelDialog.apply {
                setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        cancelDialog.dismiss()
                        data.state = "3"
                        data.show_operator = "0"
                        adapter.notifyItemChanged(position)
                    }
                })
                show()
            }
        } else if (view.id == R.id.tv_authorize) {
            val authorizeDialog = CommonConfirmDialog(requireActivity(),title = "温馨提示",msg = "确定授权此订单正常销售？")
            authorizeDialog.apply {
                setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        authorizeDialog.dismiss()
                        data.state = "2"
                        data.show_operator = "2"
                        adapter.notifyItemChanged(position)
                    }
                })
                show()
            }
        }
    }

    /**
     * Stores the keyword and reloads with isLoadMore false; passing null or empty brings back the
     * unsearched list for this tab.
     */
    fun search(word: String?) {
        keyWord = word
        onLoad(false)
    }

    companion object {
        /**
         * The state travels in the arguments Bundle, so onInit reads it back under the same
         * "state" key whenever the fragment is created.
         */
        fun newInstance(state: String): CentralSettlementMonitorFragment {
            val args = Bundle()
            args.apply {
                putString("state", state)
            }
            val fragment = CentralSettlementMonitorFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
