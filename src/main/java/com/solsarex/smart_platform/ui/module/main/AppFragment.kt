/*
 * Shows the user's menu entries in a four-column grid and passes taps on to MainActivity. onLoad
 * fetches the entries through UserService and refills the one list the adapter was built on, so
 * notifyDataSetChanged is enough to redraw. onInit wires the grid, the item clicks and the confirm
 * button, which opens FunctionEditDialog.
 */
package com.solsarex.smart_platform.ui.module.main

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ProgressFragment
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.view.dialog.FunctionEditDialog
import com.solsarex.smart_platform.ui.widget.AppAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil
import kotlinx.android.synthetic.main.frag_app.*

/**
 * 我的应用
 */
class AppFragment : ProgressFragment() {

    // The adapter and the click handler both read this same list instance, so it has to be changed
    // in place and never swapped for a new list.
    private var mDataList = ArrayList<HomeItemEntity>()
    private var mAppAdapter = AppAdapter(mDataList)

    override fun onLoad() {
        UserService.getAllUserMenu()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<HomeItemEntity>>() {
                    override fun onSucceed(t: List<HomeItemEntity>?) {
                        // A null result leaves the current entries as they are instead of emptying
                        // the grid.
                        if (t != null) {
                            mDataList.clear()
                            mDataList.addAll(t)
                            // This runs after the refill and before the notify, so any change it
                            // makes to the list is what gets drawn.
                            VehicleUtil.checkUserWorkbench(mDataList)
                            mAppAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    override fun onCreateContentResId(): Int {
        return R.layout.frag_app
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        rv.layoutManager = GridLayoutManager(context, 4)
        rv.adapter = mAppAdapter
        // The position is used directly as an index into mDataList, which works because the
        // adapter shows that same list in the same order.
        mAppAdapter.setOnItemClickListener { _, _, position ->
            run {
                (activity as MainActivity).appClick(mDataList[position])
            }
        }
        tv_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The host activity must be a MainActivity, or this cast throws
                // ClassCastException.
                FunctionEditDialog((activity as MainActivity)).show()
            }
        })
    }
}
