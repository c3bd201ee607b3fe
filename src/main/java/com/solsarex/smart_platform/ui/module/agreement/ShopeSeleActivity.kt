/*
 * Lets the user search a list of sellers, pick one, and hand it back to the screen that opened
 * this one. start opens the screen for a result, optionally passing an id that onInit hands to the
 * adapter. Typed search text becomes key and reloads the list through getList, the same path the
 * list activity's load hook uses. Tapping a row puts that entity in the result intent and closes
 * the screen.
 */
package com.solsarex.smart_platform.ui.module.agreement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.ui.view.ClearEditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.SellerAndOperEntity
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.widget.ShopeAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.Serializable
import java.util.concurrent.TimeUnit

class ShopeSeleActivity : ListActivity<ShopeAdapter, com.solsarex.smart_platform.entity.SellerAndOperEntity>() {
    var id: String? = null
    var key: String? = null
    /**
     * Kept so onDestroy can stop the text-change subscription, which, unlike the network calls, is
     * not bound to bindUntilDestroy.
     */
    private var searchDisposable: Disposable? = null

    override fun onInit(savedInstanceState: Bundle?) {
        toolbarTitle = "选择承租方"
        id = intent.getStringExtra("id")
        adapter.id = id
        findViewById<ClearEditText>(R.id.et_search).hint = "搜索商家名称"
        // skipInitialValue stops the empty starting text from firing a fetch. debounce waits until
        // typing pauses for Constant.TEXT_CHANGE_TIME_SPAN_1 milliseconds. observeOn moves back to
        // the main thread because the handler reads the view.
        searchDisposable = RxTextView.textChanges(findViewById(R.id.et_search))
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN_1.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    key = findViewById<ClearEditText>(R.id.et_search).text.toString()
                    getList()
                })
    }

    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    override fun onCreateAdapter(): ShopeAdapter {
        return ShopeAdapter(list)
    }

    /**
     * Refresh and load-more both send the same request with the current key, since no page value
     * is passed on.
     */
    override fun onLoad(isLoadMore: Boolean) {
        getList()
    }


    /**
     * Results reach the list through onLoadSuccess, and bindUntilDestroy drops a response that
     * arrives after the screen is destroyed.
     */
    fun getList() {
        AgreementService.getSellerAndOper(key)
                .compose(ResponseTransformer.transform())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<SellerAndOperEntity>>() {
                    override fun onSucceed(t: ArrayList<SellerAndOperEntity>) {
                        onLoadSuccess(t)
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // position indexes list, the same list handed to the adapter in onCreateAdapter.
        val entity = list[position]
        val intent = Intent()
        intent.action = "152"
        intent.putExtra("data", entity as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_shope_sele
    }

    companion object {
        fun start(activity: Activity, s: String?) {
            val intent = Intent(activity, ShopeSeleActivity::class.java)
            // Without s no "id" extra is set, so onInit reads null and the adapter's id stays
            // null.
            if (s != null) {
                intent.putExtra("id", s)
            }
            // 0x87, the code that ApprovalDetailActivity reads the picked seller back under.
            activity.startActivityForResult(intent, 0x87)
        }
    }
}
