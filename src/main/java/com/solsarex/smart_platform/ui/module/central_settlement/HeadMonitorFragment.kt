/*
 * Shows a list of HeadMonitorEntity rows, filtered by a state tab and an optional keyword.
 * newInstance stores the state in the arguments, and onInit reads it back. onLoad builds four
 * fixed entries and keeps those whose state matches; a tab state of "0" keeps all of them. It then
 * applies the keyword filter and passes the result to onLoadSuccess. search stores a new keyword
 * and reruns onLoad.
 */
package com.solsarex.smart_platform.ui.module.central_settlement

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.ui.fragment.ListFragment

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.HeadMonitorEntity
import com.solsarex.smart_platform.ui.widget.HeadMonitorAdapter

class HeadMonitorFragment : ListFragment<HeadMonitorAdapter, HeadMonitorEntity>() {

    /**
     * Stays null until onInit runs; with no "state" argument it stays null, no branch in onLoad
     * matches, and the list is empty.
     */
    private var state: String? = null
    private var keyWord: String? = null

    companion object {
        fun newInstance(state: String): HeadMonitorFragment {
            val fragment = HeadMonitorFragment()
            val bundle = Bundle()
            bundle.putString("state", state)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.fragment_head_monitor
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        state = arguments?.getString("state")
    }

    override fun onCreateAdapter(): HeadMonitorAdapter {
        return HeadMonitorAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        val list = ArrayList<HeadMonitorEntity>()

        var item = HeadMonitorEntity()
        item.apply {
            device_no = "FX-2134001"
            // Inside apply, this is the entity, so this line sets the item's own state, while the
            // checks below read the fragment's filter state.
            this.state = "1"
            device_name = "称头名称01"
            electricity = "92"
            online_state = "1"
            abnormal_type = null
        }
        // Keeps an entry for tab "0" or for its own state; for example, tab "2" keeps FX-2134002,
        // FX-2134003 and FX-2134004.
        if(this.state == "0" || this.state == "1") {
            list.add(item)
        }

        item = HeadMonitorEntity()
        item.apply {
            device_no = "FX-2134002"
            this.state = "2"
            device_name = "称头名称01"
            electricity = "18"
            online_state = "1"
            abnormal_type = "1"
        }
        if(this.state == "0" || this.state == "2") {
            list.add(item)
        }

        item = HeadMonitorEntity()
        item.apply {
            device_no = "FX-2134003"
            this.state = "2"
            device_name = "A1-24"
            electricity = null
            online_state = "0"
            abnormal_type = "3"
        }
        if(this.state == "0" || this.state == "2") {
            list.add(item)
        }

        item = HeadMonitorEntity()
        item.apply {
            device_no = "FX-2134004"
            this.state = "2"
            device_name = "称头名称01"
            electricity = "100"
            online_state = "1"
            abnormal_type = "2"
        }
        if(this.state == "0" || this.state == "2") {
            list.add(item)
        }

        // A null or empty keyword skips filtering, so search("") clears an earlier search.
        if(keyWord.isNullOrEmpty()) {
            onLoadSuccess(list)
        } else {
            // Case-insensitive substring match on device_no or device_name; for example, "a1"
            // matches only FX-2134003 through "A1-24", so on tab "1" the result is empty.
            val afterSearch = list.filter {
                (it.device_no?.toLowerCase()?.contains(keyWord!!.toLowerCase()) == true) or
                        (it.device_name?.toLowerCase()?.contains(keyWord!!.toLowerCase()) == true)
            }.toMutableList()
            onLoadSuccess(afterSearch)
        }
    }

    /**
     * Reloads as a first page (isLoadMore false) with the state filter unchanged.
     */
    fun search(word: String) {
        this.keyWord = word

        onLoad(false)
    }

}
