/*
 * A DialogFragment that shows the message passed as the "content" argument by newInstance. Confirm
 * reports 1 and cancel reports 2 to an optional listener, then dismisses. onCreateView styles the
 * dialog window before inflating the layout. The listener is kept only in a field, not in the
 * arguments, so it must be set again on any new instance the framework creates.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R

class PermissionConfirmDialog : DialogFragment() {
    private var listener: OnClickListener? = null

    companion object {
        /**
         * A null content is stored as-is and leaves the message text empty.
         */
        fun newInstance(content: String?): PermissionConfirmDialog {
            val args = Bundle().apply {
                putString("content", content)
            }
            val dialog = PermissionConfirmDialog()
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = getDialog()
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Horizontal padding is 40dp converted to pixels; vertical padding is 5 raw pixels.
            // Combined with the MATCH_PARENT width, the card spans the screen minus 40dp on each
            // side.
            decorView.setPadding(
                DensityUtil.dip2px(context, 40f), 5,
                DensityUtil.dip2px(context, 40f), 5
            )
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes = lp
        }

        val view = inflater.inflate(R.layout.layout_permission_confirm, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val btnConfirm = view.findViewById<TextView>(R.id.btn_confirm)
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)

        val title = arguments?.getString("title")
        tvMessage.text = arguments?.getString("content")

        // The listener runs before dismiss. With no listener set, either button just closes the
        // dialog.
        btnConfirm.setOnClickListener {
            listener?.onConfirm(1)
            dismiss()
        }

        btnCancel.setOnClickListener {
            listener?.onConfirm(2)
            dismiss()
        }
    }

    fun setOnClickListener(l: OnClickListener) {
        listener = l
    }

    interface OnClickListener {
        fun onConfirm(type: Int)
    }
}
