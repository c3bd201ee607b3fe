/*
 * Lets the user pick a place and returns its name to the caller as the "address" extra. In type 1
 * the user steps down from province to city to district; in type 2 the user picks from a paged,
 * searchable country list. mType chooses the source, mCurrentIndex holds the drill-down level, and
 * mProvice and mCity keep the earlier picks. onLoad builds the request from these fields and the
 * search text. onItemClick either moves one level deeper and reloads, or finishes with a result.
 * The search box, the two tab buttons and the breadcrumb labels all lead back into onLoad.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.ui.view.ClearEditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Address
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.AddressAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers

import cn.solsarex.android.common.http.flowable.ResponseTransformer

/**
 * 选择货物来源
 */
class AddressSelectActivity : ListActivity<AddressAdapter, Address>() {

    /**
     * Drill-down level in type 1: 0 lists provinces, 1 lists the cities of mProvice, and 2 lists
     * the districts of mCity. onItemClick moves it forward and the breadcrumb labels move it back.
     */
    private var mCurrentIndex = 0
    /**
     * Set to true while a type 1 request is running and cleared in onFinish. onItemClick ignores
     * type 1 taps while it is set, so a row from the old list cannot be taken as the pick for the
     * new level.
     */
    private var mIsLoading = false
    /**
     * Province picked at level 0. Its id is the parent for the city request, and its name starts
     * the returned address.
     */
    private var mProvice: Address? = null
    /**
     * City picked at level 1. Its id is the parent for the district request, and its name is the
     * middle part of the returned address.
     */
    private var mCity: Address? = null
    /**
     * Source of the list: 1 is the region drill-down and 2 is the country list. Only the tab
     * buttons change it.
     */
    private var mType = 1

    override fun onCreateContentResId(): Int {
        return R.layout.activity_address_select
    }

    override fun onCreateAdapter(): AddressAdapter {
        return AddressAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        toolbarTitle = "选择货物来源"

        val etSearch = findViewById<ClearEditText>(R.id.et_search)
        etSearch.setHint("搜索地区")
        // Each edit after the initial value reloads the current level from the first page, with
        // the box text as the filter.
        RxTextView.afterTextChangeEvents(findViewById<ClearEditText>(R.id.et_search))
                .skipInitialValue()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onLoad(false)
                }

        findViewById<RoundTextView>(R.id.tv_type1).setOnClickListener {
            // Switching to type 1 clears the search, shows the breadcrumb row and swaps the tab
            // colours. mCurrentIndex is not reset, so the list reopens at the level the user left.
            if (mType != 1) {
                val etSearch = findViewById<ClearEditText>(R.id.et_search)
                etSearch.text?.clear()

                mType = 1
                findViewById<LinearLayout>(R.id.ll_province).visibility = View.VISIBLE
                findViewById<RoundTextView>(R.id.tv_type1).setRvBackgroundColor(Color.parseColor("#f6f8ff"))
                findViewById<RoundTextView>(R.id.tv_type1).setTextColor(Color.parseColor("#0062FF"))
                findViewById<RoundTextView>(R.id.tv_type2).setRvBackgroundColor(Color.parseColor("#f0f0f0"))
                findViewById<RoundTextView>(R.id.tv_type2).setTextColor(Color.parseColor("#2f2f2f"))
                refresh()
            }
        }

        findViewById<RoundTextView>(R.id.tv_type2).setOnClickListener {
            if (mType != 2) {
                // The breadcrumb row is hidden in type 2 because the country list has no levels.
                findViewById<LinearLayout>(R.id.ll_province).visibility = View.GONE
                val etSearch = findViewById<ClearEditText>(R.id.et_search)
                etSearch.text?.clear()

                mType = 2
                findViewById<RoundTextView>(R.id.tv_type2).setRvBackgroundColor(Color.parseColor("#f6f8ff"))
                findViewById<RoundTextView>(R.id.tv_type2).setTextColor(Color.parseColor("#0062FF"))
                findViewById<RoundTextView>(R.id.tv_type1).setRvBackgroundColor(Color.parseColor("#f0f0f0"))
                findViewById<RoundTextView>(R.id.tv_type1).setTextColor(Color.parseColor("#2f2f2f"))

                refresh()
            }
        }

        findViewById<TextView>(R.id.tv_province).setOnClickListener {
            // Going back to level 0 resets the province label to its prompt and hides the later
            // labels. The earlier picks stay in the fields until they are replaced.
            if (mCurrentIndex == 0) return@setOnClickListener
            mCurrentIndex = 0
            findViewById<TextView>(R.id.tv_province).text = "请选择省"
            findViewById<TextView>(R.id.tv_province).setTextColor(Color.parseColor("#0062FF"))
            findViewById<TextView>(R.id.tv_city).visibility = View.GONE
            findViewById<TextView>(R.id.tv_area).visibility = View.GONE
            onLoad(false)
        }

