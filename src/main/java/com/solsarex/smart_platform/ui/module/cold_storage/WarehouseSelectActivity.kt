/*
 * Lets the user pick either a whole warehouse or one storage site, and hands the choice back to
 * the caller with setResult and finish. When the screen is created, it wires up every list and
 * then calls getTopWarehouseList. That call fills the tabs, and changeTab then chooses one of two
 * views for the selected tab. The first is a flat two-column grid of common sites filled by
 * getTopSiteList. The second is a left-hand list whose selection drives getStallList, which builds
 * a sectioned grid plus a row of category chips that follows scrolling. Typing in the search box
 * runs search, which shows a separate result list. The indices mTabSelectIndex, mLeftIndex and
 * mThridCatSelectIndex point into lists that are rebuilt on each response.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.SiteSectionEntity
import com.solsarex.smart_platform.entity.cold_storage.Warehouse
import com.solsarex.smart_platform.entity.cold_storage.WarehouseTop
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.LeftSiteAdapter
import com.solsarex.smart_platform.ui.widget.SiteAdapter
import com.solsarex.smart_platform.ui.widget.SiteSearchAdapter
import com.solsarex.smart_platform.ui.widget.SiteSectionAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.scroller.TopSmoothScroller

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_product_select.*

class WarehouseSelectActivity : ToolbarActivity() {
    private var mWarehouseId: String? = null
    // Read from the siteId extra and handed unchanged to both site adapters through their
    // mSelectId property.
    private var mSelectId: String? = null
    private var mWarehouseTopList = arrayListOf<WarehouseTop>()
    private var mSiteList = arrayListOf<Warehouse.Site>() //常用仓位数据
    // Built over mSiteList, so the code clears and refills mSiteList in place and then notifies
    // this adapter; the field is never reassigned.
    private var mSiteAdapter = SiteAdapter(mSiteList) //常用仓位
    private var mLeftDatas = arrayListOf<Warehouse>()
    // The left-hand list, backed by mLeftDatas. It is refilled only when a tab's warehouse has
    // several child entries.
    private var mLeftAdapter = LeftSiteAdapter(mLeftDatas)
    private var mTabSelectIndex = 0
    // Index into mLeftDatas of the highlighted left row. getStallList reads it, and changeTab
    // resets it to 0 before each reload.
    private var mLeftIndex = 0
    // Index into mThridCatViewList of the highlighted chip. It is also the titleIndex of the
    // section header that scrollRecyclerView scrolls to, and getStallList resets it to 0 on each
    // rebuild.
    private var mThridCatSelectIndex = 0

    // A flat list made of header entries, each followed by its site entries. Every entry carries
    // the titleIndex of its chip, which the scroll listener uses.
    private var mSectionSiteList = arrayListOf<SiteSectionEntity>()
    private var mSectionSiteAdapter = SiteSectionAdapter(mSectionSiteList)
    private lateinit var mSectionLayoutManager: GridLayoutManager
    // One view per chip, in headTag order, so a chip's position here equals its tag and its
    // sections' titleIndex.
    private var mThridCatViewList = arrayListOf<RoundTextView>()

    private lateinit var mTopSmoothScroller: TopSmoothScroller

    companion object {
        /**
         * Starts the screen with request code 170, which the caller uses to match the result. A
         * null id is stored as a null extra and read back as null in onCreate.
         */
        fun start(activity: Activity, warehouseId: String?, siteId: String?) {
            var intent = Intent(activity, WarehouseSelectActivity::class.java)
            intent.putExtra("warehouseId", warehouseId)
            intent.putExtra("siteId", siteId)
            activity.startActivityForResult(intent, 170)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_select)
        setToolbarTitle("选择仓库")
        mWarehouseId = intent.getStringExtra("warehouseId")
        mSelectId = intent.getStringExtra("siteId")


        rv_search.layoutManager = LinearLayoutManager(this)
        rv_search.adapter = mSearchAdapter
        // A result of type "1" is returned as a warehouse with the is_warehouse flag, built from
        // only its houseId and houseName. Any other result is returned as a site.
        mSearchAdapter.setOnItemClickListener { adapter, view, position ->
            val i = Intent()
            if (mSearchDatas[position].type == "1") {
                i.putExtra("is_warehouse", true)
                var warehouse = Warehouse()
                warehouse.houseId = mSearchDatas[position].houseId
                warehouse.houseName = mSearchDatas[position].houseName
                i.putExtra("warehouse", warehouse)
            } else {
                i.putExtra("site", mSearchDatas[position])
            }
            setResult(Activity.RESULT_OK, i)
            finish()
        }
        // skipInitialValue drops the emission made on subscribe. Clearing the box hides the
        // results without sending a request, and each non-empty change sends a new one.
        RxTextView.afterTextChangeEvents(et_search)
                .skipInitialValue()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (et_search.text.toString().isEmpty()) {
                        rv_search.visibility = View.GONE
                    } else {
                        rv_search.visibility = View.VISIBLE
                        search()
                    }
                }
        //常用仓位
        recycler_common.layoutManager = GridLayoutManager(this, 2)
        recycler_common.adapter = mSiteAdapter
        mSiteAdapter.mSelectId = mSelectId
        // Returns the tapped common site directly, without the is_warehouse flag.
        mSiteAdapter.setOnItemClickListener { _, _, position ->
            var i = Intent()
            i.putExtra("site", mSiteList[position])
            setResult(Activity.RESULT_OK, i)
            finish()
        }

        rv_left.layoutManager = LinearLayoutManager(this)
        rv_left.adapter = mLeftAdapter
        mLeftAdapter.setOnItemClickListener { _, _, position ->
            if (position == mLeftIndex)
                return@setOnItemClickListener
            mLeftIndex = position
            mLeftAdapter.mSelectIndex = mLeftIndex
            mLeftAdapter.notifyDataSetChanged()
            getStallList()
        }

        mSectionLayoutManager = GridLayoutManager(this, 2)

        recycler_view.layoutManager = mSectionLayoutManager
        recycler_view.adapter = mSectionSiteAdapter
        mSectionSiteAdapter.mSelectId = mSelectId
        // A header returns its warehouse with is_warehouse set, except when its houseId is "-1",
        // where the tap does nothing. A site row returns the site.
        mSectionSiteAdapter.setOnItemClickListener { _, _, position ->
            if (mSectionSiteList[position].isHeader) {
                val warehouse = mSectionSiteList[position].warehouse
                if ("-1" == warehouse?.houseId) {
                    return@setOnItemClickListener
                }
                var intent = Intent()
                intent.putExtra("is_warehouse", true)
                intent.putExtra("warehouse", mSectionSiteList[position].warehouse)

                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                var i = Intent()
                i.putExtra("site", mSectionSiteList[position].site)
                setResult(Activity.RESULT_OK, i)
                finish()
            }
        }

        // Keeps the chip highlight in step with scrolling. If the list is H0, s, s, H1, s and the
        // first visible position is 4, its titleIndex is 1, so chip 0 goes back to grey and chip 1
        // turns blue.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                var findFirstVisibleItemPosition = mSectionLayoutManager.findFirstVisibleItemPosition()

                // findFirstVisibleItemPosition can return a negative value, for example when
                // nothing is laid out, so the index is range-checked before use.
                if (findFirstVisibleItemPosition >= 0 && findFirstVisibleItemPosition < mSectionSiteList.size) {
                    var first = mSectionSiteList[findFirstVisibleItemPosition]

                    val index = first.titleIndex
                    if (index != mThridCatSelectIndex) {
                        mThridCatViewList[mThridCatSelectIndex].setRvBackgroundColor(Color.parseColor("#f0f0f0"), 0)
                        mThridCatViewList[mThridCatSelectIndex].setTextColor(Color.parseColor("#2f2f2f"))

                        mThridCatViewList[index].setRvBackgroundColor(0, Color.parseColor("#0062ff"))
                        mThridCatViewList[index].setTextColor(Color.parseColor("#0062ff"))

                        mThridCatSelectIndex = index
                    }
                }
            }
        })

        // A single scroller instance is reused, and targetPosition is reset before every
        // startSmoothScroll.
        mTopSmoothScroller = TopSmoothScroller(this)

        getTopWarehouseList()
    }


    // Shows the common-sites grid. It fills the grid only when the response holds exactly one
    // warehouse, using that warehouse's vos; any other count, or a null result, leaves the grid
    // empty.
    private fun getTopSiteList(houseId: String?) {
        ColdStorageService.getWarehouses(houseId, true)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Warehouse>>() {
                    override fun onSucceed(t: List<Warehouse>?) {
                        recycler_common.visibility = View.VISIBLE
                        mSiteList.clear()
                        t?.let {
                            if (it.size == 1) {
                                it[0].vos?.let {
                                    mSiteList.addAll(it)
                                }
                            }
                        }

                        mSiteAdapter.notifyDataSetChanged()
                    }
                })
    }

    // Replaces the tab data with the response and always rebuilds the tabs. A null list produces
    // no tabs, and changeTab then returns at its bounds check.
    private fun getTopWarehouseList() {
        ColdStorageService.allWarehouses()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<WarehouseTop>>() {
                    override fun onSucceed(list: List<WarehouseTop>?) {
                        mWarehouseTopList.clear()
                        list?.let {
                            mWarehouseTopList.addAll(it)
                        }

                        initTabLayout()
                    }
                })
    }

    private fun initTabLayout() {
        // Clears old tabs first. Each tab's tag stores its index so the listener can map a tab
        // back to its entry in mWarehouseTopList.
        tablayout.removeAllTabs()

        mWarehouseTopList.forEachIndexed { index, warehouseTop ->
            var tab = tablayout.newTab()
            tab.tag = index
            tab.text = warehouseTop.houseName
            tablayout.addTab(tab)
        }
        // The first tab is loaded by this direct call. The listener is added only after the tabs
        // exist, so the automatic selection of the first added tab does not reach it.
        mTabSelectIndex = 0
        changeTab()

        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                var index: Int = tab?.tag as Int
                // Selecting the tab that is already current does not reload.
                if (index != mTabSelectIndex) {
                    mTabSelectIndex = index
                    changeTab()
                }
            }
        })
    }

    private fun changeTab() {
        // Guards against an index beyond the list, including the empty list left by a null
        // response.
        if (mWarehouseTopList.size <= mTabSelectIndex) {
            return
        }
        var topTag = mWarehouseTopList.get(mTabSelectIndex)
        var listTag = topTag.list
        // Three cases. A single isCat entry, or a null or empty list, shows the common grid for
        // the tab's houseId. Any other list fills the left column and loads the stall list for its
        // first row.
        if (listTag != null && !listTag.isEmpty()) {
            // a single category entry shows its sites directly
            if (listTag.size == 1 && listTag[0].isCat) {
                getTopSiteList(topTag.houseId)
                return
            }
            recycler_common.visibility = View.GONE
            mLeftDatas.clear()
            topTag.list?.let {
                mLeftDatas.addAll(it)
            }


            // The left selection is reset before getStallList, which reads mLeftDatas[mLeftIndex].
            // Index 0 is valid here because the list was checked to be non-empty.
            mLeftIndex = 0
            mLeftAdapter.mSelectIndex = 0
            mLeftAdapter.notifyDataSetChanged()

            getStallList()
            return
        }
        getTopSiteList(topTag.houseId)
    }

    // Needs a non-empty mLeftDatas and a valid mLeftIndex, which changeTab and the left-row click
    // provide. A null response leaves the grid and chips unchanged.
    private fun getStallList() {
        var warehouse = mLeftDatas[mLeftIndex]

        ColdStorageService.getWarehouses(warehouse.houseId, warehouse.isCat)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Warehouse>>() {
                    override fun onSucceed(list: List<Warehouse>?) {
                        list?.let {
                            // With several warehouses, only those with sites get a chip and a
                            // section, and headTag counts only the ones kept. For A (2 sites), B
                            // (0) and C (1), the chips are A=0 and C=1, and the sections are
                            // H_A(0), s, s, H_C(1), s.
                            if (list.size > 1) {
                                // Scrolls back to the top, since the grid's contents are about to
                                // be replaced.
                                mTopSmoothScroller.targetPosition = 0
                                mSectionLayoutManager.startSmoothScroll(mTopSmoothScroller)

                                mSectionSiteList.clear()
                                mThridCatViewList.clear()
                                ll_third_cate.removeAllViews()
                                mThridCatSelectIndex = 0

                                var headTag = 0
                                list.forEach {
                                    if (it.vos != null && it.vos!!.isNotEmpty()) {
                                        var thridCatView = layoutInflater.inflate(R.layout.item_thrid_cat, null)
                                        var tv = thridCatView.findViewById<RoundTextView>(R.id.tv_thrid_cat)
                                        tv.text = it.houseName
                                        // The tag holds the chip's index, which the click handler
                                        // reads back to move the highlight.
                                        tv.tag = headTag

                                        if (headTag == 0) {
                                            tv.setTextColor(Color.parseColor("#0062ff"))
                                            tv.setRvBackgroundColor(0, Color.parseColor("#0062ff"))
                                        } else {
                                            tv.setTextColor(Color.parseColor("#2f2f2f"))
                                            tv.setRvBackgroundColor(Color.parseColor("#f0f0f0"), 0)
                                        }

                                        //addData
                                        ll_third_cate.addView(thridCatView)
                                        mThridCatViewList.add(tv)

                                        tv.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(p0: View?) {
                                                var index = p0?.tag as Int
                                                if (index != mThridCatSelectIndex) {
                                                    mThridCatViewList[mThridCatSelectIndex].setRvBackgroundColor(Color.parseColor("#f0f0f0"), 0)
                                                    mThridCatViewList[mThridCatSelectIndex].setTextColor(Color.parseColor("#2f2f2f"))

                                                    mThridCatViewList[index].setRvBackgroundColor(0, Color.parseColor("#0062ff"))
                                                    mThridCatViewList[index].setTextColor(Color.parseColor("#0062ff"))

                                                    mThridCatSelectIndex = index
                                                    // Scrolls only when the selection changes. Tapping
                                                    // the highlighted chip does nothing.
                                                    scrollRecyclerView()
                                                }
                                            }

                                        })
                                        var sectionTitle = SiteSectionEntity(it, headTag)
                                        mSectionSiteList.add(sectionTitle)

                                        it.vos?.forEachIndexed { index, site ->
                                            mSectionSiteList.add(SiteSectionEntity(index, site, headTag))
                                        }
                                        headTag++
                                    }

                                }
                                mSectionSiteAdapter.notifyDataSetChanged()

                                view_third_cate.visibility = View.VISIBLE
                            } else {
                                view_third_cate.visibility = View.GONE
                                mSectionSiteList.clear()
                                if (list.size == 1) {
                                    val vosList = list[0]
                                    if (vosList.vos != null && vosList.vos!!.isNotEmpty()) {
                                        var sectionTitle = SiteSectionEntity(mLeftDatas[mLeftIndex], 0)
                                        mSectionSiteList.add(sectionTitle)

                                        vosList.vos?.forEachIndexed { index, site ->
                                            mSectionSiteList.add(SiteSectionEntity(index, site, 0))
                                        }
                                    }
                                }
                                mSectionSiteAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                })
    }

    // Scrolls the section grid so the header of the selected chip is at the top. Each titleIndex
    // has one header, so the loop finds it; if none matches, the target stays 0.
    fun scrollRecyclerView() {
        var index = 0

        mSectionSiteList.forEachIndexed { position, item ->
            if (item.isHeader && item.titleIndex == mThridCatSelectIndex) {
                index = position
            }
        }

        mTopSmoothScroller.targetPosition = index
        mSectionLayoutManager.startSmoothScroll(mTopSmoothScroller)
    }

    // Both fields are property initializers, so they run at construction, before onCreate uses
    // mSearchAdapter, even though they are declared lower in the class.
    private var mSearchDatas = arrayListOf<Warehouse.Site>()
    private var mSearchAdapter = SiteSearchAdapter(mSearchDatas)

    private fun search() {
        // The text is captured when the request is sent, so the check below compares the reply
        // against the query that produced it.
        val query = et_search.text.toString()
        ColdStorageService.warehouseSiteList(query)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Warehouse.Site>>() {
                    override fun onSucceed(t: List<Warehouse.Site>?) {
                        // A response for text that is no longer in the box is ignored.
                        if (query != et_search.text.toString()) {
                            return
                        }
                        mSearchDatas.clear()
                        t?.let {
                            mSearchDatas.addAll(it)
                        }
                        mSearchAdapter.notifyDataSetChanged()
                    }
                })
    }
}
