/*
 * Holds the month picker's time-select callback as a stateless object whose onTimeSelect ignores
 * the date and view it receives.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Date

internal object MonthSelectTimeListener : OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) {
    }
}
