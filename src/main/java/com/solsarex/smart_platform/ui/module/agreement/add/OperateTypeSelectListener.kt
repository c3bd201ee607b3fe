/*
 * Applies a chosen operate type by showing its label and saving both the label and its position,
 * as a string, on the entity; check() requires operateType to be set.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.widget.TextView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog

class OperateTypeSelectListener(private val fragment: AddInfoFragment, private val dataList: ArrayList<String>) : BottomSelectDialog.Listener {

    override fun onSelect(position: Int) {

        fragment.requireView().findViewById<TextView>(R.id.tv_type).text = dataList[position]
        fragment.agreementDetailEnity?.operateTypeName = dataList[position]

        fragment.agreementDetailEnity?.operateType = position.toString()
    }
}
