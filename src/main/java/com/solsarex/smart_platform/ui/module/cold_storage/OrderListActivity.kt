/*
 * Shows cold-storage orders in five tabbed OrderFragment pages that share one filter state held
 * here: the entry/exit type, the search keyword and a Search object. Toolbar buttons, the keyword
 * box and the result from OrderFilterActivity each update that state, push it into every fragment,
 * then call refreshFragment. initFragment must run before the optional "date" extra is applied,
 * because that step writes into fragmentList.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.DateUtils

import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter
import com.solsarex.smart_platform.utils.VehicleUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_order_list.*
import kotlinx.android.synthetic.main.toolbar_cold_storage_list.view.*

class OrderListActivity : ToolbarActivity() {

    private var mAppointmentAuth: Boolean = false
    private var mRegistAuth: Boolean = false

    private lateinit var tvEnter: RoundTextView
    private lateinit var tvExit: RoundTextView
    // Starts at 1; the toolbar buttons switch it between 1 and 2, and each fragment receives it
    // through setType.
    private var mType = 1  // 1-入库 2-出库

    // Matched by index to the five fragments built in initFragment, so both lists must keep the
    // same order and length.
    private val titles = listOf("全部","待指派","待完成","已完成","已取消")
    private val fragmentList: ArrayList<OrderFragment> = ArrayList()
    // Replaced when OrderFilterActivity returns with request code 110; otherwise it keeps the
    // defaults set in Search.
    private var mSearch: Search = Search()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, view_pager)
        mAppointmentAuth = VehicleUtil.checkAuthority("1213")// 创建预约
        mRegistAuth = VehicleUtil.checkAuthority("1215")// 创建登记

        initToolbar()
        initFragment()
        // A non-empty date from start() narrows both bounds to that single day, replacing the
        // default range of the last 30 days.
        val date = intent.getStringExtra("date")
        if (!date.isNullOrEmpty()) {
            mSearch.startDate = date
            mSearch.endDate = date
            fragmentList.forEach {
                it.mSearchParam = mSearch
            }
        }

        et_search.hint = "搜索商品/仓库/档口号"
        tv_filter.visibility = View.VISIBLE
        tv_filter.setOnClickListener {
            OrderFilterActivity.start(this, mSearch)
        }
        // Unlike the package search, this has no debounce, so each edit sets the keyword on all
        // fragments and refreshes them.
        RxTextView.afterTextChangeEvents(et_search)
            .skipInitialValue()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                fragmentList.forEach { it.mKeyword = et_search.text.toString() }
                refreshFragment()
            }
    }

    private fun initToolbar() {
        val view = layoutInflater.inflate(R.layout.toolbar_cold_storage_list, null)
        setToolbarContainer(view)
        view.img_back.setOnClickListener { finish() }
        tvEnter = view.findViewById(R.id.tv_enter)
        tvExit = view.findViewById(R.id.tv_exit)
        tvEnter.setOnClickListener {
            // The guard skips the restyle and reload when the button for the current type is
            // tapped again.
            if (mType != 1) {
                mType = 1
                refreshToolbar()
                fragmentList.forEach { it.setType(mType) }
                refreshFragment()
            }
        }
        tvExit.setOnClickListener {
            if (mType != 2) {
                mType = 2
                refreshToolbar()
                fragmentList.forEach { it.setType(mType) }
                refreshFragment()
            }
        }
    }

    // The selected button gets primary-coloured text on white and the other gets the inverse, so
    // exactly one side looks active.
    private fun refreshToolbar() {
        if (mType == 1) {
            tvEnter.setTextColor(resources.getColor(R.color.colorPrimary))
            tvEnter.setRvBackgroundColor(resources.getColor(R.color.white))
            tvExit.setTextColor(resources.getColor(R.color.white))
            tvExit.setRvBackgroundColor(resources.getColor(R.color.colorPrimary))
        } else {
            tvExit.setTextColor(resources.getColor(R.color.colorPrimary))
            tvExit.setRvBackgroundColor(resources.getColor(R.color.white))
            tvEnter.setTextColor(resources.getColor(R.color.white))
            tvEnter.setRvBackgroundColor(resources.getColor(R.color.colorPrimary))
        }
    }


    private fun initFragment() {
        // Clearing first keeps exactly five fragments in the list if this runs more than once.
        fragmentList.clear()
        fragmentList.add(OrderFragment.newInstance(null))
        fragmentList.add(OrderFragment.newInstance("1"))
        fragmentList.add(OrderFragment.newInstance("2"))
        fragmentList.add(OrderFragment.newInstance("3"))
        fragmentList.add(OrderFragment.newInstance("5"))
        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // The limit is 4 for five pages, so every page stays alive once created and
        // refreshFragment can reach each one.
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager)
    }

    private fun refreshFragment() {
        fragmentList.forEach {
            // Fragments not yet attached are skipped, because refreshing one before it is added
            // would act on a fragment with no host.
            if (it.isAdded) {
                it.refresh()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result that is not OK is ignored for both request codes, so a cancelled filter keeps
        // the previous Search.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            110 -> {
                mSearch = data?.getSerializableExtra("params") as Search
                fragmentList.forEach { it.mSearchParam = mSearch }
                refreshFragment()
            }
            168 -> refreshFragment()
        }
    }

    // Serializable, so it can travel through Intent extras to the filter screen and come back
    // under "params".
    class Search : Serializable {
        var regionId: ArrayList<String>? = null// 仓库id
        /**
         * The default range is evaluated when each Search is constructed, running from 30 days ago
         * to today.
         */
        var startDate: String? = DateUtils.getLast30Days()//开始时间
        var endDate: String? = DateUtils.getToday()//结束时间
        var fullName: String? = null// 档口号
        var onlyAppointment: Boolean = false// 只显示预约
        var productId: String? = null//商品
        var payState: String? = null// 付款状态
        var productName: String? = null//商品名称

    }

    companion object {
        /**
         * With a null date, the extra is read back as null and onCreate keeps the default date
         * range.
         */
        fun start(activity: Activity, date: String? = null) {
            val intent = Intent(activity, OrderListActivity::class.java)
            intent.putExtra("date", date)
            activity.startActivity(intent)
        }
    }
}
