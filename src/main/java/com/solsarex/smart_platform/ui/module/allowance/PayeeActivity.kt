/*
 * Shows a static screen from the activity_payee layout under a fixed toolbar title, adding no
 * logic of its own.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.os.Bundle

import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.solsarex.smart_platform.R

class PayeeActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payee)
        setToolbarTitle("审核领款人信息")
    }
}
