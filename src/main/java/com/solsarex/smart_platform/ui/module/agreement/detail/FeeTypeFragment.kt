/*
 * Shows two fee-type lists with a tab toggle between them, plus start and end date pickers. Each
 * list's adapter is built when the fragment is constructed and holds that same list object.
 * Because of that, onViewCreated refills the lists in place and calls notifyDataSetChanged instead
 * of creating new adapters. initEvent then sets up the date pickers and the two tabs, which switch
 * which list is visible.
 */
package com.solsarex.smart_platform.ui.module.agreement.detail

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.ui.fragment.BaseFragment

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementFeeType
import com.solsarex.smart_platform.ui.widget.FeeTypeDetailAdapter
import com.solsarex.smart_platform.ui.widget.FeeTypeMergeAdapter
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

import kotlinx.android.synthetic.main.frag_agreement_fee_type.*

/**
 * 费用类型
 */
class FeeTypeFragment : BaseFragment() {
    var mType1List = arrayListOf<AgreementFeeType>()
    // The adapter keeps a reference to mType1List, so swapping the property for a new list would
    // leave the adapter showing the old one. The same applies to mAdapter2 and mType2List.
    var mAdapter1: FeeTypeDetailAdapter = FeeTypeDetailAdapter(mType1List)
    var mType2List = arrayListOf<AgreementFeeType>()
    var mAdapter2 = FeeTypeMergeAdapter(mType2List)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_agreement_fee_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_1.layoutManager = LinearLayoutManager(context)
        rv_1.adapter = mAdapter1
        rv_2.layoutManager = LinearLayoutManager(context)
        rv_2.adapter = mAdapter2

        // 初始化类型1列表
        mType1List.clear()
        // The clear just above keeps a recreated view from piling up rows. 0..3 is inclusive, so
        // four default AgreementFeeType items are added.
        for (i in 0..3){
            mType1List.add(AgreementFeeType())
        }
        mAdapter1.notifyDataSetChanged()

        // 初始化类型2列表
        mType2List.clear()
        // 0..2 is inclusive, so three default items are added.
        for (i in 0..2){
            mType2List.add(AgreementFeeType())
        }
        mAdapter2.notifyDataSetChanged()
        initEvent()
    }

    private fun initEvent(){
        view_start_date.setOnClickListener {
            // context!! throws if the fragment is detached when the click arrives. The confirmed
            // date string goes straight into tv_start_date.
            DateSelectUtils2(context!!, booleanArrayOf(true,true,true,false,false,false), "yyyy-MM-dd").showDateDialog("",object : DateSelectUtils2.Listener{
                override fun onConfirm(date: String?) {
                    tv_start_date.text = date
                }
            })
        }
        view_end_date.setOnClickListener {
            // Works like the start picker but writes tv_end_date; the two dates are never compared
            // with each other.
            DateSelectUtils2(context!!, booleanArrayOf(true,true,true,false,false,false), "yyyy-MM-dd").showDateDialog("",object : DateSelectUtils2.Listener{
                override fun onConfirm(date: String?) {
                    tv_end_date.text = date
                }
            })
        }
        // The two tab handlers mirror each other. The tapped tab gets the blue background and
        // white text, the other tab gets a transparent background and dark text, and only the
        // tapped tab's list stays VISIBLE while the other becomes GONE.
        tv_type1.setOnClickListener {
            tv_type1.setRvBackgroundColor(Color.parseColor("#0062ff"))
            tv_type1.setTextColor(Color.WHITE)
            tv_type2.setRvBackgroundColor(Color.TRANSPARENT)
            tv_type2.setTextColor(Color.parseColor("#1f1f1f"))
            rv_1.visibility = View.VISIBLE
            rv_2.visibility = View.GONE
        }
        tv_type2.setOnClickListener {
            tv_type2.setRvBackgroundColor(Color.parseColor("#0062ff"))
            tv_type2.setTextColor(Color.WHITE)
            tv_type1.setRvBackgroundColor(Color.TRANSPARENT)
            tv_type1.setTextColor(Color.parseColor("#1f1f1f"))
            rv_2.visibility = View.VISIBLE
            rv_1.visibility = View.GONE
        }
    }
}
