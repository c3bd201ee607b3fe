/*
 * Saves a confirmed entry time to tv_entry_time and to the entity's entryTime, since check() never
 * reads that view.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.widget.TextView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

class EntryTimeListener(private val fragment: AddInfoFragment) : DateSelectUtils2.Listener {

    override fun onConfirm(date: String?) {
        fragment.requireView().findViewById<TextView>(R.id.tv_entry_time)?.text = date
        fragment.agreementDetailEnity?.entryTime = date
    }
}
