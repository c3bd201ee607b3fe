/*
 * Binds each agreement entity into an item_agreement row: it fills the number, names, property and
 * date range, styles the state badge, and builds a list of action buttons from the contract state.
 * The buttons are shown in a nested three-column BtnAdapter grid. A tap on one is passed, together
 * with the row's layout position, to the btnItemClick callback that the host sets. A later
 * rent-state check can replace the corner label chosen by the contract-state branch.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.DateUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementEntity
import com.solsarex.smart_platform.entity.BtnActinEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

/**
 * Rows are inflated from R.layout.item_agreement, and LoadMoreModule adds the library's load-more
 * support to this adapter.
 */
class AgreementAdapter(data: MutableList<AgreementEntity>) : BaseQuickAdapter<AgreementEntity, BaseViewHolder>(R.layout.item_agreement, data), LoadMoreModule {

    /**
     * Set by the host; while it is null, taps on action buttons are ignored.
     */
    var btnItemClick: BtnItemClick? = null

    override fun convert(holder: BaseViewHolder, item: AgreementEntity) {
        holder.setText(R.id.tv_title,item.contractNo)
        holder.setText(R.id.tv_state,item.contractStateDesc)
        holder.setText(R.id.tv_region_no,item.regionNo)
        // The renewal icon shows only when item.renew is true.
        holder.setGone(R.id.iv_renewal,!item.renew)
        holder.setText(R.id.tv_name,"合同名称："+item.contractName)
        holder.setText(R.id.tv_shop_name,"承租方："+item.shopName)
        holder.setText(R.id.tv_pro_no,"物业编号："+item.proNo)
        // Both dates are parsed with the yyyy-MM-dd pattern through DateUtils.toLong, re-rendered
        // as yyyy年MM月dd日 and joined by a hyphen.
        holder.setText(R.id.tv_contract_date,"起止日期："+DateUtils.toString(DateUtils.toLong(item.contractDate,"yyyy-MM-dd"),"yyyy年MM月dd日")+"-"+DateUtils.toString(DateUtils.toLong(item.contractExpiryDate,"yyyy-MM-dd"),"yyyy年MM月dd日"))
        val rs=holder.getView<RoundTextView>(R.id.tv_state)
        // Collects this row's actions; each branch below appends to it in display order.
        val listBtn= mutableListOf<BtnActinEntity>()
        // One spare instance per bind, which flex fills only in states 3 to 6.
        val btnActinEntity= BtnActinEntity()
        // The label is hidden first because recycled holders may still show one from an earlier
        // row; only state -1 or a matching rentState turns it back on.
        holder.setVisible(R.id.tv_agreement_state,false)
        // Each contract state sets the badge colours, applying the background both to the holder
        // view and through RoundTextView's setRvBackgroundColor, and then chooses the actions.
        // States 0, 1 and 2 add two buttons, states 3 to 6 add only the copy button, and -1 and
        // unknown states add none.
        when (item.contractState) {
            "0" -> {
                holder.setTextColor(R.id.tv_state, Color.parseColor("#888888"))
                holder.setBackgroundColor(R.id.tv_state, Color.parseColor("#f0f0f0"))
                rs.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
                listBtn.add(BtnActinEntity().apply {
                    title="编辑"
                    state=8
                    colors=0
                })
                listBtn.add(BtnActinEntity().apply {
                    title="复制"
                    state=5
                    colors=0
                })
            }
            "1" -> {
                holder.setTextColor(R.id.tv_state, Color.parseColor("#ff8409"))
                holder.setBackgroundColor(R.id.tv_state, Color.parseColor("#fff8f2"))
                rs.setRvBackgroundColor(Color.parseColor("#fff8f2"))
                listBtn.add(BtnActinEntity().apply {
                    title="复制"
                    state=5
                    colors=0
                })
                listBtn.add(BtnActinEntity().apply {
                    title="作废"
                    state=3
                    colors=0
                })
            }
            "2" -> {
                holder.setTextColor(R.id.tv_state, Color.parseColor("#0062ff"))
                holder.setBackgroundColor(R.id.tv_state, Color.parseColor("#f3f8ff"))
                rs.setRvBackgroundColor(Color.parseColor("#f3f8ff"))
                listBtn.add(BtnActinEntity().apply {
                    title="作废"
                    state=3
                    colors=0
                })
                listBtn.add(BtnActinEntity().apply {
                    title="复制"
                    state=5
                    colors=0
                })
            }
            "3" -> {
                flex(holder, listBtn, btnActinEntity)
                holder.setTextColor(R.id.tv_state, Color.parseColor("#e93a38"))
                holder.setBackgroundColor(R.id.tv_state, Color.parseColor("#fff2f2"))
                rs.setRvBackgroundColor(Color.parseColor("#fff2f2"))
            }
            "4" -> {
                flex(holder, listBtn, btnActinEntity)
                holder.setTextColor(R.id.tv_state, Color.parseColor("#888888"))
                holder.setBackgroundColor(R.id.tv_state, Color.parseColor("#f0f0f0"))
                rs.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
            }
            "5" -> {
                flex(holder, listBtn, btnActinEntity)
                holder.setTextColor(R.id.tv_state, Color.parseColor("#888888"))
                holder.setBackgroundColor(R.id.tv_state, Color.parseColor("#f0f0f0"))
                rs.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
            }
            "6" -> {
                flex(holder, listBtn, btnActinEntity)
                holder.setTextColor(R.id.tv_state, Color.parseColor("#888888"))
                holder.setBackgroundColor(R.id.tv_state, Color.parseColor("#f0f0f0"))
                rs.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
            }
            "-1" -> {
                holder.setTextColor(R.id.tv_state, Color.parseColor("#00a82d"))
                holder.setBackgroundColor(R.id.tv_state, Color.parseColor("#e7fbec"))
                rs.setRvBackgroundColor(Color.parseColor("#e7fbec"))
                // In state -1 the label appears only when approveState is 0 or 3; the image is set
                // even when the label stays hidden.
                holder.setVisible(R.id.tv_agreement_state,item.approveState=="0"||item.approveState=="3")
                holder.setImageResource(R.id.tv_agreement_state,R.mipmap.label_state04)
            }
            else -> {
                holder.setTextColor(R.id.tv_state, Color.parseColor("#888888"))
                holder.setBackgroundColor(R.id.tv_state, Color.parseColor("#f0f0f0"))
                rs.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
            }
        }
        // This runs after the state branch, so a rentState of 1 or 3 replaces any label picked
        // above and shows it whatever the contract state is.
        if ("1"==item.rentState){
            holder.setVisible(R.id.tv_agreement_state,true)
            holder.setImageResource(R.id.tv_agreement_state,R.mipmap.label_state05)
        }else if ("3"==item.rentState){
            holder.setVisible(R.id.tv_agreement_state,true)
            holder.setImageResource(R.id.tv_agreement_state,R.mipmap.label_state05_1)
        }

        // These fixed button views are looked up only so they can be hidden at the end of convert;
        // actions are shown through the grid instead.
        val tvSignContract=holder.getView<RoundTextView>(R.id.tv_sign_contract)
        val tvRenew=holder.getView<RoundTextView>(R.id.tv_renew)
        val tvChange=holder.getView<RoundTextView>(R.id.tv_change)
        val tvCloseAgreement=holder.getView<RoundTextView>(R.id.tv_close_agreement)
        val tvCancelAgreement=holder.getView<RoundTextView>(R.id.tv_cancel_agreement)
        val tvCopy=holder.getView<RoundTextView>(R.id.tv_copy)
        val tvCheckT=holder.getView<RoundTextView>(R.id.tv_check)
        val gridView=holder.getView<RecyclerView>(R.id.list)
        // The more button appears only when there are over three actions.
        if (listBtn.size>3){
            holder.setVisible(R.id.nav_more,true)
        }else{
            holder.setVisible(R.id.nav_more,false)
        }
        // The grid shows at most the first three actions; subList is a view over listBtn, so grid
        // position p matches listBtn[p].
        val listString= if (listBtn.size>3) listBtn.subList(0,3) else listBtn
        val btnAdapter=BtnAdapter(listString)

        btnAdapter.setOnItemClickListener { adapter, view, position ->
            if (btnItemClick != null) {
                // Indexing listBtn instead of listString still returns the tapped button, because
                // the grid holds the first entries of listBtn in the same order.
                val btn=listBtn[position]
                // holder.layoutPosition is read at tap time, so it reflects the row's current
                // position even if items moved after binding.
                btnItemClick?.clickItem(holder.layoutPosition,btn)
            }
        }
        // A new three-column layout manager and a new adapter are attached on every bind.
        gridView.layoutManager = GridLayoutManager(context,3)
        gridView.adapter=btnAdapter
        // RTL direction makes the grid fill from the right, so with two actions the first one sits
        // in the rightmost cell.
        gridView.layoutDirection = View.LAYOUT_DIRECTION_RTL

        tvSignContract.setVisibility(View.GONE)
        tvRenew.setVisibility(View.GONE)
        tvChange.setVisibility(View.GONE)
        tvCloseAgreement.setVisibility(View.GONE)
        tvCancelAgreement.setVisibility(View.GONE)
        tvCopy.setVisibility(View.GONE)
        tvCheckT.setVisibility(View.GONE)
    }

    // Adds the "copy" button to the list
    private fun flex(holder: BaseViewHolder,listBtn: MutableList<BtnActinEntity>,btnActinEntity: BtnActinEntity){
        // Fills the instance it is given instead of creating one, so the caller's btnActinEntity
        // becomes the list entry.
        btnActinEntity.title="复制"
        btnActinEntity.state=5
        btnActinEntity.colors=0
        listBtn.add(btnActinEntity)
    }

    /**
     * Implemented by the host to receive the row's layout position and the chosen action entity.
     */
    interface BtnItemClick{
        fun clickItem(index: Int, btn:BtnActinEntity)
    }
}