        findViewById<TextView>(R.id.tv_city).setOnClickListener {
            // Going back to level 1 keeps mProvice and reloads its cities. This label is only
            // visible once a province has been picked.
            if (mCurrentIndex == 1) return@setOnClickListener
            mCurrentIndex = 1
            findViewById<TextView>(R.id.tv_city).text = "请选择城市"
            findViewById<TextView>(R.id.tv_city).setTextColor(Color.parseColor("#0062FF"))
            findViewById<TextView>(R.id.tv_area).visibility = View.GONE
            onLoad(false)
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Type 1 lists come back whole, so isLoadMore is not used on this branch.
        if (mType == 1) {
            mIsLoading = true
            if (mCurrentIndex == 0) {
                CommonService.getProvinceList(findViewById<ClearEditText>(R.id.et_search).text.toString())
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<List<Address>>() {
                            override fun onSucceed(t: List<Address>?) {
                                onLoadSuccess(t)
                            }

                            override fun onFinish() {
                                mIsLoading = false
                            }
                        })
            } else {
                // The parent id and level code depend on the level. Level 1 sends mProvice's id
                // with code 1, for cities. Level 2 sends mCity's id with code 2, for districts.
                val parentId = if (mCurrentIndex == 1) mProvice?.id else mCity?.id
                CommonService.getCityList(parentId, if (mCurrentIndex == 1) 1 else 2, findViewById<ClearEditText>(R.id.et_search).text.toString())
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<List<Address>>() {
                            override fun onSucceed(t: List<Address>?) {
                                onLoadSuccess(t)
                            }

                            override fun onFinish() {
                                mIsLoading = false
                            }
                        })
            }
        } else {
            // Countries are fetched 20 per page, and the page number comes from the row offset.
            // For example, start 0 gives page 1 and start 40 gives page 3.
            val start = listData.getPageStart(isLoadMore)
            CommonService.getCountries(findViewById<ClearEditText>(R.id.et_search).text.toString(), start / 20 + 1, 20)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<ListData<Address>>() {
                        override fun onSucceed(t: ListData<Address>?) {
                            // The response is tagged with the offset it was requested for before
                            // it is passed to onLoadSuccess.
                            t?.start = start
                            onLoadSuccess(t)
                        }

                        override fun onFinish() {
                            mIsLoading = false
                        }
                    })
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (mType == 1) {
            // Taps are ignored while a type 1 list is loading, because list may still hold the
            // rows of the previous level.
            if (mIsLoading) return
            // The filter is cleared so that the next level is not searched with the text typed for
            // this one.
            findViewById<ClearEditText>(R.id.et_search).text?.clear()
            if (mCurrentIndex == 0) {
                // The pick at level 0 becomes the province. The city label then shows its prompt,
                // and the district list for the next level is loaded.
                mCurrentIndex = 1
                mProvice = list[position]
                findViewById<TextView>(R.id.tv_province).text = mProvice?.name
                findViewById<TextView>(R.id.tv_province).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<TextView>(R.id.tv_city).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_city).text = "请选择城市"
                findViewById<TextView>(R.id.tv_city).setTextColor(Color.parseColor("#0062FF"))
                findViewById<TextView>(R.id.tv_area).visibility = View.GONE
                onLoad(false)
            } else if (mCurrentIndex == 1) {
                // The pick at level 1 becomes the city, and the district prompt appears as the
                // third breadcrumb.
                mCurrentIndex = 2
                mCity = list[position]
                findViewById<TextView>(R.id.tv_city).text = mCity?.name
                findViewById<TextView>(R.id.tv_city).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<TextView>(R.id.tv_area).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_area).text = "请选择区/县"
                findViewById<TextView>(R.id.tv_area).setTextColor(Color.parseColor("#0062FF"))
                onLoad(false)
            } else {
                //返回
                val intent = Intent()
                // The three names are joined with no separator. For example, "P" + "C" + "D" gives
                // "PCD".
                intent.putExtra("address", mProvice?.name + mCity?.name + list[position].name)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            //返回
            val intent = Intent()
            // In type 2 the result is the chosen country name on its own.
            intent.putExtra("address", list[position].name)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    companion object {

        /**
         * Opens the screen with request code 109. The caller reads the "address" extra when the
         * result comes back.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, AddressSelectActivity::class.java)
            activity.startActivityForResult(intent, 109)
        }
    }
}
