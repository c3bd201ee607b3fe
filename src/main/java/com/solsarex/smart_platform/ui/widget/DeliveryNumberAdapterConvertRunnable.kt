/*
 * Puts the cursor after the last character of the listener's number field, reading the field when
 * it runs rather than when it is posted.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.EditText

internal class DeliveryNumberAdapterConvertRunnable(private val listener: DeliveryNumberAdapterConvertListener) : Runnable {
    override fun run() {
        val et = listener.etvNumber.element as EditText
        val text = et.text
        et.setSelection(text.length)
    }
}
