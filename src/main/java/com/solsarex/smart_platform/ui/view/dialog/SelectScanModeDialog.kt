/*
 * Bottom-sheet chooser with two scan options and a cancel button that reports the pick as an
 * integer through Listener before dismissing. show() builds the layout and handlers after
 * super.show(), then places the window at the bottom at full width with a transparent background.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import com.solsarex.smart_platform.R

class SelectScanModeDialog(context: Context) : AlertDialog(context, R.style.BottomDialog){

    /**
     * Optional; without it the buttons still dismiss but report nothing.
     */
    private var mListener: Listener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setListener(l: Listener){
        mListener = l
    }

    override fun show() {
        super.show()
        val view = layoutInflater.inflate(R.layout.dialog_select_scan_mode,null)

        view.findViewById<View>(R.id.tv_batch).setOnClickListener {
            // tv_batch reports 1 and tv_scan reports 2.
            mListener?.onSelect(1)
            dismiss()
        }

        view.findViewById<View>(R.id.tv_scan).setOnClickListener {
            mListener?.onSelect(2)
            dismiss()
        }

        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            // Cancel skips the listener entirely.
            dismiss()
        }


        setContentView(view)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    interface Listener {
        fun onSelect(type: Int)
    }
}
