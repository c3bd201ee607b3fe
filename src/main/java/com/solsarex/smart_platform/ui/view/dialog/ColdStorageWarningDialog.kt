/*
 * Shows the dialog_cold_storage_warning layout, where the close icon and the tv_complete view both
 * just dismiss it, so nothing is reported back to the caller.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.solsarex.smart_platform.R

class ColdStorageWarningDialog(context: Context) : AlertDialog(context) {
    init {
        val inflate = layoutInflater.inflate(R.layout.dialog_cold_storage_warning, null)
        inflate.findViewById<View>(R.id.img_close).setOnClickListener {
            dismiss()
        }
        inflate.findViewById<TextView>(R.id.tv_complete).setOnClickListener {
            dismiss()
        }
        setView(inflate)
    }
}
