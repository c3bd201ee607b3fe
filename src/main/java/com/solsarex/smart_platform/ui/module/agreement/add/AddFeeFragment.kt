/*
 * Lets the user build four lists of clauses for an agreement: fees, bonds, discounts and fee
 * increments, each shown in its own RecyclerView with edit and delete buttons. Adding or editing
 * an item opens another activity through one shared result launcher. The returned item is routed
 * to a list by the action string on the result intent and an "edit" flag, and edits go into the
 * slot stored when the edit button was pressed. The four lists are tied to the agreement detail
 * owned by the hosting AddAgreementActivity, and check() writes them back into it. Deleting a fee
 * also removes the discounts and fee increments that share its tollId.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.fragment.BaseFragment
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.ContractDiscount
import com.solsarex.smart_platform.entity.FeeIncrementForm
import com.solsarex.smart_platform.entity.Toll
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.widget.AgreementFeeAdapter
import com.solsarex.smart_platform.ui.widget.AgreementFeeIncrementAdapter
import com.solsarex.smart_platform.ui.widget.AgreementPreferentialAdapter
import com.solsarex.smart_platform.utils.SpanUtil

/**
 * Must be hosted by AddAgreementActivity, because onViewCreated casts its activity to that type
 * and any other host throws ClassCastException.
 */
class AddFeeFragment : BaseFragment() {
    /**
     * 费用条款 tolls
     */
    var feeList = ArrayList<Toll>()
    /**
     * The adapter is built over this exact list object, and the code below changes the list only
     * in place (add, set, removeAt, clear, addAll), so the adapter shows every change after
     * notifyDataSetChanged.
     */
    var feeAdapter = AgreementFeeAdapter(feeList)
    /**
     * Row position of the fee whose edit button was last pressed; an edit result overwrites
     * feeList at this index when it comes back.
     */
    var feeEditIndex = 0
    
    /**
     * 保证金条款 bonds
     */
    var bondList = ArrayList<Toll>()
    var bondAdapter = AgreementFeeAdapter(bondList)
    /**
     * Same role as feeEditIndex, for bondList.
     */
    var bondEditIndex = 0

    /**
     * 合同优惠条款
     */
    var preferentialList = ArrayList<ContractDiscount>()
    var preferentialAdapter = AgreementPreferentialAdapter(preferentialList)
    /**
     * Same role as feeEditIndex, for preferentialList.
     */
    var preferentialEditIndex = 0
    
    /**
     * 增费条款
     */
    var feeIncrementList = ArrayList<FeeIncrementForm>()
    var feeIncrementAdapter = AgreementFeeIncrementAdapter(feeIncrementList)
    /**
     * Same role as feeEditIndex, for feeIncrementList.
     */
    var feeIncrementIndex = 0


    /**
     * 合同详情，取自 AddAgreementActivity
     */
    var agreementDetailEnity : AgreementDetailEnity ?= null

