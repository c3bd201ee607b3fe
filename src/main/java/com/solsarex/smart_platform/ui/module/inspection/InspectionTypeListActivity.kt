/*
 * Lets the user pick an inspection type from a server-side search and returns it to the calling
 * activity. start launches it for result with request code 146 and an id that is handed to the
 * adapter as mId. Typing in the search box is debounced, saved as keyword and triggers refresh,
 * which leads to onLoad querying blurryInspectionType. Tapping a row puts that InspectionType in
 * the "data" extra, sets RESULT_OK and finishes.
 */
package com.solsarex.smart_platform.ui.module.inspection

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
import com.solsarex.smart_platform.entity.InspectionType
import com.solsarex.smart_platform.service.InspectionService
import com.solsarex.smart_platform.ui.widget.InspectionTypeAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class InspectionTypeListActivity : ListActivity<InspectionTypeAdapter, InspectionType>() {

    var id: String? = null


    /**
     * Search text sent to blurryInspectionType; null until the user first types, so the first load
     * queries with null.
     */
    var keyword: String? = null

    /**
     * Held so onDestroy can stop the text-change subscription.
     */
    private var searchDisposable: Disposable? = null

    override fun onCreateAdapter(): InspectionTypeAdapter {

        return InspectionTypeAdapter(list)
    }


    override fun onInit(savedInstanceState: Bundle?) {

        setToolbarTitle("巡检类型")


        findViewById<ClearEditText>(R.id.et_search).setHint("搜索巡检类型")

        id = intent.getStringExtra("id")
        adapter.mId = id

        val valueChange = RxTextView.textChanges(findViewById<ClearEditText>(R.id.et_search))
        // Fires only once the text has stayed unchanged for TEXT_CHANGE_TIME_SPAN_1 milliseconds;
        // subscribed on the main thread because the view's text listener must be attached there.
        searchDisposable = valueChange.skipInitialValue() // 跳过第一次数据变化的监听
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN_1, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<CharSequence> {
                    override fun accept(t: CharSequence) {

                        // debounce emits on RxJava's computation scheduler by default, so reading
                        // the view and refreshing are moved back to the UI thread.
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                keyword = findViewById<ClearEditText>(R.id.et_search).getText().toString()

                                refresh()
                            }

                        })
                    }

                })


    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no late debounced callback refreshes a destroyed
        // activity.
        searchDisposable?.dispose()
        super.onDestroy()
    }

    override fun onLoad(isLoadMore: Boolean) {
        // isLoadMore is ignored: each load fetches the whole matching list in one request.
        InspectionService.blurryInspectionType(keyword)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<InspectionType>>() {

                    override fun onSucceed(t: ArrayList<InspectionType>?) {

                        onLoadSuccess(t)
                    }
                })


    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {


        val intent: Intent = Intent()
        intent.putExtra("data", list.get(position))

        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    override fun onCreateContentResId(): Int {

        return R.layout.activity_inspection_user_list
    }

    companion object {
        fun start(activity: Activity, id: String?) {

            val intent: Intent = Intent(activity, InspectionTypeListActivity::class.java)
            intent.putExtra("id", id)
            activity.startActivityForResult(intent, 146)

        }

    }


}
