/*
 * Shows a searchable list of repair staff and returns the one the user taps to the screen that
 * started it. The ListActivity base calls onCreateAdapter, onInit and onLoad, and onLoad fetches
 * users for the current keyWord and passes them to onLoadSuccess. Edits in the search box are
 * debounced, stored in keyWord and trigger refresh, so the next load filters by them. Tapping a
 * row returns that UserInfo in the "data" extra with RESULT_OK.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.RepairService
import com.solsarex.smart_platform.ui.widget.RepairerAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_repair_list.*

class RepairerListActivity : ListActivity<RepairerAdapter, UserInfo>() {

    // Search text sent with each query; null until the user first edits the box.
    var keyWord: String? = null
    private var searchDisposable: Disposable? = null

    override fun onCreateAdapter(): RepairerAdapter {
        return RepairerAdapter(list)
    }

    // The request takes only keyWord, so a load-more call sends the same query as a refresh.
    override fun onLoad(isLoadMore: Boolean) {
        RepairService.queryRepairerList(keyWord)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy<List<UserInfo>>())
            .subscribe(object : HttpObserver<List<UserInfo?>?>() {

                override fun onSucceed(t: List<UserInfo?>?) {
                    onLoadSuccess(t)
                }

                override fun showProgressDialog(): Context? {
                    return this@RepairerListActivity
                }
            })
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择维修人员")
        et_search.hint = "搜索维修人员名称"
        // skipInitialValue avoids a reload for the box's starting text; debounce emits on a
        // background scheduler, which is why the handler moves to the UI thread before it reads
        // the view and refreshes.
        searchDisposable = RxTextView.textChanges(et_search)
            .skipInitialValue()
            .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                runOnUiThread {
                    keyWord = et_search.text.toString()
                    refresh()
                }
            })
    }

    override fun onDestroy() {
        // Disposed before super so a pending debounced edit cannot call refresh on a destroyed
        // screen.
        searchDisposable?.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * 页面跳转
         *
         * @param activity
         */
        fun start(activity: Activity) {
            // Started for a result with request code 128, which the caller matches when it reads
            // the chosen user.
            activity.startActivityForResult(Intent(activity, RepairerListActivity::class.java), 128)
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_repair_list
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val data = list[position]
        val intent = Intent()
        intent.putExtra("data", data)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
