/*
 * Lets the user pick an inspection point, filtered by a region tab and by search text, and returns
 * it as the activity result. Loading is gated: onLoad does nothing until getAllReg has stored the
 * region list. After that, initTab builds the tabs and calls refresh. A tab selection sets
 * regionId and a search change sets keyword; both call refresh, and getListWisInspectionPoint
 * sends them with a page number. Tapping a row returns that point under "data" and finishes.
 */
package com.solsarex.smart_platform.ui.module.inspection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.RootNodeEntity
import com.solsarex.smart_platform.entity.WisInspectionPointEntity
import com.solsarex.smart_platform.service.InspectionService
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.widget.WisInspectionPointAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_sele_place.*

class SelePlaceActivity : ListActivity<WisInspectionPointAdapter, WisInspectionPointEntity>() {

    // Regions from UserService.getAll, null until that call succeeds. Tab positions map onto this
    // list shifted by one.
    var listReg: List<RootNodeEntity>? = null
    var keyword: String? = null
    // Null means no region filter. The "全部" tab sets it back to null.
    var regionId: String? = null
    var id: String?=null
    private var searchDisposable: Disposable? = null

    override fun onCreateContentResId(): Int {
        return R.layout.activity_sele_place
    }

    override fun onInit(savedInstanceState: Bundle?) {
        getAllReg()

        et_search.hint="搜索巡检点名称"

        id=intent.getStringExtra("id")
        id?.let {
            // Passes the incoming id on to the adapter. A missing extra leaves the adapter's
            // itemId untouched.
            adapter.itemId=it
        }

        searchDisposable = RxTextView.textChanges(et_search).skipInitialValue().debounce(Constant.TEXT_CHANGE_TIME_SPAN_1, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                runOnUiThread {
                    keyword = et_search.text.toString()
                    refresh()
                }
            }


    }

    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    fun getAllReg() {
        UserService.getAll()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<RootNodeEntity>>() {
                override fun onSucceed(t: List<RootNodeEntity>?) {
                    // A null body leaves listReg null, so onLoad keeps skipping and no points are
                    // ever listed.
                    t?.let {
                        listReg = it
                        initTab()
                    }
                }
            })
    }

    fun initTab() {
        var listReg=listReg
        if(listReg!=null){
            // Clearing the tabs first stops a repeated call from appending duplicate tabs.
            tab_layout.removeAllTabs()
            var tab= tab_layout.newTab().apply {
                text="全部"
            }
            tab_layout.addTab(tab)
            listReg.forEach {
                var tab= tab_layout.newTab().apply {
                    text=it.regionName
                }
                tab_layout.addTab(tab)
            }
            // This is the first load that actually runs, because onLoad was skipped while listReg
            // was null.
            refresh()
        }

        // The listener is cleared so repeated calls do not stack listeners. It is attached only
        // after the tabs exist, so auto-selecting the first added tab does not trigger an extra
        // refresh.
        tab_layout.clearOnTabSelectedListeners()
        tab_layout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.position?.let {
                    if(it!=0){
                        // Position 0 is the all-regions tab, so tab n maps to listReg[n-1]; for
                        // example, tab 2 uses listReg[1].regionId.
                        regionId=this@SelePlaceActivity.listReg?.get(it-1)?.regionId
                    }else{
                        regionId=null
                    }
                    refresh()
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
    }

    fun getListWisInspectionPoint(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)
        // Turns the row offset into a 1-based page of 20 rows: start 0 gives page 1, and start 40
        // gives page 3.
        InspectionService.listWisInspectionPoint(start / 20 + 1, 20, regionId,keyword)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<WisInspectionPointEntity>>() {
                override fun onSucceed(t: ListData<WisInspectionPointEntity>?) {
                    // Tags the response with the offset it was requested for before handing it to
                    // onLoadSuccess.
                    t?.start = start
                    onLoadSuccess(t)
                }
            })
    }

    override fun onCreateAdapter(): WisInspectionPointAdapter {
        return WisInspectionPointAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // No points are requested until the region list has loaded.
        if (listReg != null) {
            getListWisInspectionPoint(isLoadMore)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The position indexes the activity's own list, which the adapter was built on.
        var point=list[position]
        var intent=Intent()
        intent.putExtra("data",point)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    companion object {
        fun start(
            activity: Activity,
            id:String?) {
            var intent = Intent(activity, SelePlaceActivity::class.java)
            // The id may be null and is passed on as-is. The result comes back under request code
            // 162.
            intent.putExtra("id",id)
            activity.startActivityForResult(intent,162)
        }
    }

}
