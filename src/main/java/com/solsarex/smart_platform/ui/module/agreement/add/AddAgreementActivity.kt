/*
 * Drives a three-step wizard for creating, copying or editing an agreement, with one fragment per
 * step stacked in a single container and switched by hide/show. The companion launchers pass an
 * AgreementDetailEnity under the "data" extra, and startEdit also sets the "edit" action and an
 * isEditAgreement flag; onCreate reads these into agreementDetail and creates an empty entity when
 * none was passed. mStepIndex is the shared position the bottom buttons move, and each move must
 * update the fragments, the StepView and the buttons together. Step 0 advances only after the info
 * fragment's check passes and a server validation answers, while the final step and the save
 * button hand agreementDetail to addContract, which picks the service call.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.ui.fragment.BaseFragment
import cn.solsarex.android.common.util.ToastUtils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.ValiDateState
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.module.agreement.AgreementDetailActivity
import com.solsarex.smart_platform.ui.view.StepView
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.HttpObserver

class AddAgreementActivity : ToolbarActivity() {

    /**
     * Entity sent by every save path; onCreate makes it non-null, which the !! uses in the button
     * handlers rely on.
     */
    var agreementDetail: AgreementDetailEnity? = null
    /**
     * Read from the intent in onCreate; when true together with the "edit" action, a completed
     * save goes to addContractForChange, and leaving step 0 stores the current contractNo as
     * oldContractNo.
     */
    var isEditAgreement = false

    lateinit var mAddInfoFragment: AddInfoFragment
    lateinit var mAddFeeFragment: AddFeeFragment
    lateinit var mAddContentFragment: AddContentFragment

    /**
     * Index of the visible step, 0 to 2: tv_pre is hidden at 0 and tv_next submits instead of
     * advancing at 2, so the buttons keep it in range.
     */
    var mStepIndex = 0
    /**
     * Order matches the step indexes, so mFragmentList[mStepIndex] is the fragment on screen.
     */
    var mFragmentList = ArrayList<BaseFragment>()


    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AddAgreementActivity::class.java))
        }

        fun startCopy(context: Context, detailEnity: AgreementDetailEnity) {
            val intent = Intent(context, AddAgreementActivity::class.java)
            intent.putExtra("data", detailEnity)
            context.startActivity(intent)
        }

        fun startEdit(context: Context, detailEnity: AgreementDetailEnity, isEditAgreement: Boolean? = false) {
            val intent = Intent(context, AddAgreementActivity::class.java)
            intent.putExtra("data", detailEnity)
            intent.action = "edit"
            intent.putExtra("isEditAgreement", isEditAgreement)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_agreement)

        initToolbar()

        // Launches through start() carry no extra, so this is null and the fallback below supplies
        // an empty entity.
        val serializableExtra = intent.getSerializableExtra("data")
        if (serializableExtra != null) {
            agreementDetail = serializableExtra as AgreementDetailEnity
        }
        isEditAgreement = intent.getBooleanExtra("isEditAgreement", false)

        if (agreementDetail == null) {
            agreementDetail = AgreementDetailEnity()
        }
        // Copies the flag onto the entity so it goes out with every request built from it.
        agreementDetail?.isEditAgreement = isEditAgreement

        // initFragment must run before initEvent, because the handlers read the lateinit fragment
        // fields; refreshBottom then sets the buttons for step 0.
        initFragment()
        initEvent()
        refreshBottom()
    }

    private fun initToolbar() {
        val toolbar = layoutInflater.inflate(R.layout.toolbar_add_agreement, null);
        setToolbarContainer(toolbar)
        toolbar.findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Saves the current state as an incomplete draft; the check results are not used, and
        // isComplete = false sends it to AgreementService.addContract even in edit mode.
        toolbar.findViewById<View>(R.id.view_right).setOnClickListener {
            mAddInfoFragment?.check(false)
            mAddFeeFragment?.check()
            agreementDetail?.let {
                it.complete = false

                // When contractState is "0", the entity's id is copied into draftId before the
                // draft is sent.
                if ("0".equals(it.contractState)) {
                    it.draftId = it.id
                }
                it.startApprove = null
                addContract(isComplete = false)
            }
        }

    }


    private fun initFragment() {
        mAddInfoFragment = AddInfoFragment()
        mAddFeeFragment = AddFeeFragment()
        mAddContentFragment = AddContentFragment()

        mFragmentList.clear()
        mFragmentList.add(mAddInfoFragment)
        mFragmentList.add(mAddFeeFragment)
        mFragmentList.add(mAddContentFragment)

        // All three fragments are added once and only hidden or shown afterwards, so each step
        // keeps its views and entered data while the user moves back and forth.
        val transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, mAddInfoFragment)
        transaction.add(R.id.fragment_container, mAddFeeFragment)
        transaction.add(R.id.fragment_container, mAddContentFragment)
        transaction.hide(mAddFeeFragment)
        transaction.hide(mAddContentFragment)
        transaction.show(mAddInfoFragment)
        transaction.commit()

    }

    /**
     * Chooses the request from isComplete, the intent action and isEditAgreement. Example:
     * startEdit(..., true) then tv_save gives isComplete true, action "edit", flag true, so
     * addContractForChange runs; with the flag false editContract runs; a draft (isComplete false)
     * or a startCopy launch (no action) falls through to addContract.
     */
    fun addContract(isComplete: Boolean? = true) {
        agreementDetail?.let {

            // An entryAdminId of "0" is replaced with an empty string before sending.
            if ("0".equals(it.entryAdminId)) {
                it.entryAdminId = ""
            }

            if (isComplete == true) {
                if ("edit".equals(intent.action)) {


                    if (true == isEditAgreement) {

                        // On success this also finishes any open AgreementDetailActivity before
                        // closing itself; the return keeps editContract and addContract from also
                        // running.
                        AgreementService.addContractForChange(it)
                            .compose(ResponseTransformer.transform())
                            .compose(bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any>() {
                                override fun showProgressDialog(): Context {
                                    return this@AddAgreementActivity
                                }

                                override fun onSucceed(t: Any?) {
                                    ToastUtils.show("保存成功")
                                    ActivityUtils.finishActivity(AgreementDetailActivity::class.java)
                                    finish()
                                }
                            })

                        return

                    }


                    // Edit launched with isEditAgreement false: updates the existing agreement,
                    // then closes the detail screen and this one like the branch above.
                    AgreementService.editContract(it)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun showProgressDialog(): Context {
                                return this@AddAgreementActivity
                            }

                            override fun onSucceed(t: Any?) {
                                ToastUtils.show("保存成功")
                                ActivityUtils.finishActivity(AgreementDetailActivity::class.java)
                                finish()
                            }
                        })
                    return
                }
            }

            // Reached for drafts and for any launch without the "edit" action, such as start() and
            // startCopy(); success only closes this screen.
            AgreementService.addContract(it)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun showProgressDialog(): Context {
                        return this@AddAgreementActivity
                    }

                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("保存成功")
                        finish()
                    }
                })


        }
    }

    private fun initEvent() {
        findViewById<RoundTextView>(R.id.tv_draft).setOnClickListener {
            ToastUtils.show("保存成功")
            finish()
        }

        findViewById<RoundTextView>(R.id.tv_pre).setOnClickListener {
            // refreshFragment takes the old and new index, so it runs before mStepIndex changes.
            refreshFragment(mStepIndex, mStepIndex - 1)
            mStepIndex--
            findViewById<StepView>(R.id.step_view).setStepIndex(mStepIndex)
            refreshBottom()
        }

        findViewById<RoundTextView>(R.id.tv_save).setOnClickListener {

            // Final-step save that marks the agreement complete but does not start approval.
            agreementDetail!!.complete = true
            agreementDetail!!.startApprove = false
            addContract()
        }

        findViewById<RoundTextView>(R.id.tv_next).setOnClickListener {

            LogUtils.i("---step---index:$mStepIndex")

            // At the last step tv_next (labelled as submit for review by refreshBottom) saves with
            // startApprove = true instead of advancing.
            if (mStepIndex == 2) {

                agreementDetail!!.complete = true
                agreementDetail!!.startApprove = true
                addContract()

                return@setOnClickListener
            }

            if (mStepIndex == 0) {


                // Done before validation so the pre-edit contract number is on the entity sent to
                // validaDate and later to the save request.
                if (true == isEditAgreement) {
                    agreementDetail?.let { agreement ->
                        agreement.oldContractNo = agreement.contractNo
                    }
                }

                // When the info check fails nothing happens and the step stays at 0; the return
                // below stops the generic advance from running in either case.
                if (mAddInfoFragment.check()) {

                    AgreementService.validaDate(agreementDetail!!)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<ValiDateState>() {
                            // Only states "1" and "2" advance; a null result or any other state
                            // leaves the user on step 0.
                            override fun onSucceed(t: ValiDateState?) {
                                // State "1": the property is already bound to another merchant, so confirm first
                                if (t?.state == "1") {
                                    val dialog = CommonConfirmDialog(this@AddAgreementActivity, "提示", "此物业已有绑定其它商家，通过合同将会变更商家，确定是否变更?")
                                    dialog.setListener(object : CommonConfirmDialog.Listener {
                                        // Advances only if the user confirms; dismissing the
                                        // dialog keeps step 0.
                                        override fun onConfirm() {
                                            refreshFragment(mStepIndex, mStepIndex + 1)
                                            mStepIndex++
                                            findViewById<StepView>(R.id.step_view).setStepIndex(mStepIndex)
                                            refreshBottom()
                                        }
                                    })

                                    dialog.show()
                                } else if (t?.state == "2") {
                                    refreshFragment(mStepIndex, mStepIndex + 1)
                                    mStepIndex++
                                    findViewById<StepView>(R.id.step_view).setStepIndex(mStepIndex)
                                    refreshBottom()
                                }


                            }
                        })
                }

                return@setOnClickListener
            }


            if (mStepIndex == 1) {
                // The fee check's result is not consulted; step 1 always advances to step 2.
                mAddFeeFragment.check()
            }

            refreshFragment(mStepIndex, mStepIndex + 1)
            mStepIndex++
            findViewById<StepView>(R.id.step_view).setStepIndex(mStepIndex)
            refreshBottom()

        }

    }

    /**
     * Callers pass indexes 0 to 2 into mFragmentList; the hide and show happen in one transaction
     * so two steps are never visible together.
     */
    fun refreshFragment(lastIndex: Int, currentIndex: Int) {
        val transaction = supportFragmentManager.beginTransaction();
        transaction.hide(mFragmentList[lastIndex]).show(mFragmentList[currentIndex]).commit()
    }

    /**
     * Step 0 shows only next; step 1 adds previous; step 2 adds save and relabels next as the
     * submit action.
     */
    fun refreshBottom() {
        if (mStepIndex == 0) {
            findViewById<RoundTextView>(R.id.tv_pre).visibility = View.GONE
            findViewById<RoundTextView>(R.id.tv_next).visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.tv_save).visibility = View.GONE
            findViewById<RoundTextView>(R.id.tv_next).text = "下一步"
        } else if (mStepIndex == 1) {
            findViewById<RoundTextView>(R.id.tv_pre).visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.tv_next).visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.tv_save).visibility = View.GONE
            findViewById<RoundTextView>(R.id.tv_next).text = "下一步"
        } else {
            findViewById<RoundTextView>(R.id.tv_pre).visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.tv_next).visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.tv_save).visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.tv_next).text = "提交审核"
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored.
        if (Activity.RESULT_OK != resultCode) {
            return
        }


    }


}
