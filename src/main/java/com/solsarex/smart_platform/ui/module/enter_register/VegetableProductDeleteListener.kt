/*
 * Asks for confirmation before deleting a product row when its delete icon is tapped. On confirm,
 * it removes the row from the activity's productDetailVos and refreshes the adapter. It then
 * copies that list into the batch's productDetailVos so both stay in step.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog

internal class VegetableProductDeleteListener(private val activity: VegetableEnterRegistActivity) : OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.iv_del -> {
                val dialog = CommonConfirmDialog(activity,"提示","是否删除商品")
                dialog.setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        // position is the one captured when the icon was clicked, not re-read when
                        // the dialog is confirmed.
                        activity.productDetailVos.removeAt(position)
                        adapter.notifyDataSetChanged()
                        // The batch list is cleared and refilled, so it ends up with the same
                        // contents and order as the activity list.
                        if (activity.batch?.productDetailVos != null) {
                            activity.batch!!.productDetailVos!!.clear()
                            activity.batch!!.productDetailVos!!.addAll(activity.productDetailVos)
                        }
                    }
                })
                dialog.show()
            }
        }
    }
}
