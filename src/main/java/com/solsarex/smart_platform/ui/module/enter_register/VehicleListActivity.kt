package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CheckRegion
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_vehicle_list.*
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * 车辆进场列表: one tab per entry state over VehicleListFragment, a plate search shared by all
 * tabs, and the filter (VehicleFilterActivity, request 110) that reads and writes Search.
 */
class VehicleListActivity : ToolbarActivity() {

    private val fragmentList = ArrayList<VehicleListFragment>()
    private val titles = listOf("全部", "待审核", "已审核", "已出场")
    private var mParams = Search()
    private var index = 0
    private var mSearchDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_list)
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, view_pager)
        setToolbarTitle("车辆进场")
        et_search.hint = "搜索车牌号"
        index = intent.getIntExtra("index", 0)
        (intent.getSerializableExtra("params") as Search?)?.let { mParams = it }
        tv_filter.visibility = View.VISIBLE
        tv_filter.setOnClickListener {
            VehicleFilterActivity.start(this, mParams)
        }
        // A list opened for one merchant keeps its own filter; otherwise the user's checked
        // regions are the default, as on the filter screen.
        if (mParams.sellerId.isNullOrEmpty()) {
            getCheckList()
        } else {
            initFragment()
        }

        mSearchDisposable = RxTextView.textChanges(et_search).skipInitialValue()
            .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mParams.keyword = et_search.text.toString()
                for (fragment in fragmentList) {
                    fragment.mSearchParam = mParams
                    fragment.refresh()
                }
            }
    }

    override fun onDestroy() {
        mSearchDisposable?.dispose()
        super.onDestroy()
    }

    private fun getCheckList() {
        UserService.getCheckRegion().compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy()).subscribe(object : HttpObserver<CheckRegion>() {
                override fun onSucceed(t: CheckRegion?) {
                    t?.let {
                        mParams.fullName = it.fullName
                        it.regionIds?.let { regionIds -> mParams.regionId = regionIds }
                    }
                }

                // The tabs come up whether or not the default region arrived.
                override fun onFinish() {
                    super.onFinish()
                    initFragment()
                }
            })
    }

    private fun initFragment() {
        if (fragmentList.isNotEmpty()) return
        // The state lists pair with titles by position: 待审核 holds the entries still to be
        // registered (0) or audited (1).
        fragmentList.add(VehicleListFragment.newInstance(arrayListOf(), mParams))
        fragmentList.add(VehicleListFragment.newInstance(arrayListOf(0, 1), mParams))
        fragmentList.add(VehicleListFragment.newInstance(arrayListOf(2), mParams))
        fragmentList.add(VehicleListFragment.newInstance(arrayListOf(3), mParams))
        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager as ViewPager)
        toIndex(index)
    }

    fun toIndex(index: Int) {
        if (index in titles.indices) view_pager.setCurrentItem(index, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 110 && data != null) {
            val params = data.getSerializableExtra("params") as Search? ?: return
            // The filter screen edits a copy; the keyword typed here is kept.
            params.keyword = mParams.keyword
            mParams = params
            for (fragment in fragmentList) {
                fragment.mSearchParam = mParams
                fragment.refresh()
            }
        }
    }

    /**
     * The list filter; Serializable so it travels as the "params" extra to and from
     * VehicleFilterActivity.
     */
    class Search : Serializable {
        var keyword: String? = null
        var fullName: String? = null // 交易区域
        var regionId: ArrayList<String>? = null
        var sellerId: String? = null // 商户
        var merchant: String? = null
        var productId: String? = null // 商品
        var productName: String? = null
        var carModelId: String? = null // 车型
        var carModelName: String? = null
        var startDate: String? = null // 进场时间
        var endDate: String? = null
    }

    companion object {
        /** Opens the list at the tab of that index (0 全部, 1 待审核, 2 已审核, 3 已出场). */
        fun start2Index(context: Context, index: Int) {
            val intent = Intent(context, VehicleListActivity::class.java)
            intent.putExtra("index", index)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** Opens the list of one merchant's entries in a date range (merchant statistics). */
        fun startByMerchant(context: Context, sellerId: String?, merchant: String?, startDate: String?, endDate: String?) {
            val params = Search()
            params.sellerId = sellerId
            params.merchant = merchant
            params.startDate = startDate
            params.endDate = endDate
            val intent = Intent(context, VehicleListActivity::class.java)
            intent.putExtra("params", params)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
