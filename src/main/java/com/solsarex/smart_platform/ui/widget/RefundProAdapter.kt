/*
 * Binds editable charge-item rows: each row numbers the item, shows its available amount and holds
 * an input whose text is written back into the item's inputRefundAmount, firing onAmountChange on
 * every change. A TextWatcher kept in the input's tag is swapped on each bind, focus recolors the
 * input frame, and payType "2" locks the input to the available amount.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RefundBatchData
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.utils.SpanUtil

class RefundProAdapter(data: MutableList<RefundBatchData.ChargePro>) : BaseQuickAdapter<RefundBatchData.ChargePro, BaseViewHolder>(R.layout.item_refund_pro, data) {

    var mListener: AmountListener? = null

    var payType = "1"

    override fun convert(helper: BaseViewHolder, item: RefundBatchData.ChargePro) {

        helper.getView<TextView>(R.id.tv_pro_name).text = (helper.layoutPosition + 1).toString() + "、" + item.proName

        var tvAvailable = helper.getView<TextView>(R.id.tv_available_amount)

        tvAvailable.text = "可退金额: ¥${NumberUtils.toString(item.available, 2)}"
        SpanUtil.setTextColorSpan(tvAvailable, Color.parseColor("#1f1f1f"), "¥${NumberUtils.toString(item.available, 2)}")

        var rrInput = helper.getView<RoundLinearLayout>(R.id.rr_input)
        var etvRefundAmount = helper.getView<EditText>(R.id.etv_amount)

        // The tag is the only record of the watcher attached by the previous bind of this view.
        var oldInputWatcher = etvRefundAmount.getTag()

        // drop the watcher left over from a recycled row before adding a new one
        if(oldInputWatcher != null && oldInputWatcher is TextWatcher) {
            etvRefundAmount.removeTextChangedListener(oldInputWatcher)
        }

        var listener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Writes into the bound item itself, so a parent that holds the same objects sees
                // the new value without any copy back.
                item.inputRefundAmount = etvRefundAmount.text.toString()
                mListener?.onAmountChange()
            }
        }

        // The watcher is attached before the setText below, so setting the initial text also runs
        // afterTextChanged, storing the same value and firing onAmountChange once per bind.
        etvRefundAmount.addTextChangedListener(listener)
        etvRefundAmount.setTag(listener)

        etvRefundAmount.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View, hasFocus: Boolean) {
                if(hasFocus) {
                    rrInput.setRvBackgroundColor(Color.parseColor("#f3f8ff"), Color.parseColor("#0062ff"))
                } else {
                    rrInput.setRvBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#cccccc"))
                }
            }
        }

        // With payType "2" the amount is forced to the available amount and the field is disabled
        // below, so the user cannot change it.
        if("2" == payType) {
            rrInput.setRvBackgroundColor(Color.parseColor("#f6f6f6"),  Color.parseColor("#f6f6f6"))
            item.inputRefundAmount = item.available
        }

        etvRefundAmount.setText(item.inputRefundAmount)
        helper.setEnabled(R.id.etv_amount,  "2" != payType)

    }

    fun setListener(listener: AmountListener) {
        this.mListener = listener
    }

    interface AmountListener {
        fun onAmountChange()
    }

}
