/*
 * Hosts a tabbed pager of AllowanFragment lists for one allowance type read from the launching
 * intent, with one tab per record state. Two inputs fan out to every page. A debounced search box
 * sets each fragment's keyword, and results from the filter screen copy the date ranges and the
 * no-subsidy flag into each fragment. In both cases every fragment is then refreshed. The activity
 * keeps its own copy of the filters, so the filter screen opens with the current values.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter
import com.solsarex.smart_platform.utils.Constant

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_allowance_list.*

import java.util.concurrent.TimeUnit

class AllowanceListActivity : ToolbarActivity() {
    companion object {
        /**
         * The type becomes the intent extra read in onCreate; 1 and 2 are the only values that
         * build pages.
         */
        fun start(activity: Activity, type: Int) {
            val intent = Intent(activity, AllowanceListActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }

    var type = 1


    /**
     * Pages in tab order. Filter and search updates walk this list, so it must hold the same
     * instances the pager shows.
     */
    private val fragmentList = ArrayList<AllowanFragment>()
    /**
     * The five titles match the five pages built for type 1; type 2 replaces them with four.
     */
    private var titles = listOf("全部", "待审核", "待领取", "已完成", "已失效")


    var noSubsidy = false
    var enterStart: String? = null
    var enterEnd: String? = null
    var exitStart: String? = null
    var exitEnd: String? = null
    private var searchDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allowance_list)
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, view_pager)
        type = intent.getIntExtra("type", 1)
        // A type other than 1 or 2 sets no title, hint or pager adapter, and leaves fragmentList
        // empty.
        if (type == 1) {
            setToolbarTitle("采购补贴历史")
            et_search.hint = "搜索车牌号"
            initFragment()
        } else if (type == 2) {
            setToolbarTitle("小量补贴历史")
            et_search.hint = "搜索单号"
            initSmallFragment()
        }
        tv_filter.visibility = View.VISIBLE

        tv_filter.setOnClickListener {
            FilterActivity.start(
                this,
                type,
                enterEnd,
                enterStart,
                exitEnd,
                exitStart,
                noSubsidy
            )
        }
        // skipInitialValue stops a refresh at subscription. debounce waits
        // Constant.TEXT_CHANGE_TIME_SPAN ms after the last keystroke. observeOn brings the result
        // back to the main thread, because debounce delivers on another scheduler. The keyword is
        // read from the field rather than from the emitted value.
        searchDisposable = RxTextView.textChanges(et_search)
            .skipInitialValue()
            .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CharSequence> {
                override fun accept(t: CharSequence?) {
                    for (frag in fragmentList) {
                        frag.mKeyword = et_search.text.toString()
                        frag.refresh()
                    }
                }

            })

    }

    override fun onDestroy() {
        // Disposed here so that a pending debounced emission cannot refresh the fragments of a
        // destroyed activity.
        searchDisposable?.dispose()
        super.onDestroy()
    }

    private fun initSmallFragment() {
        titles = listOf("全部", "待领取", "已完成", "已失效")
        fragmentList.clear()

        // AllowanFragment sends these states as state + 1, and -1 means no state filter. Small
        // allowances have no tab for state 1.
        fragmentList.add(AllowanFragment.newInstance(-1, type))
        fragmentList.add(AllowanFragment.newInstance(2, type))
        fragmentList.add(AllowanFragment.newInstance(3, type))
        fragmentList.add(AllowanFragment.newInstance(4, type))

        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // Keeps every page alive off screen, so each fragment in fragmentList stays loaded when
        // the search or the filters refresh it.
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager)

    }

    private fun initFragment() {
        fragmentList.clear()

        fragmentList.add(AllowanFragment.newInstance(-1, type))
        fragmentList.add(AllowanFragment.newInstance(1, type))
        fragmentList.add(AllowanFragment.newInstance(2, type))
        fragmentList.add(AllowanFragment.newInstance(3, type))
        fragmentList.add(AllowanFragment.newInstance(4, type))

        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) return
        // A result without RESULT_OK, with another request code, or without data leaves the
        // filters unchanged.
        if (requestCode == 121) {
            if (data == null) return
            data.getIntExtra("type", 1)
            enterEnd = data.getStringExtra("enterEnd")
            enterStart = data.getStringExtra("enterStart")
            exitEnd = data.getStringExtra("exitEnd")
            exitStart = data.getStringExtra("exitStart")
            noSubsidy = data.getBooleanExtra("noSubsidy", false)
            // Every page gets the same filters and reloads, so switching tabs shows consistent
            // results.
            for (frag in fragmentList) {
                frag.enterEnd = enterEnd
                frag.enterStart = enterStart
                frag.exitEnd = exitEnd
                frag.exitStart = exitStart
                frag.noSubsidy = noSubsidy
                frag.refresh()
            }

        }
    }
}
