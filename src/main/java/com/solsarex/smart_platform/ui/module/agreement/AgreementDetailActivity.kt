/*
 * Shows one contract's detail screen: it loads the contract from the server by id or by number,
 * then fills four tab pages and a bar of action buttons from the loaded entity. getDetail is the
 * single entry for loading and reloading; its success path stores the result in detailEnity, then
 * calls initFragment and initView, so both read the same entity. The tab pages are all added once
 * and switched by hide and show, keeping mTabSelectIndex in step with the visible page. Button
 * actions either open other screens, reload the detail after a change, or close this screen after
 * a void or delete succeeds; approval events on EventBus and a matching activity result also
 * trigger a reload.
 */
package com.solsarex.smart_platform.ui.module.agreement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.ui.fragment.BaseFragment
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.tabs.TabLayout
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.ApproveDetailEntity
import com.solsarex.smart_platform.entity.BtnActinEntity
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.module.agreement.add.AddAgreementActivity
import com.solsarex.smart_platform.ui.module.agreement.approval.ApprovalDetailActivity
import com.solsarex.smart_platform.ui.module.agreement.detail.BillFragment
import com.solsarex.smart_platform.ui.module.agreement.detail.ContentFragment
import com.solsarex.smart_platform.ui.module.agreement.detail.EarnestFragment
import com.solsarex.smart_platform.ui.module.agreement.detail.FeeFragment
import com.solsarex.smart_platform.ui.module.agreement.detail.FeeTypeFragment
import com.solsarex.smart_platform.ui.module.agreement.detail.InfoFragment
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.widget.BtnAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import kotlinx.android.synthetic.main.activity_agreement_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AgreementDetailActivity : ToolbarActivity() {

    /**
     * Tab order must match the order initFragment puts pages into mFragmentList, because each
     * tab's tag is its index here and selects the page at that same index.
     */
    var tabList = arrayListOf("合同信息", "费用条款", "合同文本", "保证金")

    /**
     * Stays empty until the first successful load; the tab listener reads its emptiness to tell
     * whether any page exists yet.
     */
    var mFragmentList = ArrayList<BaseFragment>()

    /**
     * Whether this field is initialized is the flag for "pages already created", checked through
     * isFragmentInitialized.
     */
    lateinit var mInfoFragment: InfoFragment

    lateinit var mFeeFragment: FeeFragment

    lateinit var mContentFragment: ContentFragment

    lateinit var mEarnestFragment: EarnestFragment

    lateinit var mBillFragment: BillFragment

    lateinit var mFeeTypeFragment: FeeTypeFragment

    /**
     * Index of the visible page in mFragmentList and of the selected tab; starts at 0 because
     * initFragment shows the info page first.
     */
    private var mTabSelectIndex = 0

    /**
     * Filled from the launch intent; getDetail prefers a non-empty id and falls back to no.
     */
    var id: String? = null
    var no: String? = null

    /**
     * Null until a load succeeds, and replaced on each reload; initView, the copy action and
     * onUserEvent all read it.
     */
    var detailEnity: AgreementDetailEnity? = null

    /**
     * Lets initFragment tell a first load, which builds the pages, from a reload, which only
     * refreshes the info page.
     */
    fun isFragmentInitialized(): Boolean = this::mInfoFragment.isInitialized

    companion object {

        /**
         * Opens the screen keyed by contract id; a null id leaves getDetail to fall back to the
         * number, which this path does not set.
         */
        fun start(activity: Activity, id: String?) {
            val intent = Intent(activity, AgreementDetailActivity::class.java)
            intent.putExtra("id", id)
            activity.startActivity(intent)
        }

        /**
         * Opens the screen keyed by contract number, for callers holding only a Context.
         */
        fun startByNo(context: Context, no: String) {
            val intent = Intent(context, AgreementDetailActivity::class.java)
            intent.putExtra("no", no)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before any load starts so that approval events reach onUserEvent for the
        // whole life of the screen; onDestroy removes it.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_agreement_detail)
        initToolbar()
        // Tabs are built before data arrives, so the tab listener must cope with mFragmentList
        // still being empty.
        initTablayout()

        id = intent.getStringExtra("id")
        no = intent.getStringExtra("no")

        // The request is asynchronous; pages and buttons appear only once it succeeds, and a
        // failed load leaves the screen without them.
        getDetail()

        // The "more" popup is built anew on each tap, with a fixed pair of actions (void and copy)
        // that does not depend on the contract state.
        tv_more.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                var layoutInflater = LayoutInflater.from(this@AgreementDetailActivity)
                var inflater = layoutInflater.inflate(R.layout.dialog_btn, null)
                // The popup is 300 pixels wide and as tall as its button list.
                val popup = PopupWindow(inflater, 300, ViewGroup.LayoutParams.WRAP_CONTENT)
                var recyclerView = inflater.findViewById<RecyclerView>(R.id.recycler_btn)
                // 设置好参数之后再show
                val positionOfView = IntArray(2)
                // Screen coordinates of the trigger view, used to place the popup above it.
                tv_more.getLocationOnScreen(positionOfView)

                popup.isOutsideTouchable = true
                // Not focusable, so the popup does not take key or focus events from the activity;
                // outside touches still reach it.
                popup.isFocusable = false
                // Placed 20 px left of the trigger and one trigger height plus 100 px above its
                // top; for a trigger at y = 1800 and 60 px tall, the popup's top lands at 1640.
                popup.showAtLocation(tv_more,
                    Gravity.NO_GRAVITY,
                    positionOfView[0] - 20,
                    positionOfView[1] - tv_more.height - 100
                )
                var listBtn = ArrayList<BtnActinEntity>()
                var btnActinEntity = BtnActinEntity()
                btnActinEntity.colors = 4
                btnActinEntity.state = 3
                btnActinEntity.title = "作废"
                listBtn.add(btnActinEntity)


                var btnActinEntity1 = BtnActinEntity()
                btnActinEntity1.title = "复制"
                btnActinEntity1.state = 5
                btnActinEntity1.colors = 4
                listBtn.add(btnActinEntity1)

                recyclerView!!.layoutManager = LinearLayoutManager(this@AgreementDetailActivity)
                var btnAdapter = BtnAdapter(listBtn)
                recyclerView.adapter = btnAdapter

                btnAdapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        // Position maps straight into listBtn because this adapter shows the whole
                        // list.
                        val actionEntity = listBtn[position]
                        when (actionEntity.state) {
                            3 -> { //作废
                                // The popup is closed before the confirm dialog opens, so only the
                                // dialog remains on screen.
                                popup.dismiss()
                                var commonConfirmDialog = CommonConfirmDialog(
                                    this@AgreementDetailActivity,
                                    "温馨提示",
                                    "作废后不可更改，确定是否作废合同？"
                                )
                                commonConfirmDialog.setListener(object : CommonConfirmDialog.Listener {
                                    override fun onConfirm() {
                                        // Uses the stored entity's id, which is null if no load
                                        // has succeeded yet.
                                        AgreementService.invalidContract(detailEnity?.id)
                                            .compose(ResponseTransformer.transform())
                                            .compose(bindUntilDestroy())
                                            .subscribe(object : HttpObserver<Any>() {
                                                override fun onSucceed(result: Any?) {
                                                    ToastUtils.showShort("操作成功")
                                                    // A voided contract closes this screen instead of
                                                    // reloading it.
                                                    finish()
                                                }
                                            })


                                    }
                                })
                                commonConfirmDialog.show()

                            }
                            5 -> {//复制
                                popup.dismiss()
                                // Copy does nothing until a detail has been loaded.
                                detailEnity?.let {
                                    AddAgreementActivity.startCopy(this@AgreementDetailActivity,it)
                                }
                            }
                        }

                    }
                })
            }

        })

    }

    /**
     * Loads by id when one is present and otherwise by number; with neither, no request is made
     * and the screen stays empty. On success it stores the entity, refreshes the pages first and
     * then rebuilds the action bar.
     */
    fun getDetail(){
        if (!id.isNullOrEmpty()) {
            id?.let {
                AgreementService.getDetail(it)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<AgreementDetailEnity>() {
                        override fun onSucceed(result: AgreementDetailEnity?) {
                            detailEnity = result
                            initFragment()
                            initView()
                        }
                    })
                // Ends the method so that a load by id never also starts a load by number.
                return
            }
        }
        // Reached only when id is null or empty.
        no?.let {
            AgreementService.getDetailByNo(it)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<AgreementDetailEnity>() {
                    override fun onSucceed(result: AgreementDetailEnity?) {
                        detailEnity = result
                        initFragment()
                        initView()
                    }
                })
        }
    }

    /**
     * Builds the action buttons from contractState and, in some states, from approveState,
     * rentState and hasPermissionToApprove; at most three are shown and the rest are reached
     * through tv_more. An unlisted contractState yields an empty list and a hidden tv_more.
     */
    fun initView() {
        detailEnity?.let {
            // Prefixes the amount with the yuan sign; a null receivables value would print as
            // "null".
            tv_amount.text = "￥" + it.receivables
            var listBtn = ArrayList<BtnActinEntity>()
            var btnActinEntity = BtnActinEntity()
            // the action buttons offered depend on the contract state
            when (it.contractState) {
                "0" -> {
                    // State "0" gives edit, copy and delete in that order.
                    var btnActinEntity1 = BtnActinEntity()
                    btnActinEntity1.title = "修改"
                    btnActinEntity1.state = 8
                    btnActinEntity1.colors = 1
                    listBtn.add(btnActinEntity1)

                    var btnActinEntity2 = BtnActinEntity()
                    btnActinEntity2.title = "复制"
                    btnActinEntity2.state = 5
                    btnActinEntity2.colors = 0
                    listBtn.add(btnActinEntity2)

                    var btnActinEntity3 = BtnActinEntity()
                    btnActinEntity3.title = "删除"
                    btnActinEntity3.state = 7
                    btnActinEntity3.colors = 0
                    listBtn.add(btnActinEntity3)
                }
                "1" -> { //复制 作废
                    // State "1" gives copy and void; change goes in front unless rentState is "3",
                    // giving change, copy, void, or just copy, void.
                    var btnActinEntity2 = BtnActinEntity()
                    btnActinEntity2.title = "复制"
                    btnActinEntity2.state = 5
                    btnActinEntity2.colors = 0
                    listBtn.add(btnActinEntity2)

                    var btnActinEntity3 = BtnActinEntity()
                    btnActinEntity3.title = "作废"
                    btnActinEntity3.state = 3
                    btnActinEntity3.colors = 0
                    listBtn.add(btnActinEntity3)


                    if ("3" != it.rentState)
                    {
                        var btnActinEntity1 = BtnActinEntity()
                        btnActinEntity1.title = "变更"
                        btnActinEntity1.state = 0
                        btnActinEntity1.colors = 1
                        // Inserted at index 0, so with the right-to-left grid it is drawn in the
                        // rightmost cell.
                        listBtn.add(0, btnActinEntity1)
                    }


                }
                "2" -> { // 变更 复制 作废

                    // The list is still empty here, so appending puts change first, giving the
                    // same order as state "1".
                    if ("3" != it.rentState)
                    {
                        var btnActinEntity1 = BtnActinEntity()
                        btnActinEntity1.title = "变更"
                        btnActinEntity1.state = 0
                        btnActinEntity1.colors = 1
                        listBtn.add(btnActinEntity1)

                    }


                    var btnActinEntity2 = BtnActinEntity()
                    btnActinEntity2.title = "复制"
                    btnActinEntity2.state = 5
                    btnActinEntity2.colors = 0
                    listBtn.add(btnActinEntity2)

                    var btnActinEntity3 = BtnActinEntity()
                    btnActinEntity3.title = "作废"
                    btnActinEntity3.state = 3
                    btnActinEntity3.colors = 0
                    listBtn.add(btnActinEntity3)


                }
                "3" -> {
                    // States "3" through "6" offer only copy.
                    var btnActinEntity2 = BtnActinEntity()
                    btnActinEntity2.title = "复制"
                    btnActinEntity2.state = 5
                    btnActinEntity2.colors = 0
                    listBtn.add(btnActinEntity2)


                }
                "4" -> {
                    var btnActinEntity2 = BtnActinEntity()
                    btnActinEntity2.title = "复制"
                    btnActinEntity2.state = 5
                    btnActinEntity2.colors = 0
                    listBtn.add(btnActinEntity2)
                }
                "5" -> {
                    var btnActinEntity2 = BtnActinEntity()
                    btnActinEntity2.title = "复制"
                    btnActinEntity2.state = 5
                    btnActinEntity2.colors = 0
                    listBtn.add(btnActinEntity2)
                }
                "6" -> {
                    var btnActinEntity2 = BtnActinEntity()
                    btnActinEntity2.title = "复制"
                    btnActinEntity2.state = 5
                    btnActinEntity2.colors = 0
                    listBtn.add(btnActinEntity2)
                }
                "-1" -> {

                    // For state "-1", copy is added first and the other buttons are placed around
                    // it by approveState.
                    var btnActinEntity2 = BtnActinEntity()
                    btnActinEntity2.title = "复制"
                    btnActinEntity2.state = 5
                    btnActinEntity2.colors = 0
                    listBtn.add(btnActinEntity2)

                    // Set when approveState is "-1" or any value other than "0" and "3"; only then
                    // can change be offered.
                    var isAuditOrAgree = false

                    if ("-1" == it.approveState) {

                        var btnActinEntity1 = BtnActinEntity()
                        btnActinEntity1.title = "提交审批"
                        btnActinEntity1.state = 9
                        btnActinEntity1.colors = 1
                        // Example with approveState "-1" and rentState not "3": copy, then submit
                        // in front, then change in front, then void at the end gives change,
                        // submit, copy, void; four buttons, so void moves to the popup path.
                        listBtn.add(0, btnActinEntity1)
                        isAuditOrAgree = true

                    } else if ("0" == it.approveState || "3" == it.approveState) {
                        // Compared with true so that a null permission counts as no permission;
                        // states "0" and "3" never add change.
                        if (it.hasPermissionToApprove == true) {

                            var btnActinEntity1 = BtnActinEntity()
                            btnActinEntity1.title = "签订审批"
                            btnActinEntity1.state = 10
                            btnActinEntity1.colors = 1
                            listBtn.add(0, btnActinEntity1)

                        }
                    } else {
                        isAuditOrAgree = true
                    }

                    // A rentState of "3" suppresses change in every contract state that offers it.
                    if ("3" != it.rentState)
                    {
                        if (isAuditOrAgree) {
                            var btnActinEntity1 = BtnActinEntity()
                            btnActinEntity1.title = "变更"
                            btnActinEntity1.state = 0
                            btnActinEntity1.colors = 1
                            listBtn.add(0, btnActinEntity1)
                        }
                    }

                    // Void is always last here, so it is the first to drop out of the bar when
                    // more than three buttons exist.
                    var btnActinEntity3 = BtnActinEntity()
                    btnActinEntity3.title = "作废"
                    btnActinEntity3.state = 3
                    btnActinEntity3.colors = 0
                    listBtn.add(btnActinEntity3)
                }
            }

            // INVISIBLE rather than GONE keeps the trigger's space in the layout when it is
            // hidden.
            if (listBtn.size > 3) {
                tv_more.visibility = View.VISIBLE
            } else {
                tv_more.visibility = View.INVISIBLE
            }

            // subList is a view of the first three entries, so positions in listBtn1 equal
            // positions in listBtn.
            var listBtn1 = if(listBtn.size > 3) listBtn.subList(0,3) else listBtn

            var btnAdapter = BtnAdapter(listBtn1)

            val layoutParams = GridLayoutManager(
                this@AgreementDetailActivity,
                3
            )
            recycler_btn.layoutManager = layoutParams
            recycler_btn.adapter = btnAdapter
            // Right-to-left layout puts the first entry in the rightmost cell of the three-column
            // grid.
            recycler_btn.layoutDirection = View.LAYOUT_DIRECTION_RTL



            btnAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {

                    // Safe to index listBtn because the shown buttons are its first entries in the
                    // same order.
                    val actionEntity = listBtn[position]
                    when (actionEntity.state) {
                        8 -> { //修改
                            // Edit mode passes the current entity to AddAgreementActivity.
                            AddAgreementActivity.startEdit(this@AgreementDetailActivity, it)
                        }
                        7 -> { //删除
                            var commonConfirmDialog = CommonConfirmDialog(this@AgreementDetailActivity, "温馨提示", "是否删除合同？")

                            commonConfirmDialog.setListener(object : CommonConfirmDialog.Listener {
                                override fun onConfirm() {
                                    // A deleted contract closes the screen on success, like void.
                                    AgreementService.deldelDraftContract(it.id)
                                            .compose(ResponseTransformer.transform())
                                            .compose(bindUntilDestroy())
                                            .subscribe(object : HttpObserver<Any>() {
                                                override fun onSucceed(result: Any?) {
                                                    ToastUtils.showShort("操作成功")
                                                    finish()
                                                }
                                            })

                                }
                            })
                            commonConfirmDialog.show()

                        }
                        9 -> { //"提交审批"
                            var commonConfirmDialog = CommonConfirmDialog(this@AgreementDetailActivity, "提示", "是否提交审批")

                            commonConfirmDialog.setListener(object : CommonConfirmDialog.Listener {
                                override fun onConfirm() {
                                    // Reads the latest stored entity at confirm time; the !! fails
                                    // if its id is null.
                                    detailEnity?.let {
                                        AgreementService.submitApproval(it.id!!)
                                                .compose(ResponseTransformer.transform())
                                                .compose(bindUntilDestroy())
                                                .subscribe(object : HttpObserver<Any>() {
                                                    override fun onSucceed(result: Any?) {
                                                        ToastUtils.showShort("操作成功")
                                                        // Reloads instead of finishing, so the button bar is
                                                        // rebuilt and the info page refreshed for the new
                                                        // approval state.
                                                        getDetail()
                                                    }
                                                })

                                    }


                                }
                            })
                            commonConfirmDialog.show()
                        }
                        10 -> { //"签订审批"
                            // The approval screen is started for a result; onActivityResult and
                            // onUserEvent both reload this screen afterwards.
                            ApprovalDetailActivity.startActivityForResult(this@AgreementDetailActivity,null,it.approveId)
                        }
                        0 -> { //"变更"
                            // The extra true argument opens the editor in change mode rather than
                            // plain edit.
                            AddAgreementActivity.startEdit(this@AgreementDetailActivity, it, true)
                        }
                        5 -> {//复制
                            AddAgreementActivity.startCopy(this@AgreementDetailActivity,it)
                        }
                        3 -> { //作废
                            var commonConfirmDialog = CommonConfirmDialog(
                                    this@AgreementDetailActivity,
                                    "温馨提示",
                                    "作废后不可更改，确定是否作废合同？"
                            )
                            commonConfirmDialog.setListener(object : CommonConfirmDialog.Listener {
                                override fun onConfirm() {
                                    AgreementService.invalidContract(it.id)
                                            .compose(ResponseTransformer.transform())
                                            .compose(bindUntilDestroy())
                                            .subscribe(object : HttpObserver<Any>() {
                                                override fun onSucceed(result: Any?) {
                                                    ToastUtils.showShort("操作成功")
                                                    finish()
                                                }
                                            })


                                }
                            })
                            commonConfirmDialog.show()

                        }

                    }

                }
            })
        }
    }

    private fun refreshUi() {
        val stringExtra = intent.getStringExtra("state")
        tvRefund.visibility = View.GONE
        tvReNew.visibility = View.GONE
        tvChange.visibility = View.GONE
        tvRevoke.visibility = View.GONE
        tvDelete.visibility = View.GONE
        tvCopy.visibility = View.GONE
        tvEdit.visibility = View.GONE
        when (stringExtra) {
            "1" -> {
                tvRefund.visibility = View.VISIBLE
                tvReNew.visibility = View.VISIBLE
                tvChange.visibility = View.VISIBLE
                tvRevoke.visibility = View.VISIBLE
            }
            "2" -> {
                tvRevoke.visibility = View.VISIBLE
                tvCopy.visibility = View.VISIBLE
            }
            "3" -> {
                tvCopy.visibility = View.VISIBLE
                tvReNew.visibility = View.VISIBLE
            }
            "4" -> {
                tvDelete.visibility = View.VISIBLE
                tvCopy.visibility = View.VISIBLE
                tvEdit.visibility = View.VISIBLE
            }
            "5" -> {
                tvCopy.visibility = View.VISIBLE
            }
            "6" -> {
                tvCopy.visibility = View.VISIBLE
            }
            "7" -> {
                tvDelete.visibility = View.VISIBLE
                tvCopy.visibility = View.VISIBLE
            }
        }
        mInfoFragment.refreshState(stringExtra)
    }

    /**
     * Installs a custom toolbar whose back button closes the screen and whose right-hand view
     * opens a confirm dialog.
     */
    private fun initToolbar() {
        val toolbarView = layoutInflater.inflate(R.layout.toolbar_agreement_detail, null)
        setToolbarContainer(toolbarView)
        toolbarView.findViewById<View>(R.id.iv_toolbar_back).setOnClickListener {
            finish()
        }
        toolbarView.findViewById<View>(R.id.view_right).setOnClickListener {

            var commonConfirmDialog = CommonConfirmDialog(this, "温馨提示", "确定向【示例商户】发送催缴短信？")
            commonConfirmDialog.setListener(object : CommonConfirmDialog.Listener{
                override fun onConfirm() {
                }
            })
            commonConfirmDialog.show()
        }
    }

    /**
     * On the first load it creates the four pages, hands each the entity, records them in tab
     * order, and adds them all to one container with only the info page visible; on later loads
     * only the info page gets the new entity and redraws.
     */
    private fun initFragment() {
        if (isFragmentInitialized()) {
            mInfoFragment.agreementDetailEnity = detailEnity
            mInfoFragment.initView()
        } else {
            mInfoFragment = InfoFragment()
            mFeeFragment = FeeFragment()
            mContentFragment = ContentFragment()
            mEarnestFragment = EarnestFragment()

            mInfoFragment.agreementDetailEnity = detailEnity
            mFeeFragment.agreementDetailEnity = detailEnity
            mContentFragment.agreementDetailEnity = detailEnity
            mEarnestFragment.agreementDetailEnity = detailEnity

            // Cleared before filling so the list always holds exactly the four pages in tab order.
            mFragmentList.clear()
            mFragmentList.add(mInfoFragment)
            mFragmentList.add(mFeeFragment)
            mFragmentList.add(mContentFragment)
            mFragmentList.add(mEarnestFragment)

            // All pages are added in one transaction and then switched by hide and show, so each
            // keeps its state while hidden.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, mInfoFragment)
                .add(R.id.fragment_container, mFeeFragment)
                .add(R.id.fragment_container, mContentFragment)
                .add(R.id.fragment_container, mEarnestFragment)
                .hide(mFeeFragment)
                .hide(mContentFragment)
                .hide(mEarnestFragment)
                .show(mInfoFragment)
                .commit()
        }
    }

    /**
     * Builds one tab per title with its index as tag and switches pages on selection; it does not
     * touch fragments until they exist.
     */
    private fun initTablayout() {
        tablayout.removeAllTabs()
        tabList.forEachIndexed { index, it ->
            val text = tablayout.newTab()
            // The index stored here is the only thing onTabSelected reads to pick the page.
            text?.tag = index
            text?.text = it
            tablayout.addTab(text)
        }
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The cast holds because every tab added above carries an Int tag.
                val index = tab?.tag as Int
                if (index != mTabSelectIndex) {
                    // Before the first load succeeds there are no pages, so the switch is refused.
                    if (mFragmentList.isEmpty()) {
                        // Nothing to switch to yet, so the tab bar returns to the shown page.
                        tablayout.post { tablayout.getTabAt(mTabSelectIndex)?.select() }
                        return
                    }
                    // Hides the current page and shows the chosen one in one transaction, then
                    // records the new index so the next switch hides the right page.
                    supportFragmentManager.beginTransaction()
                            .hide(mFragmentList[mTabSelectIndex])
                            .show(mFragmentList[index])
                            .commit()
                    mTabSelectIndex = index
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * Shows or removes the bottom bar; GONE frees its space for the content above.
     */
    fun showBottomView(flag: Boolean) {
        view_bottom.visibility = if (flag) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus holds no reference to a destroyed
        // screen.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so getDetail and the UI updates it triggers run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(approveDetailEntity: ApproveDetailEntity) {
        // Reloads only for an approval event whose id matches this contract's approveId, and only
        // once a detail has been loaded.
        if(detailEnity != null && approveDetailEntity.id == detailEnity!!.approveId ){
            getDetail()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK is ignored.
        if(resultCode != Activity.RESULT_OK){
            return
        }

        when (requestCode) {
            // Request code 164 with RESULT_OK reloads the detail; other codes are ignored.
            164 -> {
                getDetail()
            }
        }

    }
}
