/*
 * Opens the picker for the entry time with all six flags set and a pattern that includes hours,
 * minutes and seconds, seeded with the current tv_entry_time text.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.view.View
import android.widget.TextView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

internal class EntryTimeClickListener(private val fragment: AddInfoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val dateSelectUtils = DateSelectUtils2(fragment.activity!!, booleanArrayOf(true, true, true, true, true, true), "yyyy-MM-dd HH:mm:ss")
        dateSelectUtils.showDateDialog(fragment.requireView().findViewById<TextView>(R.id.tv_entry_time).text.toString(), EntryTimeListener(fragment))
    }
}
