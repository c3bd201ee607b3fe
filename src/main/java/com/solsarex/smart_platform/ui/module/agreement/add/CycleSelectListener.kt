/*
 * Applies a chosen cycle by storing its position in cycleType, showing its label and saving the
 * label as the entity's cycle.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.widget.EditText
import android.widget.TextView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog

class CycleSelectListener(private val fragment: AddInfoFragment, private val dataList: ArrayList<String>) : BottomSelectDialog.Listener {

    override fun onSelect(position: Int) {
        fragment.cycleType = position

        fragment.requireView().findViewById<TextView>(R.id.tv_cycle_type).text = dataList[position]
        // Custom clears and disables the length field, which sends empty text through the
        // debounced stream, where calEndDate does nothing for length 0; year or month recompute
        // the end date at once from the current length.
        if (position == 2) {
            fragment.requireView().findViewById<EditText>(R.id.etv_cycle).setText("")
            fragment.requireView().findViewById<EditText>(R.id.etv_cycle).isEnabled = false
        } else {
            fragment.requireView().findViewById<EditText>(R.id.etv_cycle).isEnabled = true
            fragment.calEndDate()
        }
        fragment.agreementDetailEnity?.cycle = dataList[position]
    }
}
