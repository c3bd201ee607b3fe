/*
 * Shows repair work orders in two tabbed pagers: one for the user's own repairs and one for order
 * management. Authority checks decide whether one or both pagers are built. When both are built,
 * the two toolbar buttons switch between them. A shared Search object and the search box text are
 * pushed into every fragment of both lists, and each fragment reloads itself through
 * refreshFragment. Results from the filter screen and from other screens that return OK feed back
 * through onActivityResult.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.ToastUtils

import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter
import com.solsarex.smart_platform.utils.VehicleUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_repair_record_list.*

import java.io.Serializable

/**
 * Desc 维修记录列表
 */
class RepairRecordList : ToolbarActivity() {

    /**
     * Toggle buttons in the toolbar; they stay null until initToolbar runs, so every use goes
     * through safe calls.
     */
    var tvMy: RoundTextView? = null
    var tvManage: RoundTextView? = null
    var mAuthMyRepair = false
    var mAuthRepairManager = false
    /**
     * Holds the four pages of the first pager, in the same order as titles; it stays empty when
     * that pager is not built.
     */
    private val fragmentList = ArrayList<RepairFragment>()
    /**
     * Holds the four pages of the second pager, in the same order as titleManager.
     */
    private val fragmentList2 = ArrayList<RepairManageFragment>()
    private val titles = listOf("全部", "待完成", "已完成", "无法完成")
    private val titleManager = listOf("全部", "未指派", "已指派", "已撤销")
    /**
     * Holds the filter state shared with the filter screen; onActivityResult replaces the whole
     * object rather than editing it.
     */
    var mParams = Search()
    /**
     * Records which pager is showing, 1 for the first and 2 for the second; the filter screen also
     * receives it.
     */
    var type = 1

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, RepairRecordList::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_record_list)
        // Clears pages restored from saved state before new adapters are attached, so restored
        // fragments do not sit beside the freshly created ones.
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, view_pager, view_pager2)
        mAuthMyRepair = VehicleUtil.checkAuthority("152")
        mAuthRepairManager = VehicleUtil.checkAuthority("151")
        if (!mAuthMyRepair && !mAuthRepairManager) {
            ToastUtils.show("没有权限")
            finish()
        }
        initToolbar()
        et_search.hint = "搜索报修内容/联系人"
        tv_filter.visibility = View.VISIBLE
        tv_filter.setOnClickListener {
            RePairFilterActivity.start(this, mParams, type)
        }
        // skipInitialValue stops a refresh when subscribing; after that, every text change copies
        // the keyword into all fragments of both lists and reloads the attached ones.
        RxTextView.afterTextChangeEvents(et_search).skipInitialValue().observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                fragmentList.forEach { fragment ->
                    fragment.mKeyword = et_search.text.toString()
                }
                fragmentList2.forEach { fragment ->
                    fragment.mKeyword = et_search.text.toString()
                }
                refreshFragment()
            }
    }

    private fun initToolbar() {
        val toolbar = layoutInflater.inflate(R.layout.toolbar_repair_record_list, null)
        setToolbarContainer(toolbar)
        toolbar.findViewById<View>(R.id.img_toolbar_back).setOnClickListener { finish() }
        val imgAdd = toolbar.findViewById<View>(R.id.img_add)
        // The add button is shown if either of the two authorities is held.
        imgAdd.visibility = if (VehicleUtil.checkAuthority("193") || VehicleUtil.checkAuthority("183")) View.VISIBLE else View.GONE
        imgAdd.setOnClickListener {
            CreateRepairActivity.add(this)
        }
        val llContainer = toolbar.findViewById<LinearLayout>(R.id.ll_title)
        val tvContainer = toolbar.findViewById<TextView>(R.id.tv_toolbar_title)
        tvMy = toolbar.findViewById(R.id.tv_my)
        tvManage = toolbar.findViewById(R.id.tv_manage)
        // With both authorities, both pagers are created and the first one is shown; with one
        // authority, only its matching pager and container are set up, and a plain title replaces
        // the switch row.
        when {
            mAuthMyRepair && mAuthRepairManager -> {
                llContainer.visibility = View.VISIBLE
                tvContainer.visibility = View.GONE
                initMangeTitle()
                initFragment()
                initFragment2()
                type = 1
            }
            mAuthMyRepair -> {
                llContainer.visibility = View.GONE
                tvContainer.visibility = View.VISIBLE
                val viewContainer = this.findViewById<LinearLayout>(R.id.view_container)
                viewContainer.visibility = View.VISIBLE
                val viewContainer2 = this.findViewById<LinearLayout>(R.id.view_container2)
                viewContainer2.visibility = View.GONE
                initFragment()
            }
            mAuthRepairManager -> {
                llContainer.visibility = View.GONE
                tvContainer.visibility = View.VISIBLE
                tvContainer.text = "工单管理"
                val viewContainer = this.findViewById<LinearLayout>(R.id.view_container)
                viewContainer.visibility = View.GONE
                val viewContainer2 = this.findViewById<LinearLayout>(R.id.view_container2)
                viewContainer2.visibility = View.VISIBLE
                initFragment2()
            }
        }
        // Acts only when the selection actually changes; it recolours the buttons and swaps which
        // container is visible, and both pagers keep their loaded pages.
        tvMy?.setOnClickListener {
            if (type != 1) {
                type = 1
                initMangeTitle()
                val viewContainer = this.findViewById<LinearLayout>(R.id.view_container)
                viewContainer.visibility = View.VISIBLE
                val viewContainer2 = this.findViewById<LinearLayout>(R.id.view_container2)
                viewContainer2.visibility = View.GONE
            }
        }
        tvManage?.setOnClickListener {
            if (type != 2) {
                type = 2
                initMangeTitle()
                val viewContainer = this.findViewById<LinearLayout>(R.id.view_container)
                viewContainer.visibility = View.GONE
                val viewContainer2 = this.findViewById<LinearLayout>(R.id.view_container2)
                viewContainer2.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The selected button gets primary text on white, and the other gets white on primary.
     */
    private fun initMangeTitle() {
        if (type == 1) {
            tvMy?.setTextColor(resources.getColor(R.color.colorPrimary))
            tvMy?.setRvBackgroundColor(resources.getColor(R.color.white))
            tvManage?.setTextColor(resources.getColor(R.color.white))
            tvManage?.setRvBackgroundColor(resources.getColor(R.color.colorPrimary))
            // Switching to the first view clears repairerId in the shared filter.
            mParams.repairerId = ""
        } else {
            tvManage?.setTextColor(resources.getColor(R.color.colorPrimary))
            tvManage?.setRvBackgroundColor(resources.getColor(R.color.white))
            tvMy?.setTextColor(resources.getColor(R.color.white))
            tvMy?.setRvBackgroundColor(resources.getColor(R.color.colorPrimary))
        }
    }

    private fun initFragment() {
        // Clearing first keeps the list at exactly four pages if this runs again.
        fragmentList.clear()
        fragmentList.add(RepairFragment.newInstance(0))
        fragmentList.add(RepairFragment.newInstance(1))
        fragmentList.add(RepairFragment.newInstance(2))
        fragmentList.add(RepairFragment.newInstance(3))

        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // A size of 4 gives a limit of 3, which keeps every page alive; refreshFragment can then
        // reach all of them and not only the visible one.
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager)
    }

    private fun initFragment2() {
        fragmentList2.clear()
        fragmentList2.add(RepairManageFragment.newInstance(0))
        fragmentList2.add(RepairManageFragment.newInstance(1))
        fragmentList2.add(RepairManageFragment.newInstance(2))
        fragmentList2.add(RepairManageFragment.newInstance(3))

        view_pager2.adapter = ViewPagerAdapter(supportFragmentManager, titleManager, fragmentList2)
        view_pager2.offscreenPageLimit = fragmentList2.size - 1
        tab_layout2.setViewPager(view_pager2)
    }

    /**
     * Any result other than RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // Request code 110 returns a Search under the "data" extra; a missing extra or a null
            // value leaves the filters unchanged.
            110 -> {
                data?.let {
                    val param = it.getSerializableExtra("data") as Search?
                    param?.let { it1 ->
                        mParams = it1
                        fragmentList.forEach { fragment ->
                            fragment.mSearchParam = mParams
                        }
                        fragmentList2.forEach { fragment ->
                            fragment.mSearchParam = mParams
                        }
                        refreshFragment()
                    }
                }
            }
            // These request codes trigger a reload with the current filters and nothing more.
            131,
            129,
            130,
            114 -> {
                refreshFragment()
            }
        }
    }

    /**
     * Skips fragments that are not currently attached, such as the pages of a pager that was never
     * built.
     */
    fun refreshFragment() {
        fragmentList.forEach {
            if (it.isAdded) {
                it.refresh()
            }
        }
        fragmentList2.forEach {
            if (it.isAdded) {
                it.refresh()
            }
        }
    }

    /**
     * Serializable so it can travel through Intent extras to and from the filter screen.
     */
    class Search : Serializable {
        var propertyId: String? = null
        var propertyName: String? = null
        var areaId: String? = null
        var areaName: String? = null
        var repairerId: String? = null
        var repairerName: String? = null
        /**
         * The date range defaults to the period from DateUtils.getLast30Days() through today, set
         * when each instance is created.
         */
        var repairStartTime: String? = DateUtils.getLast30Days()
        var repairEndTime: String? = DateUtils.getToday()
    }
}
