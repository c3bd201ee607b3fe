/*
 * Builds a general confirm dialog from a title and message, with an optional cancel view and
 * custom confirm text. Only the tv_complete view reports back, through Listener, after dismissing.
 * The listener can be set with setListener() or through the listener property, and both write
 * mListener.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.solsarex.smart_platform.R

class CommonConfirmDialog constructor(
        context: Context,
        var title: String?,
        var msg: String?,
        var comfirmStr: String? = "",
        isShowCancel: Boolean? = true
) : AlertDialog(context) {
    private var mListener: Listener? = null
    // Assignable form (`listener = ...`) beside setListener(); its JVM setter is renamed so the two don't clash.
    var listener: Listener?
        get() = mListener
        @JvmName("assignListener") set(value) { mListener = value }
    init {
        val inflate = layoutInflater.inflate(R.layout.dialog_common_confirm, null)
        inflate.findViewById<TextView>(R.id.tv_title).text = title
        inflate.findViewById<TextView>(R.id.tv_content).text = msg
        inflate.findViewById<View>(R.id.img_close).setOnClickListener {
            dismiss()
        }
        // The view with id tv_cancel only dismisses. isShowCancel sets its visibility, and null
        // leaves the layout's own setting.
        val tvConfirm = inflate.findViewById<TextView>(R.id.tv_cancel)
        tvConfirm.setOnClickListener {
            dismiss()
        }
        when(isShowCancel) {
            true -> tvConfirm.visibility = View.VISIBLE
            false -> tvConfirm.visibility = View.GONE
            null -> {}
        }
        val tvCancel = inflate.findViewById<TextView>(R.id.tv_complete)
        // A null or empty comfirmStr keeps the text from the layout.
        when {
            comfirmStr.isNullOrEmpty() -> {
            }
            else -> tvCancel.text = comfirmStr
        }
        tvCancel.setOnClickListener {
            // The dialog is dismissed before the callback runs. With no listener set, the click
            // only closes it; the close icon never calls the listener.
            dismiss()
            mListener?.onConfirm()
        }
        setView(inflate)
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    interface Listener {
        fun onConfirm()
    }
}
