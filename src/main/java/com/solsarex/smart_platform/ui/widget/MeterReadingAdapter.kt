/*
 * Binds meter rows where a new reading is typed and the usage since the last reading is computed
 * live. Each bind sets a focus listener that restyles the input frame and reports the row to
 * SelTxt. It also swaps in a TextWatcher bound to the current item, which is kept in the
 * EditText's tag so the next bind can remove it.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ElectricityDeviceEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout

class MeterReadingAdapter(data: MutableList<ElectricityDeviceEntity>) :
    BaseQuickAdapter<ElectricityDeviceEntity, BaseViewHolder>(R.layout.item_meter_reading, data), LoadMoreModule {

    var selTxt: SelTxt? = null

    interface SelTxt {
        fun selText(index: Int, editText: EditText)
        fun saveText(index: Int, editText: EditText)
    }

    override fun convert(holder: BaseViewHolder, item: ElectricityDeviceEntity) {
        holder.setText(R.id.tv_project_code, item.proCode)
        val et = holder.getView<EditText>(R.id.et_reading)
        val rv = holder.getView<RoundLinearLayout>(R.id.ll_num)
        // deviceType "0" or "1" picks the water icon; any other value, null included, picks the
        // electric one.
        holder.setImageResource(
            R.id.iv,
            if ("0" == item.deviceType || "1" == item.deviceType) R.mipmap.icon_equipment_water
            else R.mipmap.icon_equipment_electric
        )
        holder.setText(R.id.tv_use_num, "本月已抄${item.readCountThisMonth}次")
        holder.setGone(R.id.tv_use_num, NumberUtils.toInt(item.readCountThisMonth) <= 0)
        holder.setText(R.id.tv_last_time, "上次：" + item.nowNum)
        // Reset before the new watcher exists, so a recycled row never shows the previous item's
        // usage.
        holder.setText(R.id.tv_num, "用量：0.00")
        et.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    rv.setRvBackgroundColor(
                        Color.parseColor("#f4f8fe"),
                        Color.parseColor("#c0d3fd")
                    )
                    // layoutPosition is read when focus changes, not at bind time, so it reflects
                    // the row's current place.
                    selTxt?.selText(holder.layoutPosition, v as EditText)
                } else {
                    rv.setRvBackgroundColor(
                        Color.parseColor("#f5f5f5"),
                        Color.parseColor("#ebebeb")
                    )
                    selTxt?.saveText(holder.layoutPosition, v as EditText)
                }
            }
        }
        (et.getTag(R.id.et_reading) as? TextWatcher)?.let { et.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var number = s.toString()
                var value = NumberUtils.toDouble(number)
                if (value > 0) {
                    // Usage is the typed reading minus nowNum to two decimals, e.g. nowNum 120 and
                    // input 150.5 give 30.50.
                    var result = NumberUtils.sub(number, item.nowNum)
                    var re = NumberUtils.toString(result, 2);

                    // A negative difference means the meter rolled over past its maximum
                    if (result < 0) {
                        // Example: maxNum 9999, nowNum 9990, input 15 gives 15 - 9990 < 0, so
                        // usage becomes 9999 - 9990 + 15 = 24.00.
                        var add = NumberUtils.sub(item.maxNum, item.nowNum)
                        re = NumberUtils.toString(NumberUtils.add(add, number), 2)
                    }
                    holder.setText(R.id.tv_num, "用量：" + re)
                } else {
                    holder.setText(R.id.tv_num, "用量：" + "0.00")
                }
            }
        }
        et.addTextChangedListener(watcher)
        et.setTag(R.id.et_reading, watcher)
        if (NumberUtils.toDouble(item.readDateNum) == 0.0) {
            et.setText("")
            holder.setText(R.id.tv_num, "用量：0.00")
        } else {
            // The watcher is already attached, so this fires afterTextChanged and shows the usage
            // for the stored reading.
            et.setText(item.readDateNum)
        }

    }

}
