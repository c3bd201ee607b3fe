/*
 * Offers two choices in a plain AlertDialog. The tv_pay_print button reports 1 and the tv_pay
 * button reports 2 to the listener, each dismissing first. The close icon only dismisses. Taps
 * made before setListener are not reported.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.solsarex.smart_platform.R

class PayPrintConfirmDialog(context: Context): AlertDialog(context) {
    private var mListener: Listener? = null

    init {
        var view = layoutInflater.inflate(R.layout.dialog_pay_confirm, null)
        view.findViewById<View>(R.id.img_close).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.tv_pay_print).setOnClickListener {
            dismiss()
            mListener?.onConfirm(1)
        }
        view.findViewById<View>(R.id.tv_pay).setOnClickListener {
            dismiss()
            mListener?.onConfirm(2)
        }
        setView(view)
    }

    fun setListener(l: Listener) {
        mListener = l
    }

    interface Listener {
        fun onConfirm(type: Int)
    }
}
