/*
 * Shows the deposit bill of one agreement. The caller sets agreementDetailEnity before the view is
 * created. onViewCreated then requests the bill list from AgreementService and, once it arrives,
 * writes the first bill's amounts into the layout. The button opens a confirmation dialog, and its
 * confirm action closes the dialog.
 */
package com.solsarex.smart_platform.ui.module.agreement.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.BaseFragment
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.BonBillDetail
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.HttpObserver

class EarnestFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_agreement_earnest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        requireView().findViewById<RoundTextView>(R.id.btn).setOnClickListener {
            val dialog = CommonConfirmDialog(context!!,"温馨提示","是否退款")
            dialog.setListener(object : CommonConfirmDialog.Listener{
                override fun onConfirm() {
                    dialog.dismiss()
                }
            })
            dialog.show()
        }
    }

    /**
     * Read only once, by initView. When it is null, no request is made and the amount fields keep
     * their layout defaults.
     */
    var agreementDetailEnity : AgreementDetailEnity? = null

    fun initView() {
        if (agreementDetailEnity != null){
            getDetail()
        }
    }

    fun getDetail(){
        AgreementService.getBondBillDetail(agreementDetailEnity!!.id).compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy()).subscribe(object : HttpObserver<ArrayList<BonBillDetail>>(){
                // Only the first bill in the response is shown. A null or empty list leaves
                // bonBillDetail and the screen unchanged.
                override fun onSucceed(t: ArrayList<BonBillDetail>?) {
                    if (t != null){
                        if (t.isNotEmpty()){
                            bonBillDetail = t[0]
                            showDetail()
                        }
                    }
                }
            })
    }

    /**
     * Set by getDetail just before showDetail reads it.
     */
    var bonBillDetail:BonBillDetail? = null

    fun showDetail() {
        if (bonBillDetail != null){
            // Each amount is shown as a ¥ sign followed by the value's string form, e.g. 1200.00
            // becomes ¥1200.00.
            requireView().findViewById<TextView>(R.id.tv_payable_amount).text = "¥"+bonBillDetail!!.payableAmount
            requireView().findViewById<TextView>(R.id.tv_actual_amount).text = "¥"+bonBillDetail!!.actualAmount
            requireView().findViewById<TextView>(R.id.tv_actual_refund).text = "¥"+bonBillDetail!!.actualRefund
            requireView().findViewById<TextView>(R.id.tv_change_amount).text = "¥"+bonBillDetail!!.changeAmount
            requireView().findViewById<TextView>(R.id.tv_offset_amount).text = "¥"+bonBillDetail!!.offsetAmount
            requireView().findViewById<TextView>(R.id.tv_treat_refund).text = "¥"+bonBillDetail!!.treatRefund
        }
    }
}