    /**
     * Registered as a field initializer so the launcher exists before the fragment starts, as
     * registerForActivityResult requires; all four editors and all add buttons share it.
     */
    private val startActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.data == null || result.resultCode != RESULT_OK) return@registerForActivityResult
            // The branch is picked from the action on the returned intent, not on the launching
            // one; each branch casts the "data" extra to its own list's type, so a mismatched
            // extra throws ClassCastException.
            when {
                //费用条款
                "157" == result.data?.action -> {
                    result.data?.getSerializableExtra("data")?.let {
                        val toll = it as Toll
                        // true replaces the item at the stored index and false, which is also the
                        // default when the extra is absent, appends. Example: pressing edit on row
                        // 2 sets feeEditIndex to 2, then a result with edit=true overwrites
                        // feeList[2].
                        when (result.data?.getBooleanExtra("edit", false)) {
                            true -> feeList[feeEditIndex] = toll
                            false -> feeList.add(toll)
                            else -> {
                            }
                        }
                        // A full refresh, since either a replacement or an append may have
                        // happened.
                        feeAdapter.notifyDataSetChanged()
                    }
                }
                //保证金条款
                "158" == result.data?.action -> {
                    result.data?.getSerializableExtra("data")?.let {
                        val toll = it as Toll
                        when (result.data?.getBooleanExtra("edit", false)) {
                            true -> bondList[bondEditIndex] = toll
                            false -> bondList.add(toll)
                            else -> {
                            }
                        }
                        bondAdapter.notifyDataSetChanged()
                    }
                }
                //优惠条款
                "143" == result.data?.action -> {
                    result.data?.getSerializableExtra("data")?.let {
                        val toll = it as ContractDiscount
                        when (result.data?.getBooleanExtra("edit", false)) {
                            true -> preferentialList[preferentialEditIndex] = toll
                            false -> preferentialList.add(toll)
                            else -> {
                            }
                        }
                        preferentialAdapter.notifyDataSetChanged()
                    }
                }
                //增费条款
                "151" == result.data?.action -> {
                    result.data?.getSerializableExtra("data")?.let {
                        val toll = it as FeeIncrementForm
                        when (result.data?.getBooleanExtra("edit", false)) {
                            true -> feeIncrementList[feeIncrementIndex] = toll
                            false -> feeIncrementList.add(toll)
                            else -> {
                            }
                        }
                        feeIncrementAdapter.notifyDataSetChanged()
                    }
                }
                else -> {
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_add_agreement_fee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The discount adapter gets a reference to the same fee list object, so later fee
        // additions and deletions are visible to it.
        preferentialAdapter.feeList = feeList
        SpanUtil.setTextColorSpan(requireView().findViewById<TextView>(R.id.tv_name_label), Color.parseColor("#ff0000"), "*")
        // agreementDetail may be null; then the lists start empty and check() has nothing to write
        // into.
        agreementDetailEnity = (activity as AddAgreementActivity).agreementDetail

        //添加费用条款
        requireView().findViewById<RecyclerView>(R.id.rv_fee).layoutManager =
            LinearLayoutManager(context)
        feeAdapter.editFlag = true
        requireView().findViewById<RecyclerView>(R.id.rv_fee).adapter = feeAdapter
        // Only taps on these two child views reach the listener set below.
        feeAdapter.addChildClickViewIds(R.id.tv_delete, R.id.tv_edit)
        feeAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_delete -> {
                    // The fee is read before removeAt so its tollId is still available for the
                    // cleanup below.
                    val toll = feeList[position]
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the list. Example: deleting a fee with tollId 7 drops every discount
                    // whose tollId is 7, so no discount is left pointing to a missing fee.
                    preferentialList.iterator().run {
                        while (hasNext()) {
                            val ll = next()
                            if (toll.tollId == ll.tollId) {
                                remove()
                            }
                        }
                    }
                    preferentialAdapter.notifyDataSetChanged()
                    // The same tollId cleanup is applied to the fee increments.
                    feeIncrementList.iterator().run {
                        while (hasNext()) {
                            val ll = next()
                            if (toll.tollId == ll.tollId) {
                                remove()
                            }
                        }
                    }
                    feeIncrementAdapter.notifyDataSetChanged()
                    // The fee itself goes last, after the items that depend on it have been
                    // purged.
                    feeList.removeAt(position)
                    feeAdapter.notifyDataSetChanged()
                }
                R.id.tv_edit -> {
                    feeEditIndex = position
                    val intent = Intent(context, AddFeeTypeActivity::class.java)
                    // No action is set here; which list receives the result depends only on the
                    // action carried by the returned intent.
                    intent.putExtra("data", feeList[position])
                    intent.putExtra("edit", true)
                    intent.putExtra("detail", agreementDetailEnity)
                    startActivity.launch(intent)
                }
            }
        }

        //添加保证金条款
        requireView().findViewById<RecyclerView>(R.id.rv_bond).layoutManager =
            LinearLayoutManager(context)
        bondAdapter.editFlag = true
        requireView().findViewById<RecyclerView>(R.id.rv_bond).adapter = bondAdapter
        bondAdapter.addChildClickViewIds(R.id.tv_delete, R.id.tv_edit)
        // A bond has no dependants, so deleting it touches only bondList.
        bondAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_delete -> {
                    bondList.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
                R.id.tv_edit -> {
                    bondEditIndex = position
                    val intent = Intent(context, AddFeeTypeActivity::class.java)
                    // When the position is out of range the editor is still opened with edit=true,
                    // but without a "data" extra.
                    if (bondList.size > position) {
                        intent.putExtra("data", bondList[position])
                    }
                    intent.putExtra("edit", true)
                    intent.putExtra("detail", agreementDetailEnity)
                    // Set so the returned result is expected to carry the same action and be
                    // routed into bondList.
                    intent.action = "158"
                    startActivity.launch(intent)
                }
                else -> {
                }
            }

        }

        //添加优惠条款
        requireView().findViewById<RecyclerView>(R.id.rv_preferential).layoutManager =
            LinearLayoutManager(context)
        preferentialAdapter.editFlag = true
        requireView().findViewById<RecyclerView>(R.id.rv_preferential).adapter =
            preferentialAdapter
        preferentialAdapter.addChildClickViewIds(R.id.tv_delete, R.id.tv_edit)
        preferentialAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_delete -> {
                    preferentialList.removeAt(position)
                    preferentialAdapter.notifyDataSetChanged()
                }
                R.id.tv_edit -> {
                    preferentialEditIndex = position
                    val intent = Intent(context, AddPreferentialActivity::class.java)
                    // The discount editor receives the current fee list together with the item
                    // being edited.
                    intent.putExtra("data", preferentialList[position])
                    intent.putExtra("list", feeList)
                    intent.putExtra("edit", true)
                    startActivity.launch(intent)
                }
                else -> {
                }
            }

        }

        //添加增费条款
        requireView().findViewById<RecyclerView>(R.id.rv_fee_increment).layoutManager =
            LinearLayoutManager(context)
        feeIncrementAdapter.editFlag = true
        requireView().findViewById<RecyclerView>(R.id.rv_fee_increment).adapter =
            feeIncrementAdapter
        feeIncrementAdapter.addChildClickViewIds(R.id.tv_delete, R.id.tv_edit)
        feeIncrementAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_delete -> {
                    feeIncrementList.removeAt(position)
                    feeIncrementAdapter.notifyDataSetChanged()
                }
                R.id.tv_edit -> {
                    feeIncrementIndex = position
                    val intent = Intent(context, AddFeeIncrementActivity::class.java)
                    intent.putExtra("data", feeIncrementList[position])
                    // The fee-increment editor likewise receives the current fee list with the
                    // item.
                    intent.putExtra("list", feeList)
                    intent.putExtra("edit", true)
                    startActivity.launch(intent)
                }
                else -> {
                }
            }

        }

        // When the detail already holds a list, its items are copied into the fragment's list,
        // which the adapter holds. When it holds none, the detail is given the fragment's list
        // object itself, so later edits here show up in the detail directly.
        agreementDetailEnity?.let {
            if (it.feeIncrementForms == null) {
                it.feeIncrementForms = feeIncrementList
            } else {
                feeIncrementList.clear()
                feeIncrementList.addAll(it.feeIncrementForms!!)
            }

            if (it.tolls == null) {
                it.tolls = feeList
            } else {
                feeList.clear()
                feeList.addAll(it.tolls!!)
            }

            if (it.contractDiscount == null) {
                it.contractDiscount = this.preferentialList
            } else {
                preferentialList.clear()
                preferentialList.addAll(it.contractDiscount!!)
            }

            if (it.bonds == null) {
                it.bonds = bondList
            } else {
                bondList.clear()
                bondList.addAll(it.bonds!!)
            }
        }

        // The add-button handlers read the lists at click time, so they see whatever was loaded
        // above.
        initEvent()
    }

    private fun initEvent() {
        // No "edit" extra is sent, so the returned fee defaults to being appended.
        requireView().findViewById<RoundRelativeLayout>(R.id.view_add_fee).setOnClickListener {
            val intent = Intent(context, AddFeeTypeActivity::class.java)
            intent.putExtra("detail", agreementDetailEnity)
            startActivity.launch(intent)
        }
        requireView().findViewById<RoundRelativeLayout>(R.id.view_add_bond).setOnClickListener {
            val intent = Intent(context, AddFeeTypeActivity::class.java)
            // A bond is opened in the same editor as a fee; the "type" extra and the action mark
            // it as a bond.
            intent.putExtra("type", "bond")
            intent.putExtra("detail", agreementDetailEnity)
            intent.action = "158"
            startActivity.launch(intent)
        }
        requireView().findViewById<RoundRelativeLayout>(R.id.view_add_preferential)
            .setOnClickListener {
                // A discount needs at least one fee to apply to, so the editor is not opened while
                // feeList is empty and a toast asks the user to add a fee clause first.
                if (feeList.size == 0) {
                    ToastUtils.showShort("请先新增费用条款")
                    return@setOnClickListener
                }

                val intent = Intent(context, AddPreferentialActivity::class.java)
                intent.putExtra("list", feeList)
                startActivity.launch(intent)
            }
        requireView().findViewById<RoundRelativeLayout>(R.id.view_add_fee_increment)
            .setOnClickListener {

                // The same rule holds for fee increments: no editor opens until at least one fee
                // exists.
                if (feeList.size == 0) {
                    ToastUtils.showShort("请先新增费用条款")
                    return@setOnClickListener
                }

                val intent = Intent(context, AddFeeIncrementActivity::class.java)
                intent.putExtra("list", feeList)
                startActivity.launch(intent)
            }
    }

    /**
     * Reassigns all four lists into the agreement detail, so the detail holds the current items
     * even if it was linked to other lists. It runs no validation and returns true whether or not
     * a detail exists.
     */
    fun check(): Boolean {

        agreementDetailEnity?.let {
            it.tolls = feeList
            it.bonds = bondList
            it.feeIncrementForms = feeIncrementList
            it.contractDiscount = preferentialList
        }

        return true
    }
}
