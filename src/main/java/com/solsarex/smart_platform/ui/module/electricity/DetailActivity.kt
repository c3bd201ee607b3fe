/*
 * Shows one meter's details across three tabs: basic info, bills and reading records. Each tab is
 * backed by a view kept in viewList in the same order as tabList. onCreate fills the two
 * RecyclerView lists, wires both action buttons to a bottom input dialog, builds the custom
 * toolbar and then calls initTab with the index extra that start passes in. Switching tabs hides
 * the view at mTabSelectIndex and shows the one whose tab tag matches, so that field has to keep
 * naming the visible view.
 */
package com.solsarex.smart_platform.ui.module.electricity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import com.google.android.material.tabs.TabLayout
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ElectricityBill
import com.solsarex.smart_platform.entity.ElectricityRecord
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.widget.ElectricityBillAdapter
import com.solsarex.smart_platform.ui.widget.ElectricityRecordAdapter
import kotlinx.android.synthetic.main.activity_detail.*
import kotlin.random.Random

class DetailActivity : ToolbarActivity() {

    /**
     * Position of the tab whose view is currently visible; it starts at 0 to match the first tab.
     */
    private var mTabSelectIndex = 0
    var tabList = arrayListOf("基本信息", "账单列表", "抄表记录")
    var viewList = arrayListOf<View>()

    private val mBillList = mutableListOf<ElectricityBill>()
    private val mBillAdapter = ElectricityBillAdapter(mBillList)

    private val mRecordList = mutableListOf<ElectricityRecord>()
    private val mRecordAdapter = ElectricityRecordAdapter(mRecordList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        rv_bill.layoutManager = LinearLayoutManager(this)
        rv_bill.adapter = mBillAdapter
        mBillList.clear()
        // Adds three identical bill rows.
        for (i in 0..2) {
            mBillList.add(ElectricityBill().apply {
                month = "2022年8月"
                value = "20.55"
                time = "2022-8-1 18:01:03"
                amount = "78.66"
            })
        }
        mBillAdapter.notifyDataSetChanged()

        rv_record.layoutManager = LinearLayoutManager(this)
        rv_record.adapter = mRecordAdapter
        mRecordList.clear()
        mRecordList.add(ElectricityRecord().apply {
            time = "2022-02-07 15:21:30"
            last = "800.00"
            current = "1000.00"
            type = "1"
        })
        mRecordList.add(ElectricityRecord().apply {
            time = "2022-01-07 15:21:30"
            last = "700.00"
            current = "800.00"
            type = "1"
        })
        mRecordAdapter.notifyDataSetChanged()

        // Both action buttons open the same reading dialog.
        tv_do1.setOnClickListener {
            showCheckDialog()
        }
        tv_do2.setOnClickListener {
            showCheckDialog()
        }

        initToolbar()
        initTab(intent.getIntExtra("index", 0))
    }

    private fun showCheckDialog() {
        val v = layoutInflater.inflate(R.layout.dialog_electricity_check, null)
        val view_check = v.findViewById<View>(R.id.view_check)
        val etv_amount = v.findViewById<EditText>(R.id.etv_amount)
        val tv_confirm = v.findViewById<TextView>(R.id.tv_confirm)
        val dialog: AlertDialog = AlertDialog.Builder(this).create()
        dialog.setView(v)
        dialog.show()
        // The window is adjusted after show(): it is pinned to the bottom at full width with a
        // transparent background.
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //允许对话框内的输入框弹出软键盘
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        //弹出对话框时总是显示软键盘
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        // Fills the input with a random reading from 100 to 999, since nextInt excludes its upper
        // bound.
        view_check.setOnClickListener {
            etv_amount.setText(Random.nextInt(100, 1000).toString())
        }
        tv_confirm.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun initToolbar() {
        // The inflated layout replaces the toolbar contents, so back, the title and the right
        // action are wired here on its own views.
        val v = layoutInflater.inflate(R.layout.toolbar_agreement_detail, null)
        setToolbarContainer(v)
        val view_back = v.findViewById<View>(R.id.view_back)
        val view_right = v.findViewById<View>(R.id.view_right)
        val tv_title = v.findViewById<TextView>(R.id.tv_title)

        view_back.setOnClickListener {
            finish()
        }
        view_right.setOnClickListener {
            val dialog = CommonConfirmDialog(this, "温馨提示", "确定向【示例商户】发送催缴短信？")
            dialog.listener = object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                }
            }
            dialog.show()
        }
        tv_title.text = "表计详情"
    }

    private fun initTab(index: Int) {
        tablayout.removeAllTabs()
        // Each tab's tag holds its position, which onTabSelected casts back to Int to index
        // viewList.
        for((i,s) in tabList.withIndex()) {
            val tab = tablayout.newTab()
            tab.tag = i
            tab.text = s
            tablayout.addTab(tab)
        }
        // viewList must follow the order of tabList, since tab tags are used as indices into it.
        viewList.clear()
        viewList.add(view_info)
        viewList.add(view_bill)
        viewList.add(view_record)

        // The listener is registered before the initial select() below, so selecting the start tab
        // also updates mTabSelectIndex; otherwise the next switch would hide the wrong view.
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val nTmpTabId = tab?.tag as Int
                // Skips the swap when the selected tab is already the tracked one.
                if (nTmpTabId != mTabSelectIndex) {
                    viewList[mTabSelectIndex].visibility = View.GONE
                    viewList[nTmpTabId].visibility = View.VISIBLE
                    mTabSelectIndex = nTmpTabId
                }
            }
        })
        // For index 0 nothing changes, since tab 0 and mTabSelectIndex already agree. For index 2,
        // every view but view_record is hidden, then selecting tab 2 runs the listener, which sets
        // mTabSelectIndex to 2. The index must be 0 to 2: getTabAt returns null above that and the
        // !! throws.
        if (index > 0) {
            for ((i, view) in viewList.withIndex()) {
                view.visibility = if (i == index) View.VISIBLE else View.GONE
            }
            tablayout.getTabAt(index)!!.select()
        }
    }

    companion object {

        /**
         * index: 为0时: 基本信息
         *        为1时: 账单列表
         *        为2时: 抄表记录
         */
        fun start(activity: Activity, index: Int = 0) {
            val intent = Intent(activity, DetailActivity::class.java)
            // onCreate reads this extra back with a default of 0.
            intent.putExtra("index", index)
            activity.startActivity(intent)
        }
    }
}
