/*
 * Hosts StatisticsFragment inside a toolbar activity and passes showTitle=false in the fragment's
 * arguments. Opening this screen returns no result.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.module.main.StatisticsFragment

class StatisticsActivity : ToolbarActivity() {

    companion object {
        /**
         * Opened with a plain startActivity, so the caller gets no result.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, StatisticsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)
        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores the existing one, and adding it again would stack a duplicate in fl_container.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, StatisticsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("showTitle", false)
                }
            })
            .commit()
    }
}
