/*
 * Saves a confirmed signing date to tv_date and to contractDate, the entity field that check()
 * tests for the signing date.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.widget.TextView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

class ContractDateListener(private val fragment: AddInfoFragment) : DateSelectUtils2.Listener {

    override fun onConfirm(date: String?) {
        fragment.requireView().findViewById<TextView>(R.id.tv_date)?.text = date
        fragment.agreementDetailEnity?.contractDate = date
    }
}
