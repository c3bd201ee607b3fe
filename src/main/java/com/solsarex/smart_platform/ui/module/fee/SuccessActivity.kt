/*
 * Shows the refunded amount from the money extra and offers two exits. The detail button opens the
 * vehicle detail for the id extra, and the home button restarts MainActivity. Both buttons finish
 * this screen, so it does not stay on the back stack.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class SuccessActivity : ToolbarActivity() {

    companion object {


        fun start(activity: Activity, money: String?, id: String?) {
            val intent = Intent(activity, SuccessActivity::class.java)
            intent.putExtra("money", money)
            intent.putExtra("id", id)

            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund_success)

        setToolbarTitle("退款提示")

        val money = intent.getStringExtra("money")
        val id = intent.getStringExtra("id")
        // A missing money extra yields null, which leaves the amount text empty.
        findViewById<TextView>(R.id.tv_money).text = money

        findViewById<RoundTextView>(R.id.btn_detail).setOnClickListener {

            VehicleDetailActivity.startFromFeeClear(this, id)
            finish()
        }

        findViewById<RoundTextView>(R.id.btn_to_home).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
            // MainActivity becomes its only screen and Back cannot return to this flow.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }
}
