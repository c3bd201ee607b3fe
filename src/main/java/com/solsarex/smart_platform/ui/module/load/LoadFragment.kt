/*
 * Shows one tab's list of load orders, filtered by a fixed state read from its arguments plus a
 * keyword and a Search object that the hosting activity can replace later. onLoad turns the list's
 * start offset into a page number, queries LoadService and hands the result to the base list.
 * setKeyword, or assigning mSearchParam and then calling refresh(), triggers a reload. Instances
 * should come from newInstance so that onInit finds both arguments.
 */
package com.solsarex.smart_platform.ui.module.load

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.service.LoadService
import com.solsarex.smart_platform.ui.widget.LoadAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class LoadFragment : ListFragment<LoadAdapter, LoadEntity>() {

    private var mState = 0

    var mSearchParam = LoadListActivity.Search()

    var mKeyword: String? = null

    override fun onCreateContentResId(): Int = R.layout.layout_recycler_view

    override fun onCreateAdapter(): LoadAdapter = LoadAdapter(list)

    public override fun onLoad(isLoadMore: Boolean) {
        // A start offset of 40 gives page 40 / 20 + 1 = 3, so the page size of 20 passed here must
        // match the divisor.
        val startPos: Int = listData.getPageStart(isLoadMore)
        LoadService.getLoadList(startPos / 20 + 1, 20, mState, mKeyword, mSearchParam)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<LoadEntity>>() {
                    public override fun onSucceed(t: ListData<LoadEntity>?) {
                        // Stamps the response with the offset it was requested for before passing
                        // it on; a null body is passed on unchanged.
                        t?.start = startPos
                        onLoadSuccess(t)
                    }
                })
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // State falls back to 0 when the argument or the whole Bundle is missing.
        mState = arguments?.getInt("state", 0) ?: 0
        // Replaces the default Search with the one stored by newInstance.
        mSearchParam = arguments?.getSerializable("params") as LoadListActivity.Search
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        LoadDetailActivity.start(activity!!, list[position].orderId)
    }

    fun setKeyword(keyword: String?) {
        mKeyword = keyword
        refresh()
    }

    companion object {

        fun newInstance(state: Int, params: LoadListActivity.Search): LoadFragment {
            val fragment = LoadFragment()
            val args = Bundle()
            args.putInt("state", state)
            args.putSerializable("params", params)
            fragment.arguments = args
            return fragment
        }
    }
}
