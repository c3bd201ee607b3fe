/*
 * Lets the user build a list of selected product ids by tapping products in any of three grids:
 * search results, a flat grid for one top category, or a sectioned grid driven by a left category
 * list and a row of sub-category chips. onCreate connects every adapter to the one id list, then
 * loads top categories; each tab choice goes through changeTab, which picks either
 * getTopProductList or the left-list path that ends in getProductList. Chip highlight and scroll
 * position are kept in sync both ways through mThridCatSelectIndex and each section entry's
 * titleIndex. The confirm button sends the id list to CommonService.updateUsuallyGoods and returns
 * RESULT_OK only after that succeeds.
 */
package com.solsarex.smart_platform.ui.module.product_cat

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.entity.ProductCategory
import com.solsarex.smart_platform.entity.ProductCategoryTop
import com.solsarex.smart_platform.entity.ProductSectionEntity
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.ProductService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ProductAdapter
import com.solsarex.smart_platform.ui.widget.ProductLeftAdapter
import com.solsarex.smart_platform.ui.widget.ProductSectionAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.scroller.TopSmoothScroller

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_common_product_select.*

class CommonProductSelectActivity : ToolbarActivity() {

    // Position of the active top tab in mProductCateTopList; changeTab returns early if it is past
    // the end.
    private var mTabSelectIndex: Int = 0
    // Handed to all three adapters as mSelectIds, so a toggle in one grid is seen by the others on
    // their next refresh; ids stay in the order they were tapped, and the confirm button sends
    // them in that order.
    internal var mSelectProductIdList = ArrayList<String>()

    private var mSearchDatas = ArrayList<Product>()
    // The adapter is built over this list, so results are replaced by clearing and refilling it in
    // place, followed by a notify.
    private var mSearchAdapter = ProductAdapter(mSearchDatas)

    // Top-level categories; a tab's tag is its index in this list.
    private var mProductCateTopList = ArrayList<ProductCategoryTop>()

    private var mProductList = ArrayList<Product>()
    private var mProductAdapter = ProductAdapter(mProductList)

    internal var mLeftDatas = ArrayList<ProductCategory>()
    private var mLeftAdapter = ProductLeftAdapter(mLeftDatas)
    // Row of mLeftDatas whose products getProductList loads; kept equal to
    // mLeftAdapter.mSelectIndex.
    internal var mLeftIndex: Int = 0

    // Flat list that mixes header entries and product entries; each entry's titleIndex is a
    // position in mThridCatViewList.
    internal var mSectionProductList = ArrayList<ProductSectionEntity>()
    internal var mSectionProductAdapter = ProductSectionAdapter(mSectionProductList)

    internal lateinit var mSectionLayoutManager: GridLayoutManager

    internal var mThridCatViewList = ArrayList<RoundTextView>()
    // Highlighted chip; both the chip click handler and the scroll listener update it.
    internal var mThridCatSelectIndex: Int = 0

