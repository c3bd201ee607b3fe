/*
 * Lists the products of an outbound order page by page, filtered by the search box, and returns
 * the product the user edits to the caller. Any change to the search text reloads from the first
 * page, and a response is dropped if the text has changed since its request was sent. Tapping a
 * row opens an edit dialog. Its result's packages, amount and unit price are copied onto the row
 * item, which is returned under "product" with RESULT_OK.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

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
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.view.dialog.ColdStorageProductEditDialog2
import com.solsarex.smart_platform.ui.widget.ExitProductAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.Serializable

class ExitProductSelectActivity : ListActivity<ExitProductAdapter, OrderEntity.Product>() {

    private var mOrderNo: String? = null
    /**
     * Defaults to 1 when the caller passes no "type". It reaches the dialog only as the flag mType
     * == 2.
     */
    private var mType: Int = 1
    override fun onCreateAdapter(): ExitProductAdapter {
        return ExitProductAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择商品")
        mOrderNo = intent.getStringExtra("orderNo")
        mType = intent.getIntExtra("type", 1)
        // skipInitialValue stops the empty starting text from triggering a load. Each later change
        // calls onLoad(false), which restarts from the first page.
        RxTextView.afterTextChangeEvents(findViewById<ClearEditText>(R.id.et_search)).skipInitialValue().observeOn(AndroidSchedulers.mainThread()).subscribe {
            onLoad(false)
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)
        val etSearch = findViewById<ClearEditText>(R.id.et_search)
        val query = etSearch.text.toString()
        // The page is 1-based, with 20 items per page. For example, start 40 gives 40 / 20 + 1 =
        // page 3.
        ColdStorageService.outboundProductsList(start / 20 + 1, 20, mOrderNo, query).compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<OrderEntity.Product>>() {
                    override fun onSucceed(t: ListData<OrderEntity.Product>?) {
                        // Drops responses for an old query. If "a" is still in flight when the box
                        // reads "ab", the "a" result is ignored, so it cannot overwrite the newer
                        // list.
                        if (query != etSearch.text.toString()) return
                        t?.setStart(start)
                        onLoadSuccess(t)
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = list[position]
        // The row object itself is passed in and then changed in place by the listener.
        val dialog = ColdStorageProductEditDialog2(this, item, 1, mType == 2, mOrderNo)
        dialog.setListener { result: OrderEntity.Product ->
            item.packages = result.packages
            item.amount = result.amount
            item.uniPrice = result.uniPrice
            val intent = Intent()
            // The cast selects the Serializable overload of putExtra.
            intent.putExtra("product", item as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        dialog.show()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_exit_product_select
    }

    companion object {

        fun start(activity: Activity, orderNo: String?, type: Int) {
            val intent = Intent(activity, ExitProductSelectActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("type", type)
            // The result comes back to the calling activity with request code 171.
            activity.startActivityForResult(intent, 171)
        }
    }
}
