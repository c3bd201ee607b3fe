/*
 * Implements a bottom-anchored list picker: show inflates the list layout, fills a RecyclerView
 * through CommonSelectAdapter2 with dataList, passes selectIndex to the adapter, reports a tapped
 * position through Listener and then closes. Because the content is built in show after
 * super.show, each call re-inflates the view and picks up the current title, dataList and
 * selectIndex.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.widget.CommonSelectAdapter2

class BottomSelectDialog(
    context: Context,
    var title: String?,
    var dataList: ArrayList<String>,
    var selectIndex: Int = -1
) : AlertDialog(context, R.style.BottomDialog) {

    /**
     * The listener is optional; without it, a tap only dismisses the dialog.
     */
    private var mListener: Listener? = null

    fun setListener(l: Listener) {
        mListener = l
    }

    init {
        // requestWindowFeature must run before any content is set, which is why it sits in init
        // rather than show.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun show() {
        super.show()
        val view = layoutInflater.inflate(R.layout.dialog_list_select, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        val rv = view.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context)
        val adapter = CommonSelectAdapter2(dataList)
        adapter.selectIndex = selectIndex
        rv.adapter = adapter
        // position indexes dataList, and the listener runs before dismiss.
        adapter.setOnItemClickListener { adapter, view, position ->
            mListener?.onSelect(position)
            dismiss()
        }
        view.findViewById<View>(R.id.tv_close).setOnClickListener { v -> dismiss() }
        setContentView(view)
        // Window settings follow setContentView: full width, anchored to the bottom, with a
        // transparent background so the layout's own background shows; clearing
        // FLAG_ALT_FOCUSABLE_IM lets the soft keyboard work with the dialog.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    interface Listener {
        fun onSelect(index: Int)
    }
}
