/*
 * Shows a searchable list of pack types fetched from ProductService and returns the tapped one to
 * the caller. start launches the screen with request code 107 and an optional "id" extra. onInit
 * reads that id and wires the search field so that each edit reloads the list. onLoad queries with
 * the current text, and onItemClick puts the chosen PackType under "data" and finishes with
 * RESULT_OK.
 */
package com.solsarex.smart_platform.ui.module.product_cat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.PackType
import com.solsarex.smart_platform.service.ProductService
import com.solsarex.smart_platform.ui.widget.PackTypeAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_pack_type_list.*

class PackTypeListActivity : ListActivity<PackTypeAdapter,PackType>() {
    companion object {
        fun start(activity: Activity,id:String?){
            var intent = Intent(activity,PackTypeListActivity::class.java)
            intent.putExtra("id",id)
            activity.startActivityForResult(intent,107)
        }
    }
    // Filled from the "id" extra in onInit. The adapter only copies it when it is created, so a
    // later reassignment here does not reach the adapter.
    private var mselectId:String? = null
    override fun onCreateAdapter() = PackTypeAdapter(list).apply { mSelectId = mselectId }
    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择包装类型")
        et_search.hint = "搜索包装名称"

        mselectId = intent.getStringExtra("id")
        // skipInitialValue stops the subscription itself from firing a load, so only real edits
        // call onLoad(false).
        RxTextView.afterTextChangeEvents(et_search).skipInitialValue()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onLoad(false)}
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Captured before the request so that the reply can be compared with the text as it stands
        // when the reply arrives.
        val keyword = et_search.text.toString()
        ProductService.getPackTypeList(keyword)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<PackType>>(){
                    override fun onSucceed(result: List<PackType>) {
                        // Drops stale replies. Typing "ab" then "abc" sends two requests, and a
                        // late "ab" reply no longer matches the field, so it is ignored.
                        if (keyword == et_search.text.toString()) onLoadSuccess(result)
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        var intent = Intent()
        // ProductCatEditActivity reads this back with getSerializableExtra and casts it to
        // PackType, so PackType has to stay Serializable.
        intent.putExtra("data",list[position])
        setResult(Activity.RESULT_OK,intent)
        finish()
    }
    override fun onCreateContentResId()= R.layout.activity_pack_type_list
}