    internal lateinit var mTopSmoothScroller: TopSmoothScroller

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_product_select)

        initToolbar()

        et_search.hint = "搜索商品名称"

        // The selection starts as the ids passed to start; a null extra leaves it empty.
        mSelectProductIdList.clear()

        val idList = intent.getStringArrayListExtra("id_list")
        if (idList != null) {
            mSelectProductIdList.addAll(idList)
        }

        rv_search.layoutManager = GridLayoutManager(this, 3)
        rv_search.adapter = mSearchAdapter
        mSearchAdapter.mSelectIds = mSelectProductIdList
        // Tapping toggles the product: selectIndex gives its position in the selection or -1. With
        // selection [a, b], tapping b gives 1 and leaves [a]; tapping c appends it. A product with
        // a null id makes id!! throw.
        mSearchAdapter.setOnItemClickListener { adapter, view, i ->
            val product = mSearchDatas[i]
            val index = selectIndex(product)
            if (index == -1) {
                mSelectProductIdList.add(mSearchDatas[i].id!!)
            } else {
                mSelectProductIdList.removeAt(index)
            }
            mSearchAdapter.notifyDataSetChanged()
        }

        // skipInitialValue stops the field's current text from firing on subscribe. Clearing the
        // text hides the results; any other change triggers a new search.
        RxTextView.afterTextChangeEvents(et_search).skipInitialValue().observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (et_search.text.toString().isEmpty()) {
                rv_search.visibility = View.GONE
            } else {
                rv_search.visibility = View.VISIBLE
                search()
            }
        }

        recycler_common.layoutManager = GridLayoutManager(this, 3)
        recycler_common.adapter = mProductAdapter
        mProductAdapter.mSelectIds = mSelectProductIdList
        mProductAdapter.setOnItemClickListener { adapter, view, i ->
            val product = mProductList[i]
            val index = selectIndex(product)
            if (index == -1) {
                mSelectProductIdList.add(mProductList[i].id!!)
            } else {
                mSelectProductIdList.removeAt(index)
            }
            mProductAdapter.notifyDataSetChanged()
        }

        rv_left.layoutManager = LinearLayoutManager(this)
        rv_left.adapter = mLeftAdapter
        // A tap on the row that is already selected returns early, so no request is repeated.
        mLeftAdapter.setOnItemClickListener { adapter, view, i ->
            if (i == mLeftIndex) {
                return@setOnItemClickListener
            }
            mLeftIndex = i
            mLeftAdapter.mSelectIndex = i
            mLeftAdapter.notifyDataSetChanged()

            getProductList()
        }

        mSectionLayoutManager = GridLayoutManager(this, 2)
        recycler_view.layoutManager = mSectionLayoutManager
        recycler_view.adapter = mSectionProductAdapter
        mSectionProductAdapter.mSelectIds = mSelectProductIdList
        // Header entries ignore taps; product!! relies on every non-header entry carrying a
        // product.
        mSectionProductAdapter.setOnItemClickListener { adapter, view, i ->
            if (!mSectionProductList[i].isHeader) {
                val product = mSectionProductList[i].product!!
                val index = selectIndex(product)
                if (index == -1) {
                    mSelectProductIdList.add(mSectionProductList[i].product!!.id!!)
                } else {
                    mSelectProductIdList.removeAt(index)
                }
                mSectionProductAdapter.notifyDataSetChanged()
            }
        }

        // Moves the chip highlight to the section of the first visible entry. With chip 0
        // highlighted, scrolling until an entry whose titleIndex is 2 is first resets chip 0,
        // highlights chip 2 and stores 2. The bounds check skips the -1 the layout manager returns
        // when nothing is visible.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstIndex = mSectionLayoutManager.findFirstVisibleItemPosition()
                if (firstIndex >= 0 && firstIndex < mSectionProductList.size) {
                    val data = mSectionProductList[firstIndex]
                    if (data.titleIndex != mThridCatSelectIndex) {
                        mThridCatViewList[mThridCatSelectIndex].setRvBackgroundColor(Color.parseColor("#f0f0f0"), 0)
                        mThridCatViewList[mThridCatSelectIndex].setTextColor(Color.parseColor("#2f2f2f"))

                        mThridCatViewList[data.titleIndex].setRvBackgroundColor(0, Color.parseColor("#0062ff"))
                        mThridCatViewList[data.titleIndex].setTextColor(Color.parseColor("#0062ff"))

                        mThridCatSelectIndex = data.titleIndex
                    }
                }
            }
        })

        // Created once and reused; targetPosition is set before each startSmoothScroll.
        mTopSmoothScroller = TopSmoothScroller(this)

        getTopCategoryList()
    }


    // Finds the header of the selected chip's section and scrolls it to the top. With sections of
    // 3 and 2 products, the headers sit at 0 and 4, so chip 1 gives 4; if no header matches, the
    // target stays 0.
    internal fun scrollRecyclerView() {
        var targetPos = 0
        var curPos = 0
        for (data in mSectionProductList) {
            if (data.isHeader && data.titleIndex == mThridCatSelectIndex) {
                targetPos = curPos
            }
            curPos++
        }

        mTopSmoothScroller.targetPosition = targetPos
        mSectionLayoutManager.startSmoothScroll(mTopSmoothScroller)
    }

    private fun initToolbar() {
        val toolbar = layoutInflater.inflate(R.layout.layout_toolbar_common, null)
        setToolbarContainer(toolbar)
        toolbar.findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val tvTitle = toolbar.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "选择商品"

        val tvRight = toolbar.findViewById<TextView>(R.id.tv_right)
        tvRight.text = "确定"
        tvRight.setOnClickListener {
            // The result is set and the screen closed only in onSucceed, so the selection goes
            // back to the caller only after the server accepts it.
            CommonService.updateUsuallyGoods(mSelectProductIdList).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    private fun getTopCategoryList() {
        ProductService.getProductCategory().compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<List<ProductCategoryTop>>() {
            override fun onSucceed(t: List<ProductCategoryTop>?) {
                // A null response leaves the list empty, so no tabs are built.
                mProductCateTopList.clear()
                if (t != null) {
                    mProductCateTopList.addAll(t)
                }
                initTabLayout()
            }
        })
    }

    private fun initTabLayout() {
        tablayout.removeAllTabs()
        for ((i, data) in mProductCateTopList.withIndex()) {
            val tab = tablayout.newTab()
            // The tab keeps its list index as a tag, and onTabSelected reads it back.
            tab.tag = i
            tab.text = data.name
            tablayout.addTab(tab)
        }

        // The listener is added only after the tabs exist, so the first tab is loaded by this
        // direct call and not by the listener.
        mTabSelectIndex = 0
        changeTab()

        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val index = tab?.tag as Int
                if (index != mTabSelectIndex) {
                    mTabSelectIndex = index
                    changeTab()
                }
            }
        })
    }

    private fun changeTab() {
        // Guards the empty case: with no categories, index 0 is out of range.
        if (mProductCateTopList.size <= mTabSelectIndex) {
            return
        }
        val data = mProductCateTopList[mTabSelectIndex]
        val typeList = data.list

        // A category with no sub-types, or with exactly one sub-type flagged isCat, is shown as a
        // flat grid by its own id. Any other list fills the left column, and the first row is
        // loaded.
        if (typeList != null && typeList.isNotEmpty()) {
            if (typeList.size == 1 && typeList[0].isCat) {
                getTopProductList(data.id)
            } else {
                // The flat grid is hidden so the sectioned layout shows in its place.
                recycler_common.visibility = View.GONE

                mLeftDatas.clear()
                mLeftDatas.addAll(typeList)
                mLeftIndex = 0
                mLeftAdapter.mSelectIndex = 0
                mLeftAdapter.notifyDataSetChanged()

                getProductList()
            }

        } else {
            getTopProductList(data.id)
        }
    }

    private fun getTopProductList(typeId: String?) {
        ProductService.getCatTypes(typeId, true).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<List<ProductCategory>>() {
            override fun onSucceed(t: List<ProductCategory>?) {
                recycler_common.visibility = View.VISIBLE

                // The grid is cleared first; only a response with exactly one category refills it,
                // so any other size leaves it empty.
                mProductList.clear()
                if (t != null && t.size == 1) {
                    val productList = t[0].vos
                    if (productList != null) {
                        mProductList.addAll(productList)
                    }
                }
                mProductAdapter.mType = 2
                mProductAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun getProductList() {
        // Sends the selected row's own isCat flag, where getTopProductList always sends true.
        val data = mLeftDatas[mLeftIndex]
        ProductService.getCatTypes(data.id, data.isCat).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<List<ProductCategory>>() {
            override fun onSucceed(t: List<ProductCategory>?) {
                if (t != null) {
                    // More than one sub-category: the chip row and the sections are rebuilt from
                    // scratch.
                    if (t.size > 1) {
                        // The list is scrolled back to the top before its data is replaced, so the
                        // new first section starts in view.
                        mTopSmoothScroller.targetPosition = 0
                        mSectionLayoutManager.startSmoothScroll(mTopSmoothScroller)

                        mSectionProductList.clear()
                        mThridCatViewList.clear()
                        ll_third_cate.removeAllViews()
                        mThridCatSelectIndex = 0

                        var idx = 0
                        for (productCat in t) {
                            val typeList = productCat.vos
                            // Sub-categories with no products get no chip and no header, and idx
                            // advances only for those that are added. Chip positions and
                            // titleIndex values therefore stay contiguous: for [A(2), B(0), C(1)]
                            // the chips are A=0 and C=1, and the list is header A, A0, A1, header
                            // C, C0.
                            if (typeList != null && typeList.size > 0) {
                                val view = layoutInflater.inflate(R.layout.item_thrid_cat, null)
                                val tvThridCat = view.findViewById<RoundTextView>(R.id.tv_thrid_cat)
                                tvThridCat.text = productCat.name
                                tvThridCat.tag = idx

                                // The first chip starts highlighted to match mThridCatSelectIndex
                                // reset to 0 above.
                                if (idx == 0) {
                                    tvThridCat.setTextColor(Color.parseColor("#0062ff"))
                                    tvThridCat.setRvBackgroundColor(0, Color.parseColor("#0062ff"))
                                } else {
                                    tvThridCat.setTextColor(Color.parseColor("#2f2f2f"))
                                    tvThridCat.setRvBackgroundColor(Color.parseColor("#f0f0f0"), 0)
                                }
                                ll_third_cate.addView(view)
                                mThridCatViewList.add(tvThridCat)

                                // The chip's tag is its index, so a tap moves the highlight to it
                                // and scrolls its header to the top; tapping the active chip does
                                // nothing.
                                tvThridCat.setOnClickListener { v ->
                                    val itemIndex = v.tag as Int
                                    if (itemIndex != mThridCatSelectIndex) {
                                        mThridCatViewList[mThridCatSelectIndex].setRvBackgroundColor(Color.parseColor("#f0f0f0"), 0)
                                        mThridCatViewList[mThridCatSelectIndex].setTextColor(Color.parseColor("#2f2f2f"))

                                        mThridCatViewList[itemIndex].setRvBackgroundColor(0, Color.parseColor("#0062ff"))
                                        mThridCatViewList[itemIndex].setTextColor(Color.parseColor("#0062ff"))

                                        mThridCatSelectIndex = itemIndex
                                        scrollRecyclerView()
                                    }
                                }

                                // Each section is one header followed by its products, each tagged
                                // with its position in the section and the section's idx.
                                mSectionProductList.add(ProductSectionEntity(productCat.name, idx))

                                val productList = productCat.vos
                                productList?.forEachIndexed{ index, data ->
                                    mSectionProductList.add(ProductSectionEntity(index, data, idx))
                                }

                                idx++
                            }
                        }

                        mSectionProductAdapter.notifyDataSetChanged()
                        view_third_cate.visibility = View.VISIBLE
                    } else {
                        view_third_cate.visibility = View.GONE
                        mSectionProductList.clear()
                        if (t.size == 1) {
                            val typeList = t[0].vos
                            if (typeList != null && typeList.isNotEmpty()) {
                                mSectionProductList.add(ProductSectionEntity(mLeftDatas[mLeftIndex].name, 0))

                                val productList = t[0].vos
                                productList?.forEachIndexed{ index, data ->
                                    mSectionProductList.add(ProductSectionEntity(index, data, 0))
                                }
                            }
                        }
                        mSectionProductAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    // Each text change sends its own request. A response replaces the list wholesale only if
    // its search text still matches the field.
    private fun search() {
        val keyword = et_search.text.toString()
        CommonService.searchProduct(keyword).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<List<Product>>() {
            override fun onSucceed(t: List<Product>?) {
                // Drops a response whose keyword no longer matches the field, so a slow reply
                // cannot overwrite newer results.
                if (keyword != et_search.text.toString()) {
                    return
                }
                mSearchDatas.clear()
                if (t != null) {
                    mSearchDatas.addAll(t)
                }
                mSearchAdapter.notifyDataSetChanged()
            }
        })
    }

    // Linear search by id, giving the position of the first match or -1 if the product is not
    // selected.
    private fun selectIndex(product: Product): Int {
        for ((i, data) in mSelectProductIdList.withIndex()) {
            if (data == product.id) {
                return i
            }
        }
        return -1
    }

    companion object {
        /**
         * A null idList starts with an empty selection. The caller gets the result in
         * onActivityResult with request code 0x75 and RESULT_OK after a successful confirm.
         */
        fun start(activity: Activity, idList: ArrayList<String>? = null) {
            val intent = Intent(activity, CommonProductSelectActivity::class.java)
            intent.putExtra("id_list", idList)
            activity.startActivityForResult(intent, 0x75)
        }
    }
}
