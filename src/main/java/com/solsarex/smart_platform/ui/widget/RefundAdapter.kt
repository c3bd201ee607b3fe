/*
 * Renders one card per refund batch, holding a nested list of charge items and a subtotal. With
 * mType 1 the nested list is editable through RefundProAdapter, and each amount edit there
 * recomputes the subtotal from the items' input amounts and passes onAmountChange up to the
 * listener set here. Any other mType shows RefundProDetailAdapter with the batch's stored
 * subtotalRefundAmount.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RefundBatchData
import com.solsarex.smart_platform.utils.SpanUtil

class RefundAdapter(data: MutableList<RefundBatchData>): BaseQuickAdapter<RefundBatchData, BaseViewHolder>(R.layout.item_refund, data)  {

    private var mListener: Listener? = null

    var mType = 1
    var payType = "1"

    override fun convert(helper: BaseViewHolder, item: RefundBatchData) {

        helper.getView<TextView>(R.id.tv_shop_name).text = item.propertyName + " " + item.shopName
        var rv = helper.getView<RecyclerView>(R.id.rv_pro)
        var tvTotal = helper.getView<TextView>(R.id.tv_total)

        rv.layoutManager = LinearLayoutManager(context)

        // The copy holds the same ChargePro objects as item.chargeProVoList, so amounts typed into
        // the nested adapter are what calAmount reads back. A null list gives an empty nested
        // list.
        var list = mutableListOf<RefundBatchData.ChargePro>()
        item.chargeProVoList?.let {
            list.addAll(it)
        }

        // The delete icon shows only in editable mode and only when payType is not "2".
        helper.setVisible(R.id.img_delete, mType == 1 && "2" != payType)

        if(mType == 1) {
            var adapter = RefundProAdapter(list)
            // payType must be set before the nested adapter binds, since it decides whether the
            // nested inputs are locked to the available amount.
            adapter.payType = payType
            rv.adapter = adapter
            adapter.setListener(object : RefundProAdapter.AmountListener {
                override fun onAmountChange() {
                    tvTotal.text = "小计：¥${calAmount(item)}"
                    SpanUtil.setTextColorSpan(tvTotal, Color.parseColor("#e93a38"), "¥${calAmount(item)}")
                    mListener?.onAmountChange()
                }
            })

            tvTotal.text = "小计：¥${calAmount(item)}"
            SpanUtil.setTextColorSpan(tvTotal, Color.parseColor("#e93a38"), "¥${calAmount(item)}")
        } else {
            rv.adapter = RefundProDetailAdapter(list)
            tvTotal.text = "小计：¥${NumberUtils.toString(item.subtotalRefundAmount, 2)}"
            SpanUtil.setTextColorSpan(tvTotal, Color.parseColor("#1f1f1f"),
                "¥${NumberUtils.toString(item.subtotalRefundAmount, 2)}")
        }
    }

    /**
     * Sums inputRefundAmount over all charge items and formats the total to two decimals, so
     * inputs "10.5" and "4.5" give "15.00". A null list leaves the total at 0.0, which is then
     * formatted.
     */
    private fun calAmount(item: RefundBatchData): String {

        var total = 0.0

        item.chargeProVoList?.let {
            for (pro in it) {
                total += NumberUtils.toDouble(pro.inputRefundAmount)
            }

        }

        return NumberUtils.toString(total, 2)
    }

    fun setListener(listener: Listener) {
        this.mListener = listener
    }

    interface Listener {
        fun onAmountChange()
    }

}
