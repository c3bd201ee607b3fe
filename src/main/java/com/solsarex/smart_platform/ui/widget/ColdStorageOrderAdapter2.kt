/*
 * Binds OrderEntity records into item_cold_storage_order2 rows for a paged, load-more list.
 * Inbound or outbound wording here comes from the adapter-wide mType, not from each item. The
 * layout of each row is driven by docState, which picks the badge text and colours, which one
 * action button may appear, and whether the amount, courier, time and bottom areas show. Both
 * buttons are reset to GONE before the docState branch, so a recycled row never keeps a button
 * from its previous item.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class ColdStorageOrderAdapter2(data: MutableList<OrderEntity>) : BaseQuickAdapter<OrderEntity, BaseViewHolder>(
        R.layout.item_cold_storage_order2, data
), LoadMoreModule {

    /**
     * Permission gate for the appointment button. It is checked only when docState is "1".
     */
    var mAppointmentAuth = false
    /**
     * Permission gate for the register button. It is checked only when docState is "2", together
     * with isAssignToMe.
     */
    var mRegistAuth = false
    /**
     * 1 selects inbound wording for the time row and the register label. Any other value selects
     * outbound wording, for every row alike.
     */
    var mType = 1


    override fun convert(holder: BaseViewHolder, item: OrderEntity) {
        holder.getView<TextView>(R.id.tv_id).text = item.areaName + " " + item.code
        holder.getView<TextView>(R.id.tv_product).text = item.productName.toString()
        holder.getView<TextView>(R.id.tv_warehouse).text = item.warehouseName.toString()
        holder.getView<TextView>(R.id.tv_number).text = item.packages.toString() + "件"
        holder.getView<TextView>(R.id.tv_amount).text = "¥" + NumberUtils.toString(item.totalAmount, 2)
        holder.getView<TextView>(R.id.tv_contact).text = "联系人：" + item.contacts + " " + item.mobile
        holder.getView<TextView>(R.id.tv_create_time).text = "下单时间：" + item.createTime
        holder.setGone(R.id.ll_warehouse, item.warehouseName?.isEmpty() ?: true)
        val llTime = holder.getView<LinearLayout>(R.id.ll_time)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val tvAppointment = holder.getView<TextView>(R.id.btn_appointment)
        val tvRegist = holder.getView<TextView>(R.id.btn_regist)
        val tvStateCircle = holder.getView<RoundTextView>(R.id.tv_state)
        val llCourier = holder.getView<LinearLayout>(R.id.ll_couriers)
        val tvCouriers = holder.getView<TextView>(R.id.tv_couriers)
        val llLine = holder.getView<View>(R.id.ll_line)
        val llBottom = holder.getView<View>(R.id.ll_bottom)
        val llAmount = holder.getView<View>(R.id.ll_amount)
        val imgState = holder.getView<ImageView>(R.id.img_pay_state)
        llAmount.visibility = if (item.docState == "3" && NumberUtils.toDouble(item.totalAmount) != 0.0) View.VISIBLE else View.GONE
        imgState.visibility = if (item.docState == "3" && NumberUtils.toDouble(item.totalAmount) != 0.0) View.VISIBLE else View.GONE
        // payState "1" picks label_state01 and any other value picks label_state02. The image is
        // set even while the label is hidden.
        imgState.setImageResource(if (item.payState == "1") R.mipmap.label_state01 else R.mipmap.label_state02)
        // The time row is hidden when there is no appointment time, and also for docState "3" or
        // "5", whatever the time holds.
        if ((item.appointmentTime.isNullOrEmpty() || item.docState == "3" || item.docState == "5")) {
            llTime.visibility = View.GONE
        } else {
            llTime.visibility = View.VISIBLE
            tvTime.text = "预约" + (if (mType == 1) "入" else "出") + "库时间: " + item.appointmentTime
        }
        // For docState "1" the courier row becomes INVISIBLE, which keeps its space in the layout,
        // rather than GONE.
        llCourier.visibility = if (item.docState == "1") View.INVISIBLE else View.VISIBLE
        // docState "5" removes both the divider and the bottom bar. Every other state shows them.
        llLine.visibility = if (item.docState == "5") View.GONE else View.VISIBLE
        llBottom.visibility = if (item.docState == "5") View.GONE else View.VISIBLE
        tvCouriers.text = "配送员: " + item.couriers
        // The label is set on every bind, even though the button may stay hidden below.
        tvRegist.text = if (mType == 1) "登记入库" else "登记出库"
        tvAppointment.visibility = View.GONE
        tvRegist.visibility = View.GONE
        // docState "1" is pending assignment. Only here can the appointment button appear, and
        // only with mAppointmentAuth.
        if (item.docState == "1") {
            // 待指派
            tvStateCircle.rvBackgroundColor = Color.parseColor("#FFF2F2")
            tvStateCircle.setTextColor(Color.parseColor("#F83333"))
            tvStateCircle.text = "待指派"
            tvAppointment.visibility = if (mAppointmentAuth) {
                View.VISIBLE
            } else View.GONE
        } else if (item.docState == "2") {
            // 待完成
            tvStateCircle.rvBackgroundColor = Color.parseColor("#FFF8F2")
            tvStateCircle.setTextColor(Color.parseColor("#FF8409"))
            tvStateCircle.text = "待完成"
            // Both the permission flag and isAssignToMe == true are needed. A null isAssignToMe
            // counts as false.
            tvRegist.visibility = if (mRegistAuth && item.isAssignToMe == true) {
                View.VISIBLE
            } else View.GONE
        } else if (item.docState == "3") {
            // 已完成
            tvStateCircle.rvBackgroundColor = Color.parseColor("#F0F0F0")
            tvStateCircle.setTextColor(Color.parseColor("#888888"))
            tvStateCircle.text = "已完成"
        } else {
            // 已取消
            tvStateCircle.rvBackgroundColor = Color.parseColor("#F0F0F0")
            // Any docState other than "1" to "3", including "5" and null, is shown as cancelled,
            // with the same colours as completed.
            tvStateCircle.setTextColor(Color.parseColor("#888888"))
            tvStateCircle.text = "已取消"
        }
    }
}
