/*
 * Shows a list of strings in a full-width dropdown below an anchor view and reports which row was
 * tapped. The constructor inflates the layout and sets up the RecyclerView with a
 * CommonSelectAdapter that holds the preselected index. setPopup then makes that layout the window
 * content. A caller registers an OnSelectListener and calls show. A row tap passes its position to
 * the listener and closes the popup, and a tap below the list closes it without a selection.
 */
package com.solsarex.smart_platform.ui.view.popup

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.widget.CommonSelectAdapter

class TypeSelectPop(context: Context, list: ArrayList<String>, selectIndex: Int) : PopupWindow(context) {

    var menuView: View
    var rv: RecyclerView
    private var mListener: OnSelectListener? = null


    interface OnSelectListener {
        fun onSelect(index: Int)
    }

    init {
        this.menuView = LayoutInflater.from(context).inflate(R.layout.dialog_type_select, null)
        rv = menuView.findViewById(R.id.rv)
        val adapter = CommonSelectAdapter(list)
        adapter.selectIndex = selectIndex
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        // mListener is read at tap time, so setListener may be called after construction; with no
        // listener set, a tap only dismisses.
        adapter.setOnItemClickListener { adapter, view, i ->
            mListener?.onSelect(i)
            dismiss()
        }

        setPopup()
    }

    private fun setPopup() {
        contentView = menuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x00000000))
        // A touch on the layout whose y lies past the list's bottom edge dismisses the popup;
        // returning false leaves the touch unconsumed.
        menuView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.y > rv.bottom) {
                    dismiss()
                }
                return false
            }
        })
    }

    fun show(anchor: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Limit the popup height to the space below the anchor
            val visibleFrame = Rect()
            anchor.getGlobalVisibleRect(visibleFrame)
            // The anchor's context must be an Activity, otherwise this cast throws
            // ClassCastException.
            val activity = anchor.context as Activity
            val displayFrame = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(displayFrame)
            // For example, a visible frame bottom of 1920 px and an anchor bottom of 400 px give a
            // height of 1520 px, so the popup fills exactly the space below the anchor. Below API
            // 24 the MATCH_PARENT height from setPopup remains.
            val height = displayFrame.bottom - visibleFrame.bottom
            setHeight(height)
            showAsDropDown(anchor, 0, 0)
        } else {
            showAsDropDown(anchor, 0, 0)
        }
    }

    fun setListener(l: OnSelectListener) {
        mListener = l
    }
}
