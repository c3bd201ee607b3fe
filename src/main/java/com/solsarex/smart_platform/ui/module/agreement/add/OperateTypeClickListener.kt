/*
 * Offers the operate types in a bottom dialog; the list must match the one in AddInfoFragment's
 * result handler, because both treat the position as the stored code.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.view.View

import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog

internal class OperateTypeClickListener(private val fragment: AddInfoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val dataList = arrayListOf("水果零售/批发", "粮油副食", "便利店/商城", "餐饮", "水产", "蔬菜", "家禽", "其他", "肉类", "仓库", "冻品")
        val dialog = BottomSelectDialog(fragment.activity!!, "经营类型", dataList)
        dialog.setListener(OperateTypeSelectListener(fragment, dataList))
        dialog.show()
    }
}
