/*
 * Opens a month picker for the first growth chart, seeded with the text already in tv_grow1_date
 * and formatted as "yyyy-MM". On confirm it stores the picked string in mSearchDate, shows it in
 * that view and reloads the car-model growth data.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.view.View
import android.widget.TextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

internal class GrowDateClickListener(private val activity: VehicleStatisticsActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val dateSelectUtils = DateSelectUtils2(activity, booleanArrayOf(true, true, false, false, false, false), "yyyy-MM")
        dateSelectUtils.showDateDialog(activity.findViewById<TextView>(R.id.tv_grow1_date).text.toString(), object : DateSelectUtils2.Listener {
            override fun onConfirm(date: String?) {
                // The picker must hand back a non-null string, because date!! throws before any
                // state changes.
                activity.mSearchDate = date!!
                activity.findViewById<TextView>(R.id.tv_grow1_date).setText(activity.mSearchDate)
                activity.vehicleDataStatisticsForCarModelGrow()
            }
        })
    }
}
