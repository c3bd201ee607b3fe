/*
 * Shows a paged list of allowance orders matching the typed order number and returns the one the
 * user taps to the caller. Each text change in et_search, once debounced, restarts loading through
 * onLoad. onLoad queries AllowanceService in pages of 20 and hands the result to the ListActivity
 * base through onLoadSuccess. A tap puts the chosen AllowanceEntity under the "data" extra, sets
 * RESULT_OK and finishes. Callers start it for a result with request code 150.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.ui.widget.AllowanceOrderAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : ListActivity<AllowanceOrderAdapter, AllowanceEntity>() {
    private var searchDisposable: Disposable? = null

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, SearchActivity::class.java)
            activity.startActivityForResult(intent, 150)
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_search
    }

    override fun onInit(savedInstanceState: Bundle?) {
        et_search.hint = "请输入补贴单号"

        // Skipping the initial value avoids a request for the empty field on open. Debounce waits
        // TEXT_CHANGE_TIME_SPAN ms after the last keystroke. The result is moved to the main
        // thread because onLoad reads the view and updates the list, and onLoad(false) restarts
        // from the first page.
        searchDisposable = RxTextView.textChanges(et_search)
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onLoad(false) }
    }

    override fun onDestroy() {
        // This subscription is not bound to the lifecycle, so it is disposed here before the base
        // teardown.
        searchDisposable?.dispose()
        super.onDestroy()
    }

    override fun onCreateAdapter(): AllowanceOrderAdapter {
        return AllowanceOrderAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        val stockNo = et_search.text.toString()
        // An empty query clears the list by reporting an empty success instead of calling the
        // service.
        if (stockNo.isEmpty()) {
            onLoadSuccess(arrayListOf())
            return
        }
        val start = listData.getPageStart(isLoadMore)
        // Converts the item offset into a 1-based page number, so start 40 gives 40 / 20 + 1 = 3.
        AllowanceService.searchOrderNo(stockNo, start / 20 + 1, 20)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<AllowanceEntity>>() {
                override fun onSucceed(data: ListData<AllowanceEntity>?) {
                    // Stamps the requested offset onto the response before the base class merges
                    // it into the list.
                    data?.start = start
                    onLoadSuccess(data)
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val entity = list[position]
        val intent = Intent()
        intent.putExtra("data", entity)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
