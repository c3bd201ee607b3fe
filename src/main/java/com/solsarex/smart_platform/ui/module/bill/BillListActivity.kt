/*
 * Hosts the bill screen: five BillFragment pages in a ViewPager tied to a SlidingTabLayout, a row
 * of four type chips, a search field and a filter link. The filter link opens BillFilterActivity
 * with the current mSearchParams, and onActivityResult replaces them with the Search returned in
 * an OK result. The selected chip lives in mType and setTypeUi redraws all chips from it. The page
 * to open first comes from the "index" extra written by start().
 */
package com.solsarex.smart_platform.ui.module.bill

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.ui.view.ClearEditText

import com.flyco.tablayout.SlidingTabLayout
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter

class BillListActivity : ToolbarActivity() {

    /**
     * Index into mTypeList of the selected chip, so 0 is tv_type_all.
     */
    var mType = 0
    private var mSearchParams = BillFilterActivity.Search()
    private var mTypeList = mutableListOf<RoundTextView>()

    /**
     * One title per page, in the same order as the fragments added in initFragment.
     */
    private var titles = listOf("全部", "待缴费", "部分缴费", "逾期", "已缴费")
    private val fragmentList = arrayListOf<BillFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_list)
        setToolbarTitle("账单管理")
        val clearEditText = findViewById<ClearEditText>(R.id.et_search)
        clearEditText.hint = "搜索商家/物业编号"
        val tvFilter = findViewById<TextView>(R.id.tv_filter)
        tvFilter.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                BillFilterActivity.start(this@BillListActivity, mSearchParams)
            }
        })
        // initFragment has to run before the index jump below, because setCurrentItem needs the
        // adapter it sets.
        initType()
        initFragment()
        val index = intent.getIntExtra("index", 0)
        // Page 0 is already showing, so only larger values move the pager. For example,
        // start(activity, 3) opens the fourth tab.
        if (index > 0) {
            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(index, true)
        }

        // Each tap builds a new CommonConfirmDialog and shows it.
        findViewById<RelativeLayout>(R.id.view_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialog = CommonConfirmDialog(this@BillListActivity, "温馨提示", "确定发送催缴短信？")
                dialog.setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {

                    }
                })
                dialog.show()
            }
        })
    }

    private fun initFragment() {
        fragmentList.clear()
        // The first page gets state -1 and the next four get 1 to 4, lining up with titles by
        // position.
        fragmentList.add(BillFragment.newInstance(-1))
        fragmentList.add(BillFragment.newInstance(1))
        fragmentList.add(BillFragment.newInstance(2))
        fragmentList.add(BillFragment.newInstance(3))
        fragmentList.add(BillFragment.newInstance(4))
        findViewById<ViewPager>(R.id.view_pager).adapter =
                ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // With five pages the limit is 4, so no page is destroyed once it has been created.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = fragmentList.size - 1
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.view_pager))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A canceled or other non-OK result leaves mSearchParams as it was.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 0x8C) {
            // data!! and the cast throw if an OK result with request code 0x8C has no Search under
            // "params".
            mSearchParams = data!!.getSerializableExtra("params") as BillFilterActivity.Search
        }
    }

    private fun initType() {
        mTypeList.clear()
        mTypeList.add(findViewById(R.id.tv_type_all))
        mTypeList.add(findViewById(R.id.tv_type_1))
        mTypeList.add(findViewById(R.id.tv_type_2))
        mTypeList.add(findViewById(R.id.tv_type_3))
        // Each listener captures its own chip index. Tapping the chip that is already selected
        // does nothing. Any other chip updates mType and redraws the row.
        mTypeList.forEachIndexed { index, tv ->
            tv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (mType != index) {
                        mType = index
                        setTypeUi()
                    }
                }
            })
        }
        // The first draw highlights the chip at the starting mType of 0 before any tap.
        setTypeUi()
    }

    /**
     * The chip at mType gets the accent color as setRvBackgroundColor's second argument and as its
     * text color. Every other chip gets 0 there and the other text color.
     */
    fun setTypeUi() {
        mTypeList.forEachIndexed { index, tv ->
            if (mType == index) {
                tv.setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062ff"))
                tv.setTextColor(Color.parseColor("#0062ff"))
            } else {
                tv.setRvBackgroundColor(Color.WHITE, 0)
                tv.setTextColor(Color.parseColor("#606060"))
            }
        }
    }

    companion object {

        /**
         * index defaults to 0, the first tab. onCreate reads it back under the same "index" key.
         */
        fun start(activity: Activity, index: Int = 0) {
            val intent = Intent(activity, BillListActivity::class.java)
            intent.putExtra("index", index)
            activity.startActivity(intent)
        }
    }
}
