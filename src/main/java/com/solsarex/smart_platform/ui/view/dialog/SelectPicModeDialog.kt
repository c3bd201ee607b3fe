/*
 * Bottom-sheet chooser with two picture sources and a cancel button that reports the choice as an
 * integer through Listener and then dismisses itself. The layout and click handlers are built
 * inside show(), after super.show(), and then the window is pinned to the bottom at full width
 * with a transparent background.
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

class SelectPicModeDialog(context: Context) : AlertDialog(context, R.style.BottomDialog) {

    /**
     * Optional; when unset, taps still dismiss the dialog but report nothing.
     */
    private var mListener: Listener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setListener(l: Listener) {
        mListener = l
    }


    override fun show() {
        super.show()
        val view = layoutInflater.inflate(R.layout.dialog_select_pic_mode, null)
            view.findViewById<View>(R.id.tv_take_photo).setOnClickListener{
            // tv_take_photo reports 1 and tv_galley reports 2.
            mListener?.onSelect(1)
            dismiss()
        }


        view.findViewById<View>(R.id.tv_galley).setOnClickListener{
            mListener?.onSelect(2)
            dismiss()
        }

        view.findViewById<View>(R.id.tv_cancel).setOnClickListener{
            // Cancel only dismisses, so the listener gets no call.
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
