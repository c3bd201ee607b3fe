/*
 * Binds contract file entries as file name, operator and operation time lines, and shows each
 * row's delete button only while editFlag is true.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ContractFile

class ContractFileAdapter(data: MutableList<ContractFile>) : BaseQuickAdapter<ContractFile, BaseViewHolder>(R.layout.item_contract_file, data) {
    /**
     * Read only at bind time, so after toggling it the rows must be rebound before the delete
     * buttons appear or hide.
     */
    var editFlag = false

    override fun convert(holder: BaseViewHolder, item: ContractFile) {
        holder.setText(R.id.tv_file_name, item.fileName)
        holder.setText(R.id.tv_name, "操作人：${item.operator}")
        holder.setText(R.id.tv_operation_time, "操作时间：${item.operationTime}")
        if (editFlag) {
            // setGone with false shows the button and with true hides it.
            holder.setGone(R.id.btn_del, false)
        } else {
            holder.setGone(R.id.btn_del, true)
        }
    }
}
