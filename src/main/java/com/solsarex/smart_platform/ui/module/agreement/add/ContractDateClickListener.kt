/*
 * Opens the date picker for the signing date, seeded with the current tv_date text, with a
 * ContractDateListener that saves the choice; activity!! throws if the fragment is detached.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.view.View
import android.widget.TextView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

internal class ContractDateClickListener(private val fragment: AddInfoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val dateSelectUtils = DateSelectUtils2(fragment.activity!!, booleanArrayOf(true, true, true, false, false, false), "yyyy-MM-dd")
        dateSelectUtils.showDateDialog(fragment.requireView().findViewById<TextView>(R.id.tv_date).text.toString(), ContractDateListener(fragment))
    }
}
