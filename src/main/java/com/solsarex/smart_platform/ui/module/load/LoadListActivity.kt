/*
 * Hosts three LoadFragment tabs with states 0 to 2 in a ViewPager under a sliding tab bar, and
 * sends search input and filter results to every tab. Typing in the search field is debounced and
 * then passed to each fragment's setKeyword. The filter button opens FilterActivity, and its
 * result replaces the Search object in every fragment and refreshes them. fragmentList is the one
 * list through which the pager, the search subscription and onActivityResult all reach the tabs.
 */
package com.solsarex.smart_platform.ui.module.load

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.SpUtils

import com.flyco.tablayout.SlidingTabLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter
import com.solsarex.smart_platform.utils.Constant

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * 装卸历史
 */
class LoadListActivity : ToolbarActivity() {

    private val fragmentList = ArrayList<LoadFragment>()
    private var titles = arrayListOf("全部", "待装卸", "已完成")
    private var mParams: Search = Search()
    private var textChangeDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_list)
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, findViewById<ViewPager>(R.id.view_pager))
        // A stored user type of exactly "2" selects the loading history title, and any other value
        // selects the short-haul history title.
        if (SpUtils.getString("sp_user_type") == "2") {
            setToolbarTitle("装卸历史")
        } else {
            setToolbarTitle("短运历史")
        }
        // Replaces the initial titles before initFragment hands them to the pager adapter, so the
        // middle tab reads 待完成 rather than 待装卸.
        titles = arrayListOf("全部", "待完成", "已完成")

        val searchView = findViewById<ClearEditText>(R.id.et_search)
        searchView.hint = "搜索联系人/档口号/车牌号"

        val filterView = findViewById<TextView>(R.id.tv_filter)
        filterView.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_filter).setOnClickListener {
            FilterActivity.start(this, mParams)
        }

        // skipInitialValue keeps the field's current text from reloading the tabs at creation.
        // debounce waits until typing pauses for Constant.TEXT_CHANGE_TIME_SPAN ms, and observeOn
        // returns to the main thread because debounce emits on another scheduler.
        textChangeDisposable = RxTextView.textChanges(findViewById(R.id.et_search))
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { charSequence ->
                    for (fragment in fragmentList) {
                        fragment.setKeyword(charSequence.toString())
                    }
                }
        initFragment()
    }

    private fun initFragment() {
        fragmentList.clear()

        // Each tab gets its state index, 0, 1 or 2, in the same order as titles.
        fragmentList.add(LoadFragment.newInstance(0, mParams))
        fragmentList.add(LoadFragment.newInstance(1, mParams))
        fragmentList.add(LoadFragment.newInstance(2, mParams))

        findViewById<ViewPager>(R.id.view_pager).adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // With three pages the limit is 2, so no tab is destroyed while off screen and each one
        // keeps receiving keyword and filter updates.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = fragmentList.size - 1
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.view_pager))
    }

    override fun onDestroy() {
        // Disposing the subscription stops debounced events from reaching the fragments after the
        // activity is gone.
        textChangeDisposable?.dispose()
        super.onDestroy()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        // Result from FilterActivity
        if (requestCode == 165) {
            // Each fragment receives the same new Search and reloads; cancelled results already
            // returned above and leave the current filter in place.
            mParams = data?.getSerializableExtra("params") as Search
            fragmentList.forEach {
                it.mSearchParam = mParams
                it.refresh()
            }
        }
    }

    /**
     * Holds the filter criteria passed between this activity, FilterActivity and the fragments; it
     * is Serializable so it can travel in a Bundle and as an Intent extra.
     */
    class Search : Serializable {
        var startDate: String? = null
        var endDate: String? = null
        var sellerId: String? = null
        var merchant: String? = null
        var regionId: ArrayList<String>? = null
        var fullName: String? = null
        var payState: String? = null
        var payStateIndex: Int = 0
        var isSubscribe: String? = null
    }

    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, LoadListActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
