/*
 * Shows agreements in eight tabs, one AgreementFragment per status code, and keeps one search
 * object in step with a debounced keyword box and with the result of the filter screen. onCreate
 * sets the layout, clears restored pages, builds the toolbar and the fragments, jumps to the tab
 * given in the "index" extra, and then subscribes to text changes. The keyword path and
 * onActivityResult both write into the same mParams instance. Each gives it to every fragment and
 * refreshes only the visible one. The text subscription is disposed in onDestroy.
 */
package com.solsarex.smart_platform.ui.module.agreement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.module.agreement.add.AddAgreementActivity
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter
import com.solsarex.smart_platform.utils.Constant
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_agreement_list.*
import java.util.concurrent.TimeUnit

class AgreementListActivity : ToolbarActivity() {

    companion object {
        /**
         * index is a tab position; the default 0 is the first tab, which is already shown, so
         * onCreate only moves the pager for values above 0.
         */
        fun start(activity: Activity, index : Int = 0) {
            val intent = Intent(activity, AgreementListActivity::class.java)
            intent.putExtra("index",index)
            activity.startActivity(intent)
        }
    }

    /**
     * Updated in place rather than replaced, so a keyword from the search box and fields from the
     * filter screen stay together in one object that every fragment references.
     */
    private var mParams = AgreementFilterActivity.Search()

    private var mSearchDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement_list)
        // Runs before initFragment sets a new adapter on view_pager, so it acts on pages the
        // fragment manager brought back from the saved state.
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, view_pager)
        initToolbar()
        (et_search as ClearEditText).hint = "搜索合同编号/物业编号"
        tv_filter.setVisibility(View.VISIBLE)
        tv_filter.setOnClickListener {
            AgreementFilterActivity.start(this, mParams)
        }
        initFragment()
        val index = intent.getIntExtra("index",0)
        // ViewPager clamps an index past the last tab, so an index of 10 lands on tab 7.
        if(index>0){
            view_pager.setCurrentItem(index,true)
        }
        // skipInitialValue stops a refresh on the first, unchanged text. debounce waits
        // Constant.TEXT_CHANGE_TIME_SPAN ms after the last keystroke and emits on another thread,
        // so observeOn is needed before views are touched.
        mSearchDisposable = RxTextView.textChanges(et_search).skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Reads the view rather than the emitted value; both hold the same text once
                    // the debounce has fired.
                    mParams.keyword = et_search.text.toString()
                    for (item in fragmentList) {
                        item.mSearchParam = mParams
                    }
                    // Shadows the outer index; this is the tab visible when the debounce fires,
                    // not the tab given at launch.
                    val index = view_pager.currentItem
                    fragmentList[index].mSearchParam = mParams
                    fragmentList[index].refresh()
                }
    }

    override fun onDestroy() {
        // Disposed before super so that a pending debounced emission cannot reach views of a
        // destroyed activity.
        mSearchDisposable?.dispose()
        super.onDestroy()
    }

    private fun initToolbar() {
        val toolbarView = layoutInflater.inflate(R.layout.toolbar_agreement_list, null)
        setToolbarContainer(toolbarView)
        toolbarView.findViewById<View>(R.id.img_back).setOnClickListener { finish() }
        toolbarView.findViewById<View>(R.id.img_add).setOnClickListener {
            AddAgreementActivity.start(this)
        }
    }

    /**
     * Position i here pairs with titles[i]; both lists must keep the same length and order.
     */
    private val fragmentList = arrayListOf<AgreementFragment>()

    private var titles = listOf<String>("全部", "签订", "正常执行", "待生效", "已到期", "草稿", "已退租", "已失效")

    /**
     * The argument to newInstance is the status code for that tab, e.g. tab 2 gets 2 and tab 3
     * gets 1; change it together with titles.
     */
    private fun initFragment() {
        fragmentList.clear()
        fragmentList.add(AgreementFragment.newInstance(-2))
        fragmentList.add(AgreementFragment.newInstance(-1))
        fragmentList.add(AgreementFragment.newInstance(2))
        fragmentList.add(AgreementFragment.newInstance(1))
        fragmentList.add(AgreementFragment.newInstance(3))
        fragmentList.add(AgreementFragment.newInstance(0))
        fragmentList.add(AgreementFragment.newInstance(5))
        fragmentList.add(AgreementFragment.newInstance(6))

        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // Keeps all seven other pages alive, so the fragments that are given mSearchParam without
        // a refresh are live instances.
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager as ViewPager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // Only a successful result with request code 138 and a non-null Intent is handled;
        // anything else leaves the search unchanged.
        if (requestCode == 138 && data != null) {
            val params = data.getSerializableExtra("params")
            if (params != null) {
                params as AgreementFilterActivity.Search
                // Copies the filter fields one by one instead of replacing mParams, so the keyword
                // typed in the search box survives a new filter.
                mParams.apply {
                    this.endDate = params.endDate
                    this.startDate = params.startDate
                    this.sellerId = params.sellerId
                    this.merchant = params.merchant
                    this.regionId = params.regionId
                    this.fullName = params.fullName
                }
                for (item in fragmentList) {
                    item.mSearchParam = mParams
                }
                val index = view_pager.currentItem
                fragmentList[index].mSearchParam = mParams
                fragmentList[index].refresh()
            }
        }
    }
}
