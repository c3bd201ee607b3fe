/*
 * Shows a paged, tabbed list of fee records filtered by a shared Search object. On creation it
 * first requests the user's check region. Only when that succeeds are the six FeeFragment pages
 * built, with the region written into the Search, and the tab from the launch extra selected.
 * After that, debounced plate-number text and Search objects returned from the filter screen are
 * pushed into every page, and each page is refreshed. Text or filter results that arrive before
 * the pages exist reach no page.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.DateUtils
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CheckRegion
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.scan.ScanActivity
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_fee_record_list.*
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * 进场收费列表
 */
class FeeRecordListActivity : ToolbarActivity() {

    /**
     * Filled only by initFragment, so it stays empty until the region request succeeds.
     */
    private val fragmentList = ArrayList<FeeFragment>()
    /**
     * Matched by position to the pages added in initFragment, so both lists must keep the same
     * length and order.
     */
    private val titles = listOf("全部", "待缴费", "部分缴费", "已缴费", "待核销", "已核销")
    /**
     * Handed to every page, and replaced as a whole when the filter screen returns a result.
     */
    private var mParams = Search()
    /**
     * Tab to open, taken from the launch extra; -1 leaves the pager on its first page.
     */
    var index = -1
    private var mSearchDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_record_list)
        // Runs before the pager has an adapter, because pages are attached only after the
        // asynchronous region request.
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, view_pager)
        setToolbarTitle("进场收费")
        et_search.hint = "搜索车牌号"
        index = intent.getIntExtra("index", -1)
        tv_filter.visibility = View.VISIBLE
        tv_filter.setOnClickListener {
            FeeFilterActivity.start(this, mParams)
        }
        initToolbar()
        getCheckList()

        // Each page is refreshed only after a pause in typing. The handler reads the field's
        // current text rather than the emitted value.
        mSearchDisposable = RxTextView.textChanges(et_search).skipInitialValue().debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                for (i in fragmentList) {
                    i.mKeyword = et_search.text.toString()
                    i.refresh()
                }
            }

        // The adapter is normally set later, in getCheckList, which repeats this same selection.
        if (index > -1) view_pager.setCurrentItem(index, true)
    }

    override fun onDestroy() {
        mSearchDisposable?.dispose()
        super.onDestroy()
    }

    fun toIndex(index: Int) {
        if (index > -1) view_pager.setCurrentItem(index, true)
    }

    private fun initToolbar() {
        val view = layoutInflater.inflate(R.layout.toolbar_fee_record_list, null)
        setToolbarContainer(view)
        view.findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        view.findViewById<View>(R.id.iv_scan).setOnClickListener {
            ScanActivity.start(this, "action_pay")
        }
    }

    fun getCheckList() {
        UserService.getCheckRegion().compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy()).subscribe(object : HttpObserver<CheckRegion>() {
                override fun onSucceed(t: CheckRegion?) {
                    t?.let {
                        mParams.fullName = it.fullName
                        // A null region list keeps the previous regionId instead of clearing it.
                        it.regionIds?.let { regionIds -> mParams.regionId = regionIds }
                        initFragment()
                        if (index > -1) view_pager.setCurrentItem(index, true)
                    }
                }
            })
    }

    /**
     * The status codes do not follow tab order: the third page gets 2 and the fourth gets 1.
     * Reordering titles therefore means reordering these calls too.
     */
    private fun initFragment() {
        fragmentList.clear()
        fragmentList.add(FeeFragment.newInstance(-1, mParams))
        fragmentList.add(FeeFragment.newInstance(0, mParams))
        fragmentList.add(FeeFragment.newInstance(2, mParams))
        fragmentList.add(FeeFragment.newInstance(1, mParams))
        fragmentList.add(FeeFragment.newInstance(3, mParams))
        fragmentList.add(FeeFragment.newInstance(4, mParams))
        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // With six pages the limit is 5, so the pager retains every page.
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager)
    }

    /**
     * Only OK results with request code 110 are handled. A null data Intent keeps the old mParams
     * but still refreshes every page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode != Activity.RESULT_OK)
            return
        when(requestCode){
            110 -> {
                data?.let {
                    mParams = it.getSerializableExtra("params") as Search
                }
                for(x in fragmentList) {
                    x.mSearchParam = mParams
                    x.refresh()
                }
            }

        }
    }

    companion object {
        fun start(activity: Activity, index: Int) {
            val intent = Intent(activity, FeeRecordListActivity::class.java)
            intent.putExtra("index", index)
            // Clears any activities above an existing instance of this screen in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        }
    }

    /**
     * Serializable so it can be read back from the filter screen's result Intent. The default pay
     * times are computed each time an instance is created.
     */
    class Search : Serializable {
        var regionId: ArrayList<String>? = null
        var fullName: String? = null
        var maxAmount: String? = null
        var minAmount: String? = null
        var payStartTime: String? = DateUtils.get7day()
        var payEndTime: String? = DateUtils.getTodayEnd()
        var showZero: Boolean = true
        var productId: String? = null// 商户
        var productName: String? = null
        var proId: String? = null// 产品
        var proName: String? = null
        var carModelId: String? = null// 车型
        var carModelName: String? = null
    }
}
