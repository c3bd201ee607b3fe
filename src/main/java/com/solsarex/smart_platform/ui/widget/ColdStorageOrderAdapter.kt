/*
 * Binds cold-storage OrderEntity records into item_cold_storage_order rows for a paged list that
 * supports load-more. convert fills the fixed text fields first. It then sets the visibility of
 * the appointment-time row, the two action buttons and the state badge from storageState,
 * assignState and two permission flags that the owner sets. The flags are read only while a row is
 * bound, so a change reaches rows already on screen only after they are bound again.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class ColdStorageOrderAdapter(data: MutableList<OrderEntity>) : BaseQuickAdapter<OrderEntity, BaseViewHolder>(
        R.layout.item_cold_storage_order, data
), LoadMoreModule {

    /**
     * Permission gate for the register button. It is consulted only for items whose assignState is
     * not "1".
     */
    var mRegistAuth = false
    /**
     * Permission gate for the appointment-deliver button. It is consulted only for items whose
     * assignState is "1".
     */
    var mAppointmentAuth = false

    /**
     * Runs for every row as it is bound. Rows are recycled, so each view whose visibility varies
     * is set in every branch; otherwise it would keep the previous item's state.
     */
    override fun convert(holder: BaseViewHolder, item: OrderEntity) {
        holder.getView<TextView>(R.id.tv_id).text = item.areaName + " " + item.code
        holder.getView<TextView>(R.id.tv_product).text = item.productName.toString()
        holder.getView<TextView>(R.id.tv_warehouse).text = item.warehouseName.toString()
        holder.getView<TextView>(R.id.tv_number).text = item.packages.toString() + "件"
        holder.getView<TextView>(R.id.tv_contact).text = "联系人：" + item.contacts + " " + item.mobile
        holder.getView<TextView>(R.id.tv_create_time).text = "下单时间：" + item.createTime
        // The elvis turns a null warehouseName into true. A null or empty name therefore hides the
        // whole row, and the "null" text set above is never shown.
        holder.setGone(R.id.ll_warehouse, item.warehouseName?.isEmpty() ?: true)
        val llTime = holder.getView<LinearLayout>(R.id.ll_time)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val tvAppointment = holder.getView<TextView>(R.id.tv_appointment_deliver)
        val tvRegist = holder.getView<TextView>(R.id.tv_regist)
        val tvStateCircle = holder.getView<RoundTextView>(R.id.tv_state_circle)
        val tvAssignCourier = holder.getView<TextView>(R.id.tv_state)
        // 预约时间
        if (item.appointmentTime.isNullOrEmpty()) {
            llTime.visibility = View.GONE
        } else {
            llTime.visibility = View.VISIBLE
            // storageState "1" gives the inbound wording and anything else the outbound wording.
            // For example, "1" with time "10:00" yields "预约入库时间: 10:00".
            tvTime.text = "预约" + (if (item.storageState == "1") "入" else "出") + "库时间: " + item.appointmentTime
        }
        // An assigned item (assignState "1") may show the appointment button and always shows
        // tv_state. Any other value hides both and may show the register button instead.
        if (item.assignState == "1") {
            tvAppointment.visibility = if (mAppointmentAuth) View.VISIBLE else View.GONE
            tvRegist.visibility = View.GONE
            tvAssignCourier.visibility = View.VISIBLE
        } else {
            tvAppointment.visibility = View.GONE
            tvRegist.visibility = if (mRegistAuth) View.VISIBLE else View.GONE
            tvAssignCourier.visibility = View.GONE
            // The register label follows the item's own storageState: "1" means register inbound
            // and any other value, including null, means register outbound.
            tvRegist.text = if (item.storageState == "1") "登记入库" else "登记出库"
        }
        // The badge shows pending inbound only for "1". Every other value, including null, falls
        // to pending outbound, each with its own text and background colour pair.
        if (item.storageState == "1") {
            tvStateCircle.text = "待入库"
            tvStateCircle.setTextColor(Color.parseColor("#F83333"))
            tvStateCircle.rvBackgroundColor = Color.parseColor("#FFF2F2")
        } else {
            tvStateCircle.text = "待出库"
            tvStateCircle.setTextColor(Color.parseColor("#0062FF"))
            tvStateCircle.rvBackgroundColor = Color.parseColor("#F6F8FF")
        }
    }
}
