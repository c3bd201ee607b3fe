/*
 * Bottom-sheet dialog that shows upload images in a four-column grid, lets the user delete entries
 * or ask for more, and returns the list on confirm. The images live in uploadImageList, which
 * Upload4ImageAdapter reads directly, so deletions here and changes the caller makes both act on
 * that one list. Adding is left to ClickListener.add, and since reflashImg only notifies the
 * adapter, the caller's changes to uploadImageList appear only after calling it.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter

class UploadDialog(var activity: Activity, listPic: List<UploadImageBean>) : AlertDialog(activity, R.style.BottomDialog) {
    /**
     * Optional; with no listener the add cell does nothing and confirm just dismisses.
     */
    var clickListener: UploadDialog.ClickListener? = null
    private var uploadImageAdapter: Upload4ImageAdapter? = null
    /**
     * A new list filled in init, so removing items here never alters the caller's listPic.
     */
    var uploadImageList: ArrayList<UploadImageBean> = ArrayList()
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        uploadImageList.clear()
        uploadImageList.addAll(listPic)
    }
    private fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_upload, null)
        val rcyPic = view.findViewById<RecyclerView>(R.id.rcy_pic)
        // 关闭
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        // 确定
        view.findViewById<View>(R.id.tv_ok).setOnClickListener {
            // Passes the live list itself, so the caller sees every deletion made in the dialog.
            clickListener?.ok(uploadImageList)
            dismiss()
        }
        setContentView(view)
        uploadImageAdapter = Upload4ImageAdapter(uploadImageList)
        uploadImageAdapter?.setEdit(true)
        rcyPic.layoutManager = GridLayoutManager(activity, 4)
        rcyPic.isNestedScrollingEnabled = true
        rcyPic.adapter = uploadImageAdapter
        // Only taps on iv_delete and iv_add reach the child click listener below.
        uploadImageAdapter!!.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        uploadImageAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_add ->
                    clickListener?.add()
                R.id.iv_delete -> {
                    // Deletion waits for a confirm dialog, and only its onConfirm removes
                    // anything.
                    val dialog = CommonConfirmDialog(activity, "温馨提示", "是否删除此凭证")
                    dialog.setListener(object : CommonConfirmDialog.Listener {
                        override fun onConfirm() {
                            dialog.dismiss()
                            // 删除图片
                            uploadImageList.removeAt(position)
                            uploadImageAdapter?.notifyDataSetChanged()
                        }
                    })
                    dialog.show()
                }
            }
        }
    }
    fun reflashImg() {
        uploadImageAdapter?.notifyDataSetChanged()
    }
    override fun show() {
        super.show()
        // initView runs on every show(), building a new adapter around the same uploadImageList.
        initView()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }
    interface ClickListener {
        fun add()
        fun ok(uploadImageList: ArrayList<UploadImageBean>)
    }
}
