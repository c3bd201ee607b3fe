/*
 * Focus listener for the number field in a DeliveryNumberAdapter row. On every focus change,
 * gained or lost, it stores the row's layout position in adapter.mIndex, then restyles the row
 * container: white with the primary color when focused, and color_f5 for both colors when not. On
 * gaining focus with non-empty text it posts DeliveryNumberAdapterConvertRunnable, which reads the
 * field back through this listener.
 */
package com.solsarex.smart_platform.ui.widget

import android.os.Handler
import android.view.View
import android.widget.EditText

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout

import kotlin.jvm.internal.Ref

/**
 * The Ref.ObjectRef parameters are Kotlin's boxes for captured local variables; their element is
 * read when focus changes, not when the listener is built.
 */
internal class DeliveryNumberAdapterConvertListener(val adapter: DeliveryNumberAdapter, val holder: BaseViewHolder, val llRoot:Ref.ObjectRef<RoundRelativeLayout>, val etvNumber:Ref.ObjectRef<EditText>) : View.OnFocusChangeListener {
    override fun onFocusChange(v:View, hasFocus:Boolean) {
        adapter.mIndex = holder.layoutPosition
        if (hasFocus) {
            llRoot.element.setRvBackgroundColor(adapter.context.resources.getColor(R.color.white), adapter.context.resources.getColor(R.color.colorPrimary))
            val text = etvNumber.element.text
            // Move the cursor to the end once the field has focus
            if (text != null && text.isNotEmpty()) {
                // Handler() binds to the current thread's looper, which is the UI thread because
                // focus callbacks run there; the 20 ms delay runs the cursor move after the
                // current focus handling has returned.
                Handler().postDelayed(DeliveryNumberAdapterConvertRunnable(this), 20)
            }
        } else {
            llRoot.element.setRvBackgroundColor(adapter.context.resources.getColor(R.color.color_f5), adapter.context.resources.getColor(R.color.color_f5))
        }
    }
}
