/*
 * Shows the reading history of a single meter as a list. onLoad builds two fixed records, each
 * with a time, a previous and a current reading and type "1", and hands them to the base
 * ListActivity through onLoadSuccess. The title names the meter directly.
 */
package com.solsarex.smart_platform.ui.module.electricity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ElectricityRecord
import com.solsarex.smart_platform.ui.widget.ElectricityRecordAdapter

class ElectricityRecordActivity : ListActivity<ElectricityRecordAdapter, ElectricityRecord>() {

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ElectricityRecordActivity::class.java))
        }
    }


    /**
     * Uses a generic layout that holds only a recycler view, since the screen adds no other
     * controls.
     */
    override fun onCreateContentResId() = R.layout.layout_recycler_view

    override fun onCreateAdapter(): ElectricityRecordAdapter {
        return ElectricityRecordAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("【C1-24档口水表】抄表记录")
    }

    /**
     * Records are listed newest first, and each one's previous reading equals the next older one's
     * current reading: 800.00 links the two entries.
     */
    override fun onLoad(isLoadMore: Boolean) {
        val array = ArrayList<ElectricityRecord>()

        ElectricityRecord().run {
            time = "2022-02-07 15:21:30"
            last = "800.00"
            current = "1000.00"
            type = "1"
            array.add(this)
        }

        ElectricityRecord().run {
            time = "2022-01-07 15:21:30"
            last = "700.00"
            current = "800.00"
            type = "1"
            array.add(this)
        }

        onLoadSuccess(array)
    }
}
