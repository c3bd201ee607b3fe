/*
 * Holds the year picker's time-select callback as a stateless object. Its onTimeSelect body is
 * empty, so the picked date and view are dropped.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Date

internal object YearSelectTimeListener : OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) {
    }
}
