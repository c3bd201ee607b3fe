/*
 * Lets the user pick one repair item from a list and returns it to the caller. start opens the
 * screen for a result and passes in the currently selected id. onInit gives that id to the
 * adapter, and onLoad supplies three fixed entries. Tapping an entry sends it back under the
 * "data" extra.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RepairSubject
import com.solsarex.smart_platform.ui.widget.RepairSubjectAdapter

/**
 * Desc 选择维修项目
 */
class RepairSubjectActivity : ListActivity<RepairSubjectAdapter, RepairSubject>() {

    companion object {
        fun start(activity: Activity, id: String?) {
            val intent = Intent(activity, RepairSubjectActivity::class.java)
            intent.putExtra("id", id)
            // Callers should match request code 147 in onActivityResult.
            activity.startActivityForResult(intent, 147)
        }
    }

    override fun onCreateAdapter(): RepairSubjectAdapter {
        return RepairSubjectAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择维修项目")
        // A null id passes through unchanged when no item was selected before.
        adapter.selectId = intent.getStringExtra("id")
    }

    /**
     * Builds the same fixed three-item list on every call, whatever the value of isLoadMore.
     */
    override fun onLoad(isLoadMore: Boolean) {
        val list = ArrayList<RepairSubject>()
        list.add(RepairSubject().apply { id = "1"; name = "上下水管道维修"; amount = 200.00 })
        list.add(RepairSubject().apply { id = "2"; name = "电脑维修"; amount = 100.00 })
        list.add(RepairSubject().apply { id = "3"; name = "中央空调维修"; amount = 360.00 })
        onLoadSuccess(list)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent()
        // Reads the tapped entry from the inherited list, not from the local list built in onLoad.
        intent.putExtra("data", list[position])
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.layout_recycler_view
    }
}
