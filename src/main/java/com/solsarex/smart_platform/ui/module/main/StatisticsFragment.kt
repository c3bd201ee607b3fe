/*
 * Builds a statistics menu with three entries, each shown only if the user holds its authority
 * code, and opens the matching statistics screen on tap. onInit counts the granted codes to decide
 * whether the "no authority" view appears. It shows or hides the title from the "showTitle"
 * argument and wires each entry's click listener. onLoad does nothing.
 */
package com.solsarex.smart_platform.ui.module.main

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import cn.solsarex.android.common.ui.fragment.ProgressFragment

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.module.statistics.VehicleFlowActivity
import com.solsarex.smart_platform.ui.module.statistics.VehicleMerchartActivity
import com.solsarex.smart_platform.ui.module.statistics.VehicleStatisticsActivity
import com.solsarex.smart_platform.utils.VehicleUtil

class StatisticsFragment: ProgressFragment() {
    override fun onCreateContentResId(): Int {
        return R.layout.frag_statistics
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // Example: a user holding only "173" gets a count of 1, so the no-authority view is hidden
        // and only the merchart entry shows.
        var authorityCount = 0

        if (VehicleUtil.checkAuthority("171")){
            authorityCount++
        }
        if (VehicleUtil.checkAuthority("173")) {
            authorityCount++
        }
        if (VehicleUtil.checkAuthority("174")) {
            authorityCount++
        }

        // The view appears only when none of the three codes is granted.
        requireView().findViewById<RelativeLayout>(R.id.view_no_authority).visibility = if (authorityCount == 0) View.VISIBLE else View.GONE

        requireView().findViewById<RelativeLayout>(R.id.view_vehicle).visibility = if (VehicleUtil.checkAuthority("171")) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(R.id.view_vehicle_merchart).visibility = if (VehicleUtil.checkAuthority("173")) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(R.id.view_vehicle_flow).visibility = if (VehicleUtil.checkAuthority("174")) View.VISIBLE else View.GONE

        // The title shows when there are no arguments or the key is absent, and it is hidden only
        // when "showTitle" is false.
        val showTitle = if (arguments == null) {
            true
        } else {
            arguments!!.getBoolean("showTitle", true)
        }

        requireView().findViewById<RelativeLayout>(R.id.view_title).visibility = if (showTitle) View.VISIBLE else View.GONE
        // Listeners are also set on entries hidden as GONE, but those views receive no taps.
        requireView().findViewById<RelativeLayout>(R.id.view_vehicle).setOnClickListener {
            VehicleStatisticsActivity.start(activity!!)
        }
        requireView().findViewById<RelativeLayout>(R.id.view_vehicle_merchart).setOnClickListener{
            VehicleMerchartActivity.start(activity!!)
        }
        requireView().findViewById<RelativeLayout>(R.id.view_vehicle_flow).setOnClickListener{
            VehicleFlowActivity.start(activity!!)
        }
    }

    /**
     * Nothing is fetched here, since the screen's content depends only on the authority checks
     * made in onInit.
     */
    override fun onLoad() {

    }
}
