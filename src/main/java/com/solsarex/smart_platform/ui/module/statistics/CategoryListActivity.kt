/*
 * Shows a searchable list of product categories and returns the one the user taps. Every change to
 * the search text reloads the list from CommonService for that text. A response is dropped if the
 * text has changed since its request was sent. When showAll is set, a "全部" entry goes first. The
 * tapped Category goes back as "data" with RESULT_OK.
 */
package com.solsarex.smart_platform.ui.module.statistics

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
import com.solsarex.smart_platform.entity.Category
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.widget.CategoryAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers

class CategoryListActivity : ListActivity<CategoryAdapter, Category>() {
    private var showAll = false

    companion object {
        /**
         * Uses request code 0x88, which MerchantFilterActivity matches in its onActivityResult to
         * read the chosen Category.
         */
        fun start(
            activity: Activity,
            selectId: String?,
            showAll: Boolean
        ) {
            Intent(activity, CategoryListActivity::class.java).apply {
                putExtra("id", selectId)
                putExtra("showAll", showAll)
                activity.startActivityForResult(this, 0x88)
            }
        }
    }

    override fun onCreateAdapter(): CategoryAdapter {
        return CategoryAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择商品类目")
        findViewById<ClearEditText>(R.id.et_search).hint = "搜索商品类目"
        // The id of the current selection is handed to the adapter.
        adapter.selectId = intent.getStringExtra("id")
        // If the extra is missing, the "全部" entry is shown, because the default is true.
        showAll = intent.getBooleanExtra("showAll", true)
        // skipInitialValue stops an extra load when the listener is attached; after that, every
        // edit reloads the first page.
        RxTextView.afterTextChangeEvents(findViewById<ClearEditText>(R.id.et_search))
            .skipInitialValue()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLoad(false) }
    }

    /**
     * isLoadMore is ignored, and each call fetches the full category list for the current search
     * text.
     */
    override fun onLoad(isLoadMore: Boolean) {
        val query = findViewById<ClearEditText>(R.id.et_search).text.toString()
        CommonService.getAllItemCategory(query)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<Category>?>() {
                override fun onSucceed(t: List<Category>?) {
                    // Stale-response guard. Suppose the user types "果" and then "果蔬": if the "果"
                    // reply arrives last, the search text no longer equals "果", so that reply is
                    // thrown away.
                    if (query != findViewById<ClearEditText>(R.id.et_search).text.toString()) return
                    val list = ArrayList<Category>()
                    // The "全部" entry has only its name set and takes position 0, so server
                    // categories start at position 1.
                    if (showAll) {
                        Category().apply {
                            name = "全部"
                            list.add(this)
                        }
                    }
                    // A null reply leaves just the "全部" entry, or an empty list when showAll is
                    // false.
                    if (t != null) {
                        list.addAll(t)
                    }
                    onLoadSuccess(list)
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        Intent().apply {
            // position indexes the displayed list, so the "全部" entry can be returned too.
            putExtra("data", this@CategoryListActivity.list[position])
            setResult(Activity.RESULT_OK, this)
            finish()
        }
    }

    override fun onCreateContentResId(): Int {
        // The merchant list layout is reused here; it must contain et_search, which onInit and
        // onLoad look up.
        return R.layout.activity_merchant_list
    }
}
