/*
 * Shows an agreement's fee details. onCreateView inflates the layout, and onViewCreated gives each
 * of the four lists a vertical LinearLayoutManager before calling initView. initView fills two
 * amount labels and the four list adapters from agreementDetailEnity; if that is null, nothing is
 * filled.
 */
package com.solsarex.smart_platform.ui.module.agreement.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.ui.fragment.BaseFragment

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.ui.widget.AgreementFeeAdapter
import com.solsarex.smart_platform.ui.widget.AgreementFeeIncrementAdapter
import com.solsarex.smart_platform.ui.widget.AgreementPreferentialAdapter

import kotlinx.android.synthetic.main.frag_agreement_fee.*

/**
 * 缴费页签
 */
class FeeFragment : BaseFragment() {
    // Read only by initView, which runs once from onViewCreated, so assign it before the view is
    // created or call initView again afterwards.
    var agreementDetailEnity: AgreementDetailEnity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_agreement_fee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_fee.layoutManager = LinearLayoutManager(context)
        rv_bond.layoutManager = LinearLayoutManager(context)
        rv_preferential.layoutManager = LinearLayoutManager(context)
        rv_fee_increment.layoutManager = LinearLayoutManager(context)
        initView()
    }

    fun initView(){
        agreementDetailEnity?.let {
            tv_bond.text = "¥"+it.bond
            // tolls, bonds, contractDiscount and feeIncrementForms must all be non-null, or `!!`
            // throws NullPointerException.
            rv_fee.adapter = AgreementFeeAdapter(it.tolls!!)
            rv_bond.adapter = AgreementFeeAdapter(it.bonds!!)
            val contractDiscountAdapter = AgreementPreferentialAdapter(it.contractDiscount!!)
            // The discount adapter also gets the toll list, along with its own contractDiscount
            // rows.
            contractDiscountAdapter.feeList = it.tolls
            rv_preferential.adapter = contractDiscountAdapter
            rv_fee_increment.adapter = AgreementFeeIncrementAdapter(it.feeIncrementForms!!)
            tv_total_derate.text = "¥"+it.totalDerate
        }
    }
}
