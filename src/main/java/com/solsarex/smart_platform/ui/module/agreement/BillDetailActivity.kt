/*
 * Shows the fixed activity_bill_detail layout with no data; start opens it with no extras.
 */
package com.solsarex.smart_platform.ui.module.agreement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import com.solsarex.smart_platform.R

class BillDetailActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_detail)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, BillDetailActivity::class.java))
        }
    }
}
