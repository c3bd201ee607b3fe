/*
 * Shows approval records on three ApprovalFragment pages inside a view pager with tabs, and every
 * page shares one Search object as its query. The search box and the filter screen both write into
 * that object and then call refresh, which reloads only the visible page. initNum puts the counts
 * from a list response into the tab titles. setContentView must run before removeRestoredPages and
 * initFragment, because both use view_pager.
 */
package com.solsarex.smart_platform.ui.module.agreement.approval

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ApprovalListEntity
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter
import com.solsarex.smart_platform.utils.Constant

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_manage_list.*

import java.io.Serializable
import java.util.concurrent.TimeUnit

class ManageListActivity : ToolbarActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ManageListActivity::class.java))
        }
    }

    var pagerAdapter: ViewPagerAdapter? = null
    /**
     * The order of this list matches the titles and the tabs, so an index from
     * view_pager.currentItem picks the fragment that is on screen.
     */
    private val fragmentList = java.util.ArrayList<ApprovalFragment>()
    private var titles = listOf("我的申请", "待我审批", "已审批")
    /**
     * The same instance goes to every fragment and is changed in place, so the keyword and the
     * filter fields stay together in one query.
     */
    var params:Search = Search()
    private var searchDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_list)
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, view_pager)
        initFragment()

        et_search.hint = "搜索审批编号/申请人手机号"
        tv_filter.visibility = View.VISIBLE
        initEvent()
        // skipInitialValue keeps the starting empty text from causing a refresh. debounce only
        // passes text on after typing pauses for the set number of milliseconds. It emits on
        // RxJava's computation scheduler by default, so observeOn switches back to the main thread
        // before the views are read.
        searchDisposable = RxTextView.textChanges(et_search)
            .skipInitialValue()
            .debounce(Constant.TEXT_CHANGE_TIME_SPAN_1, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                params.keyword = et_search.text.toString()
                refresh()
            }

    }

    fun initEvent() {
        tv_filter.setOnClickListener {
            FilterActivity.start(this, params)
        }
    }

    /**
     * Each count is added to the title for its own page. For example, a wait_num of 5 turns the
     * second title into the base text followed by "(5)".
     */
    fun initNum(other: ApprovalListEntity.Other) {
        titles = listOf("我的申请(${other.carbon_num})", "待我审批(${other.wait_num})", "已审批(${other.approved_num})")
        pagerAdapter?.setTitles(titles)
        pagerAdapter?.notifyDataSetChanged()
        // The tab strip is bound again with the new titles. onPageSelected then marks the current
        // page's tab again.
        tab_layout.setViewPager(view_pager, titles.toTypedArray())
        tab_layout.onPageSelected(view_pager.currentItem)
    }

    private fun initFragment() {
        fragmentList.clear()
        fragmentList.add(ApprovalFragment.newInstance(3, params))
        fragmentList.add(ApprovalFragment.newInstance(1, params))
        fragmentList.add(ApprovalFragment.newInstance(2, params))
        pagerAdapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        view_pager.adapter = pagerAdapter
        // With three fragments the limit is 2, so the pager keeps every page created no matter
        // which one is showing.
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager)
    }

    /**
     * Reassigning params only matters if a fragment holds a different object. Only the visible
     * page reloads now.
     */
    fun refresh() {
        fragmentList.forEach {
            it.params = params
        }
        fragmentList[view_pager.currentItem].refresh()
    }

    override fun onDestroy() {
        // Disposing before super stops a pending debounced emission from reaching views after the
        // activity is destroyed.
        searchDisposable?.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the result is cancelled or unsuccessful, params stays as it was and nothing
        // reloads.
        if (resultCode != Activity.RESULT_OK){
            return
        }
        when (requestCode) {
            138 -> if (data != null) {
                // The nullable cast returns null when the extra is missing. An extra of a
                // different type would still throw.
                val search = data.getSerializableExtra("data") as Search?
                if (search == null){
                    return
                }
                // Copy the filter fields into the shared params, keeping the current keyword
                params.businessType = search.businessType
                params.busnessTypeName = search.busnessTypeName
                params.applyEndTime = search.applyEndTime
                params.applyStartTime = search.applyStartTime
                params.approveId = search.approveId
                params.approveName = search.approveName
                params.adminId = search.adminId
                params.applicantName = search.applicantName
                params.approveEndTime = search.approveEndTime
                params.approveStartTime = search.approveStartTime
                params.sellerId = search.sellerId
                refresh()
            }
        }
    }

    class Search: Serializable {
        /// 关键字
        var keyword: String? = null

        /// 业务类型id
        var businessType: String? = null

        /// 业务类型名
        var busnessTypeName: String? = null
        /// 创建开始时间
        var applyStartTime: String? = null
        /// 创建结束时间
        var applyEndTime: String? = null

        /// 审批人id
        var approveId: String? = null
        /// 审批人名
        var approveName: String? = null
        /// 操作人id
        var adminId: String? = null
        /// 操作人名
        var applicantName: String? = null
        /// 审批开始时间
        var approveStartTime: String? = null
        /// 审批结束时间
        var approveEndTime: String? = null
        /// 商家id
        var sellerId: String? = null
    }
}
