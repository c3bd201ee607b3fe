package com.solsarex.smart_platform.ui.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout

import kotlin.jvm.internal.Ref

/**
 * Couriers of a cold storage order with the packages each one carries. While registering
 * (mEditFlag) the counts are typed in: each edit is written back to the courier and reported to
 * the listener; the detail screen shows them read-only.
 */
class DeliveryNumberAdapter(data: MutableList<OrderEntity.Courier>) :
        BaseQuickAdapter<OrderEntity.Courier, BaseViewHolder>(R.layout.item_delivery_number, data) {

    var mEditFlag = false
    /**
     * 1 inbound, any other value outbound; only the hint of the field follows it.
     */
    var mType = 1
    /**
     * Layout position of the row whose field last gained or lost focus.
     */
    var mIndex = -1
    private var mListener: (() -> Unit)? = null

    fun setListener(listener: () -> Unit) {
        mListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: OrderEntity.Courier) {
        holder.setText(R.id.tv_name, item.couriersName)
        val llRoot = Ref.ObjectRef<RoundRelativeLayout>()
        llRoot.element = holder.getView(R.id.ll_root)
        val etvNumber = Ref.ObjectRef<EditText>()
        etvNumber.element = holder.getView(R.id.etv_number)
        val et = etvNumber.element

        // A recycled row still carries the watcher of the courier it showed before.
        (et.tag as? TextWatcher)?.let { et.removeTextChangedListener(it) }
        et.setText(item.couriersPackages)
        et.hint = if (mType == 1) "入库件数" else "出库件数"
        et.isEnabled = mEditFlag
        if (!mEditFlag) {
            et.onFocusChangeListener = null
            return
        }
        et.onFocusChangeListener = DeliveryNumberAdapterConvertListener(this, holder, llRoot, etvNumber)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                item.couriersPackages = s?.toString()
                mListener?.invoke()
            }
        }
        et.addTextChangedListener(watcher)
        et.tag = watcher
    }
}
