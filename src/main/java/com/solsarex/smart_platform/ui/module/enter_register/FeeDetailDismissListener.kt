/*
 * When the fee detail popup closes, resets the fee label color and arrow icon on the host, then
 * clears the host's mShowFeeFlag after a delay.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.graphics.Color
import android.os.Handler
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.solsarex.smart_platform.R

/**
 * 费用详情 dismiss 监听
 */
class FeeDetailDismissListener(private val outer: FeeDetailClickListener) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        outer.host.findViewById<TextView>(R.id.tv_fee_label).setTextColor(Color.parseColor("#888888"))
        outer.host.findViewById<ImageView>(R.id.img_fee_arrow).setImageResource(R.mipmap.icon_arrow_down)
        //延迟 200ms 重置标记
        Handler().postDelayed({
            outer.host.mShowFeeFlag = false
        }, 200)
    }

}
