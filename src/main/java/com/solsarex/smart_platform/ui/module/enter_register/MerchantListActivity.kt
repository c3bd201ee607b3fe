/*
 * Lets the user search for and pick a merchant from a paged list, then returns the chosen Stall to
 * the caller. Typing in the search box reloads from the first page. Responses for keywords that
 * are no longer in the box are dropped. loadSuccess combines the incoming pages with an optional
 * "全部" entry and decides whether more pages can be loaded.
 */
package com.solsarex.smart_platform.ui.module.enter_register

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
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.widget.MerchantAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers

class MerchantListActivity : ListActivity<MerchantAdapter, Stall>() {

    /**
     * When true, a placeholder Stall for "全部" sits at the top of the first page. The placeholder
     * is counted in list but not in totalCount, so the page checks compare against list.size - 1.
     */
    private var showAll: Boolean = false

    companion object {
        fun start(activity: Activity, selectId: String?, showAll: Boolean) {
            val intent = Intent(activity, MerchantListActivity::class.java)
            intent.putExtra("id", selectId)
            intent.putExtra("showAll", showAll)
            // Started for a result with request code 135. The caller reads the chosen Stall from
            // the "data" extra.
            activity.startActivityForResult(intent, 135)
        }
    }

    override fun onCreateAdapter():MerchantAdapter {
        return MerchantAdapter(list)
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_merchant_list
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择商家")

        findViewById<ClearEditText>(R.id.et_search).hint = "搜索商家名称"
        adapter.selectId = intent.getStringExtra("id")
        showAll = intent.getBooleanExtra("showAll", false)

        // Every text change after the initial value reloads from the first page using the current
        // keyword.
        RxTextView.afterTextChangeEvents(findViewById<ClearEditText>(R.id.et_search))
            .skipInitialValue().observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLoad(false) }
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Pages hold 20 items, and the page number is start / 20 + 1. For example, a start of 40
        // requests page 3.
        val start = listData.getPageStart(isLoadMore)
        val keyword = findViewById<ClearEditText>(R.id.et_search).text?.toString()
        CommonService.getShopNameWithProperty(
            start / 20 + 1,
            20,
            keyword
        )
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<Stall>>() {
                override fun onSucceed(t: ListData<Stall>?) {
                    // Ignores the reply if the search box has changed since the request was sent,
                    // so a slow response for an old query cannot replace newer results.
                    if (keyword != findViewById<ClearEditText>(R.id.et_search).text?.toString()) return
                    t?.start = start
                    loadSuccess(t)
                }
            })
    }

    /**
     * Returns the tapped item as "data" with RESULT_OK. When showAll is set, position 0 is the
     * placeholder, which has only merchant set.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent()
        intent.putExtra("data", list[position])
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun loadSuccess(data: ListData<Stall>?) {
        if (data != null) {
            listData = data

            // A pageStart of 0 marks the first page: the list is cleared, and the placeholder is
            // added only if that page contains items.
            if (data.pageStart == 0) {
                this.list.clear()
                if (showAll && data.list != null && data.list.size > 0) {
                    val s = Stall()
                    s.merchant = "全部"
                    this.list.add(s)
                }
            }
            if (data.list != null) {
                this.list.addAll(data.list)
            }
            adapter.notifyDataSetChanged()

        }

        showListEmpty()
        if (!list.isEmpty()) {
            onPageSuccess()
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            // A totalCount of -1 means the server gave no total, so loading continues. Otherwise,
            // more pages load only while the total is larger than the number of real items shown.
            if (listData.totalCount?.toInt() == -1 || listData.totalCount !! > if (showAll) list.size - 1 else list.size) {
                onLoad(true)
            }
        }
        adapter.loadMoreModule.isEnableLoadMore = true

        // Without a total, isPageNext decides. With a total, for example 45 with showAll and 41
        // entries in the list (40 items plus the placeholder), 45 > 40, so more can load.
        if (listData.totalCount?.toInt() == -1) {
            if (listData.isPageNext == true) {
                adapter.loadMoreModule.loadMoreComplete()
            } else {
                adapter.loadMoreModule.loadMoreEnd()
            }
        } else {
            if (listData.totalCount !! > if (showAll) list.size - 1 else list.size) {
                adapter.loadMoreModule.loadMoreComplete()
            } else {
                adapter.loadMoreModule.loadMoreEnd()
            }
        }

        isLoadComplete = true
    }
}
