/*
 * Lets the user pick a package type from a list fetched from ColdStorageService and filtered by
 * the search text. Each load requests the whole list for the current text. Debounced typing
 * triggers a new load. A tapped item is returned both as the activity result under "package" and
 * as an EventBus post of the same object. The activity then closes.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.PackageType
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.widget.PackageSelectAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_package_select.*

import org.greenrobot.eventbus.EventBus

class PackageSelectActivity : ListActivity<PackageSelectAdapter, PackageType>() {

    /**
     * Kept so onDestroy can stop the text-change subscription.
     */
    private var searchDisposable: Disposable? = null

    override fun onCreateAdapter(): PackageSelectAdapter {
        return PackageSelectAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择包装类型")
        val selectId = intent.getStringExtra("selectId")
        // selectId may be null when the caller has no current choice; the adapter receives it as
        // given.
        adapter.mSelectId = selectId
        et_search.hint = "搜索包装名称"

        // Debouncing by Constant.TEXT_CHANGE_TIME_SPAN milliseconds collapses a burst of
        // keystrokes into one request sent after typing pauses.
        searchDisposable = RxTextView.afterTextChangeEvents(et_search)
            .skipInitialValue()
            .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onLoad(false)
            }
    }

    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * isLoadMore is ignored: every call fetches the full list matching the current text, and
     * bindUntilDestroy drops the request if the screen is destroyed first.
     */
    override fun onLoad(isLoadMore: Boolean) {
        ColdStorageService.allPackagesTypeList(et_search.text.toString())
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<PackageType>>() {
                override fun onSucceed(t: List<PackageType>) {
                    onLoadSuccess(t)
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent()
        intent.putExtra("package", list[position])
        setResult(Activity.RESULT_OK, intent)
        // Posting the same item on EventBus also reaches listeners that did not launch this screen
        // with startActivityForResult.
        EventBus.getDefault().post(list[position])
        finish()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_package_select
    }

    companion object {
        fun start(activity: Activity, selectId: String?) {
            val intent = Intent(activity, PackageSelectActivity::class.java)
            intent.putExtra("selectId", selectId)
            // Callers must look for request code 172 in onActivityResult to read the "package"
            // extra.
            activity.startActivityForResult(intent, 172)
        }
    }
}
