/*
 * Opens the date picker for the start date, seeded with the current tv_start_date text, using the
 * date-only flags and yyyy-MM-dd pattern and a StartDateListener for the result.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.view.View
import android.widget.TextView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

internal class StartDateClickListener(private val fragment: AddInfoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val dateSelectUtils = DateSelectUtils2(fragment.activity!!, booleanArrayOf(true, true, true, false, false, false), "yyyy-MM-dd")
        dateSelectUtils.showDateDialog(fragment.requireView().findViewById<TextView>(R.id.tv_start_date).text.toString(), StartDateListener(fragment))
    }
}
