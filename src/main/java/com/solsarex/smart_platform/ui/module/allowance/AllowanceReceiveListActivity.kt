/*
 * Hosts three receipt list tabs (all, received, revoked) in a pager with a search box and a filter
 * button. After a debounce, typed text is pushed as the keyword into every tab, and each tab is
 * refreshed. A filter result replaces the shared params and refreshes every tab, and an OK result
 * from the detail screen also refreshes every tab. The search subscription is disposed in
 * onDestroy.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceReceiveParams
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter
import com.solsarex.smart_platform.utils.Constant
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_allowance_receive_list.*
import java.util.concurrent.TimeUnit

/**
 * 补贴领款历史
 */
class AllowanceReceiveListActivity : ToolbarActivity() {
    /**
     * The order matches titles and the state values 0, 1 and 2 passed to newInstance.
     */
    private val fragmentList = ArrayList<AllowanceReceiveFragment>()
    private val titles = listOf("全部", "已领款", "已撤销")
    private var params = AllowanceReceiveParams()
    private var searchDisposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allowance_receive_list)
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, view_pager)
        setToolbarTitle("补贴领款历史")
        et_search.hint = "搜索车牌号/品种/车型"
        tv_filter.visibility = View.VISIBLE
        tv_filter.setOnClickListener {
            // The current params go to the filter screen, and its result arrives in
            // onActivityResult.
            ReceiveFilterActivity.start(this, params)
        }
        initFragment()
        // skipInitialValue avoids a refresh when the watcher is first bound. Debounce waits
        // Constant.TEXT_CHANGE_TIME_SPAN milliseconds after the last change, and results are
        // observed on the main thread because refresh updates views.
        searchDisposable = RxTextView.textChanges((findViewById<ClearEditText>(R.id.et_search)))
                .skipInitialValue().debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<CharSequence> {
                    override fun accept(t: CharSequence) {
                        for (fragment in fragmentList) {
                            // Every tab gets the same keyword, so switching tabs shows results for
                            // the same search.
                            fragment.mKeyword = et_search.text.toString()
                            fragment.refresh()
                        }
                    }
                })
    }

    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    private fun initFragment() {
        fragmentList.clear()
        fragmentList.add(AllowanceReceiveFragment.newInstance(0))
        fragmentList.add(AllowanceReceiveFragment.newInstance(1))
        fragmentList.add(AllowanceReceiveFragment.newInstance(2))
        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // With three pages this keeps two off screen, so every tab stays alive and receives the
        // refreshes.
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 119) {
            // The same params object is assigned to every tab, and the next filter screen is
            // opened with it.
            params = data?.getSerializableExtra("param") as AllowanceReceiveParams
            for (fragment in fragmentList) {
                fragment.params = params
                fragment.refresh()
            }
        } else if (requestCode == 120) {
            for (fragment in fragmentList) {
                fragment.refresh()
            }
        }
    }
}
