/*
 * Lists sellers a page at a time for the user to pick one, using the ListActivity hooks for the
 * adapter, loading and item clicks. Every text change in the search box stores the keyword and
 * reloads from the first page through AgreementService.blurrySeller. Tapping a row sends that
 * SellerAndOperEntity back under the "data" extra with RESULT_OK and closes the screen.
 */
package com.solsarex.smart_platform.ui.module.agreement.approval

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.SellerAndOperEntity
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.widget.ShopeAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_shope_sele.*

import java.io.Serializable

class ShopeSeleActivity : ListActivity<ShopeAdapter, SellerAndOperEntity>() {
    var keyword:String? = null
    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择关联商家")
        et_search.hint="搜索商家名称/手机号"
        // There is no debounce here, so every edit sends a new first-page request.
        RxTextView.afterTextChangeEvents(et_search)
            .skipInitialValue()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                keyword = et_search.text.toString()
                onLoad(false)
            }
    }

    override fun onCreateAdapter(): ShopeAdapter {
        return ShopeAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)
        // The list offset is turned into a 1-based page number with a page size of 20. For
        // example, start 0 gives page 1 and start 40 gives page 3.
        AgreementService.blurrySeller(keyword,start / 20 + 1, 20)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<SellerAndOperEntity>>() {
                override fun onSucceed(t: ListData<SellerAndOperEntity>?) {
                    // The response is stamped with the offset it was requested for before it is
                    // passed to onLoadSuccess.
                    t?.start = start
                    onLoadSuccess(t)
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        var shope=list[position]
        val intent = Intent()
        // The entity is cast to Serializable so it can travel in the result intent.
        intent.putExtra("data", shope as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
    override fun onCreateContentResId(): Int {
        return R.layout.activity_shope_sele
    }
}
