/*
 * Offers the three cycle choices in a bottom dialog; their order must stay year, month, custom,
 * because the chosen position becomes cycleType.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.view.View

import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog

internal class CycleClickListener(private val fragment: AddInfoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val dataList = arrayListOf("年", "月", "自定义")
        val dialog = BottomSelectDialog(fragment.activity!!, "合同周期", dataList)
        dialog.setListener(CycleSelectListener(fragment, dataList))
        dialog.show()
    }
}
