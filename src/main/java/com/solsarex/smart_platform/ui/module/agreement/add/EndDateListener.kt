/*
 * Shows a confirmed end date and derives the start date from it through calStartDate; the entity
 * gets both dates only when check() copies them.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.widget.TextView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

class EndDateListener(private val fragment: AddInfoFragment) : DateSelectUtils2.Listener {

    override fun onConfirm(date: String?) {
        fragment.requireView().findViewById<TextView>(R.id.tv_end_date)?.text = date
        fragment.calStartDate()
    }
}
