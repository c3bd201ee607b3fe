/*
 * A tap on the fee popup's mask dismisses the popup, which runs whatever dismiss listener it has.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.view.View
import android.widget.PopupWindow

/**
 * 费用详情遮罩点击关闭监听
 */
class FeeDetailMarkClickListener(private val pop: PopupWindow) : View.OnClickListener {

    override fun onClick(v: View?) {
        pop.dismiss()
    }

}
