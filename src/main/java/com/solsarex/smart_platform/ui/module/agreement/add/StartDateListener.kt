/*
 * Shows a confirmed start date and recomputes the end date forward; calEndDate writes tv_end_date
 * directly, so EndDateListener and calStartDate do not run again.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.widget.TextView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

class StartDateListener(private val fragment: AddInfoFragment) : DateSelectUtils2.Listener {

    override fun onConfirm(date: String?) {
        fragment.requireView().findViewById<TextView>(R.id.tv_start_date)?.text = date
        fragment.calEndDate()
    }
}
