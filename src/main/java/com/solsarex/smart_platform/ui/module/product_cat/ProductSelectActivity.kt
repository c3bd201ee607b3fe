/*
 * Shows a product picker and hands the chosen product back to the calling screen through
 * setResult, then closes. Intent extras pick the mode: return the product directly, open a
 * parameter dialog, open a load dialog, or open a cold-storage dialog. onCreate reads those extras
 * and sets up four lists: search results, the common grid, the left category list and the right
 * sectioned grid. It then calls getTopCategoryList, whose result feeds initTabLayout and then
 * changeTab, which fills either the common grid or the left list; the left list drives
 * getProductList. Results from other screens come back through onActivityResult and are passed to
 * whichever dialog is open.
 */
package com.solsarex.smart_platform.ui.module.product_cat

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.luck.picture.lib.basic.PictureSelector
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Category
import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.entity.PackType
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.entity.ProductCategory
import com.solsarex.smart_platform.entity.ProductCategoryTop
import com.solsarex.smart_platform.entity.ProductSectionEntity
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.ProductService
import com.solsarex.smart_platform.ui.view.dialog.ColdStorageProductEditDialog
import com.solsarex.smart_platform.ui.view.dialog.LoadProductDialog
import com.solsarex.smart_platform.ui.view.dialog.ProductAddDialog
import com.solsarex.smart_platform.ui.view.dialog.ProductInfoDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ProductAdapter
import com.solsarex.smart_platform.ui.widget.ProductLeftAdapter
import com.solsarex.smart_platform.ui.widget.ProductSearchAdapter
import com.solsarex.smart_platform.ui.widget.ProductSectionAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil
import com.solsarex.smart_platform.utils.scroller.TopSmoothScroller
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.File

/**
 * 选择商品
 */
class ProductSelectActivity : ToolbarActivity() {
    /**
     * Ids the caller has already chosen. onCreate gives this same list instance to both product
     * adapters, and the load dialog and parameter dialog paths do nothing for a product whose id
     * is in it.
     */
    private var mSelectProductIdList = arrayListOf<String>()
    /**
     * Read from the "type" extra, defaulting to 1, and sent with the product id to
     * getProductConfig.
     */
    private var mType = 0
    /**
     * Backing list of mSearchAdapter; search() refills it in place, so the adapter keeps seeing
     * the current results without being rebuilt.
     */
    private var mSearchDatas = arrayListOf<Product>()
    private var mSearchAdapter = ProductSearchAdapter(mSearchDatas)
    /**
     * Top-level categories. The tab tagged i (i ≥ 1) shows element i - 1, and tag 0 is the fixed
     * "常用" tab.
     */
    private var mProductCateTopList = arrayListOf<ProductCategoryTop>()
    /**
     * Tag of the tab currently shown; changeTab reads it to decide what to load.
     */
    private var mTabSelectIndex = 0
    /**
     * Shared by the common tab and getTopProductList; each one sets mProductAdapter.mType (1 or 2)
     * before notifying.
     */
    private var mProductList = arrayListOf<Product>()
    private var mProductAdapter = ProductAdapter(mProductList)
    /**
     * Kept so onActivityResult and uploadImageData can push a unit, pack type or uploaded image
     * into the dialog that is open.
     */
    private var mProductDialog: ProductInfoDialog? = null
    /**
     * Kept so a category result (request code 136) can reach the open add dialog.
     */
    private var mProductAddDialog: ProductAddDialog? = null

    //是否显示填写参数的弹窗，为false时直接返回所选商品
    private var mShowDialog = true

    /**
     * These four ids are read only when mFromLoad is true and are passed unchanged to
     * LoadProductDialog.
     */
    private var mRegionId: String? = null
    private var mPropertyId: String? = null
    private var mClientType: String? = null
    private var mTransferType: String? = null

    //是否为装载商品选择
    private var mFromLoad: Boolean = false

    //是否为冷库商品选择
    private var mFromColdStorage: Boolean = false
    /**
     * Filled only in cold-storage mode and passed to every ColdStorageProductEditDialog.
     */
    private var mTollList = arrayListOf<OrderEntity.Toll>()

    //装载商品弹窗
    private var mLoadProductDialog: LoadProductDialog? = null
    /**
     * Index into mLeftDatas. getProductList reads mLeftDatas[mLeftIndex], so changeTab resets it
     * to 0 whenever it replaces mLeftDatas.
     */
    internal var mLeftIndex = 0
    internal var mLeftDatas = arrayListOf<ProductCategory>()
    /**
     * Assigned in onCreate before any request is sent; used by both the scroll listener and the
     * programmatic scrolls.
     */
    internal lateinit var mSectionLayoutManager: GridLayoutManager
    internal lateinit var mTopSmoothScroller: TopSmoothScroller
    /**
     * Flat list of header and product rows. Each row's titleIndex equals the position of its chip
     * in mThridCatViewList, which lets scrolling and chip taps find each other.
     */
    internal var mSectionProductList = arrayListOf<ProductSectionEntity>()
    internal var mSectionProductAdapter = ProductSectionAdapter(mSectionProductList)
    private var mLeftAdapter = ProductLeftAdapter(mLeftDatas)
    /**
     * Position in mThridCatViewList of the chip drawn in the selected style.
     */
    internal var mThridCatSelectIndex = 0
    internal var mThridCatViewList = arrayListOf<RoundTextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_select)
        initToolbar()

        val edtSearch = findViewById<ClearEditText>(R.id.et_search)
        edtSearch.hint = "搜索商品名称"

        // The list is cleared and then filled from the "id_list" extra; if the extra is missing
        // the list stays empty, so nothing is excluded.
        mSelectProductIdList.clear()
        intent.getStringArrayListExtra("id_list")?.let {
            mSelectProductIdList.addAll(it)
        }
        // Defaults to 1 when the caller passes no type, which matches the default of the start
        // overloads.
        mType = intent.getIntExtra("type", 1)
        mShowDialog = intent.getBooleanExtra("showDialog", true)
        mFromLoad = intent.getBooleanExtra("fromLoad", false)
        mFromColdStorage = intent.getBooleanExtra("fromColdStorage", false)
        // startFromColdStorage always puts "tollList", so this cast is read only in that mode.
        if (mFromColdStorage) {
            mTollList.clear()
            mTollList.addAll(intent.getSerializableExtra("tollList") as ArrayList<OrderEntity.Toll>)
        }
        if (mFromLoad) {
            mRegionId = intent.getStringExtra("regionId")
            mPropertyId = intent.getStringExtra("propertyId")
            mClientType = intent.getStringExtra("clientType")
            mTransferType = intent.getStringExtra("transferType")
        }

        //搜索
        val recyclerSearch = findViewById<RecyclerView>(R.id.rv_search)
        recyclerSearch.layoutManager = LinearLayoutManager(this)
        recyclerSearch.adapter = mSearchAdapter
        // Tapping a search result goes through the same mode routing as the other two lists.
        mSearchAdapter.setOnItemClickListener { adapter, view, position ->
            showProductInfoDialog(mSearchDatas[position])
        }

        // skipInitialValue stops the empty initial text from firing. After that, every change
        // either hides the search overlay (empty text) or shows it and sends a query, so each
        // keystroke sends its own request; search() drops replies that no longer match.
        RxTextView.afterTextChangeEvents(findViewById<ClearEditText>(R.id.et_search))
            .skipInitialValue()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<TextViewAfterTextChangeEvent> {
                override fun accept(textViewAfterTextChangeEvent: TextViewAfterTextChangeEvent?) {
                    val editStr = findViewById<ClearEditText>(R.id.et_search).text.toString()
                    if (TextUtils.isEmpty(editStr)) {
                        findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
                        search()
                    }
                }
            })

        //常用
        findViewById<RecyclerView>(R.id.recycler_common).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_common).adapter = mProductAdapter
        // Passes the same list instance, so the adapter sees the caller's chosen ids.
        mProductAdapter.mSelectIds = mSelectProductIdList
        mProductAdapter.setOnItemClickListener { adapter, view, position ->
            showProductInfoDialog(mProductList[position])
        }

        //左侧分类
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_left).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_left).adapter = mLeftAdapter
        // Tapping the row that is already selected does nothing; otherwise the highlight moves to
        // that row and its products are loaded.
        mLeftAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == mLeftIndex) {
                return@setOnItemClickListener
            }
            mLeftIndex = position
            mLeftAdapter.mSelectIndex = mLeftIndex
            mLeftAdapter.notifyDataSetChanged()

            getProductList()
        }

        //右侧商品列表
        mSectionLayoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mSectionLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(mSectionProductAdapter)
        mSectionProductAdapter.mSelectIds = mSelectProductIdList
        // Header rows have no product and ignore taps; product rows are assumed to carry a
        // non-null product.
        mSectionProductAdapter.setOnItemClickListener { adapter, view, position ->
            if (!mSectionProductList.get(position).isHeader) {
                val product = mSectionProductList.get(position).product
                showProductInfoDialog(product!!)
            }
        }

        // Keeps the chip highlight in step with scrolling: the first visible row's titleIndex
        // chooses the chip. Example: with rows [H0, p, p, H1, p], scrolling until row 3 is first
        // gives titleIndex 1, so chip 0 gets the unselected style and chip 1 the selected one.
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val index = mSectionLayoutManager.findFirstVisibleItemPosition()
                // findFirstVisibleItemPosition returns -1 when nothing is shown, and this check
                // skips that case.
                if (index >= 0 && index < mSectionProductList.size) {
                    val thirdIndex = mSectionProductList.get(index).titleIndex
                    if (thirdIndex != mThridCatSelectIndex) {
                        mThridCatViewList.get(mThridCatSelectIndex)
                            .setRvBackgroundColor(Color.parseColor("#f0f0f0"), 0)
                        mThridCatViewList.get(mThridCatSelectIndex).setTextColor(Color.parseColor("#2f2f2f"))

                        mThridCatViewList.get(thirdIndex)
                            .setRvBackgroundColor(0, Color.parseColor("#0062ff"))
                        mThridCatViewList.get(thirdIndex)
                            .setTextColor(Color.parseColor("#0062ff"))
                        mThridCatSelectIndex = thirdIndex
                    }
                }
            }
        })

        // One scroller instance is reused; every programmatic scroll sets its target first and
        // then starts it.
        mTopSmoothScroller = TopSmoothScroller(this)

        findViewById<RoundTextView>(R.id.tv_set_common_goods).setOnClickListener {
            CommonProductSettingActivity.start(this)
        }

        // Starts the loading chain: categories, then tabs, then the content of the first tab.
        getTopCategoryList()
    }

    /** 初始化标题栏 */
    private fun initToolbar() {
        // The custom toolbar provides back navigation, the title and one right-hand icon whose
        // action depends on the stored user type.
        val view = layoutInflater.inflate(R.layout.layout_toolbar_common2, null)
        setToolbarContainer(view)
        view.findViewById<View>(R.id.img_back).setOnClickListener {
            finish()
        }
        view.findViewById<TextView>(R.id.tv_title).text = "选择商品"
        val imgRight = view.findViewById<ImageView>(R.id.img_right)
        val type = SpUtils.getString("sp_user_type")
        // When the stored user type is "5", the icon appears only if
        // VehicleUtil.checkAuthority("1216") passes. It opens ProductAddDialog, whose callback
        // reloads the categories and opens the cold-storage dialog for the new product. For any
        // other type the icon opens the common-product settings.
        if (type == "5") {
            //冷库新增商品
            if (VehicleUtil.checkAuthority("1216")) {
                imgRight.visibility = View.VISIBLE
                imgRight.setImageResource(R.mipmap.icon_detail_add)
                imgRight.setOnClickListener {
                    mProductAddDialog = ProductAddDialog(this@ProductSelectActivity) { tempInfo ->
                        getTopCategoryList()
                        coldStorageShowDialog(tempInfo)
                    }
                    mProductAddDialog?.show()
                }
            } else {
                imgRight.visibility = View.GONE
            }
        } else {
            //普通商品设置
            imgRight.setImageResource(R.mipmap.icon_product_set)
            imgRight.setOnClickListener {
                CommonProductSettingActivity.start(this)
            }
        }
    }

    /** 获取顶级分类 */
    internal fun getTopCategoryList() {
        // A null result still rebuilds the tabs, leaving only the "常用" tab.
        ProductService.getProductCategory()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<ProductCategoryTop>>() {
                override fun onSucceed(t: List<ProductCategoryTop>?) {
                    mProductCateTopList.clear()
                    t?.let {
                        mProductCateTopList.addAll(t)
                    }
                    initTabLayout()
                }
            })
    }

    /**
     * Each tab's tag is its index (0 for common, i + 1 for category i), and onTabSelected reads it
     * back. The listener is attached only after the tabs are added, so the first tab is loaded by
     * calling changeTab directly.
     */
    private fun initTabLayout() {
        val tabLayout = findViewById<TabLayout>(R.id.tablayout)
        tabLayout.removeAllTabs()
        tabLayout.newTab().also {
            it.tag = 0
            it.text = "常用"
            tabLayout.addTab(it)
        }
        mProductCateTopList.forEachIndexed { index, productCategoryTop ->
            tabLayout.newTab().also {
                it.tag = index + 1
                it.text = productCategoryTop.name
                tabLayout.addTab(it)
            }
        }

        mTabSelectIndex = 0
        changeTab()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tag comparison stops a reload when the same index is chosen again.
                val index = tab?.tag as Int
                if (index != mTabSelectIndex) {
                    mTabSelectIndex = index
                    changeTab()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /** 切换分类 */
    private fun changeTab() {
        // Tab 0 loads the common products. For any other tab the category's children decide the
        // view. A single child with isCat, or no children at all, gives a flat grid from
        // getTopProductList. Several children fill the left list. Example: tag 2 reads
        // mProductCateTopList[1].
        if (mTabSelectIndex == 0) {
            //常用
            getCommonProductList()
        } else {
            findViewById<LinearLayout>(R.id.view_common_empty).visibility = View.GONE
            // Returns when the tag is past the end of the loaded category list, so the index below
            // stays in range.
            if (mProductCateTopList.size < mTabSelectIndex) {
                return
            }
            val catTop = mProductCateTopList[mTabSelectIndex - 1]
            val catList = catTop.list
            if (catList != null && catList.isNotEmpty()) {
                if (catList.size == 1 && catList[0].isCat) {
                    getTopProductList(catTop.id)
                    return
                }
                // In left-list mode the flat grid is hidden and the left and right panes show the
                // category's children.
                findViewById<RecyclerView>(R.id.recycler_common).visibility = View.GONE
                mLeftDatas.clear()
                mLeftDatas.addAll(catList)
                mLeftIndex = 0
                mLeftAdapter.mSelectIndex = mLeftIndex
                mLeftAdapter.notifyDataSetChanged()
                getProductList()
                return
            }
            getTopProductList(catTop.id)
        }
    }

    /** 获取顶级商品 */
    private fun getTopProductList(topCategoryId: String?) {
        // Asks with isCat set to true. Products appear only when exactly one category comes back;
        // any other count leaves the grid empty.
        ProductService.getCatTypes(topCategoryId, true)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<ProductCategory>>() {
                override fun onSucceed(t: List<ProductCategory>?) {
                    findViewById<RecyclerView>(R.id.recycler_common).visibility = View.VISIBLE
                    mProductList.clear()
                    t?.let {
                        if (it.size == 1) {
                            it[0].vos?.let {
                                mProductList.addAll(it)
                            }
                        }
                    }
                    // mType 2 marks the grid as holding category products instead of common ones.
                    mProductAdapter.mType = 2
                    mProductAdapter.notifyDataSetChanged()
                }
            })
    }

    /** 右侧商品列表 */
    private fun getProductList() {
        // Loads the sub-categories of the selected left row. With more than one, it scrolls to the
        // top and rebuilds the chip bar and the sections; with exactly one, it hides the chip bar;
        // an empty list clears the grid; a null list changes nothing.
        val catDto = mLeftDatas[mLeftIndex]
        ProductService.getCatTypes(catDto.id, catDto.isCat)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<ProductCategory>>() {
                override fun onSucceed(t: List<ProductCategory>?) {
                    t?.let {
                        if (it.size > 1) {
                            mTopSmoothScroller.setTargetPosition(0)
                            mSectionLayoutManager.startSmoothScroll(mTopSmoothScroller)
                            mSectionProductList.clear()

                            mThridCatViewList.clear()
                            findViewById<LinearLayout>(R.id.ll_third_cate).removeAllViews()
                            mThridCatSelectIndex = 0
                            // pos counts only categories that have products, so chip positions and
                            // titleIndex stay equal. Example: A (2 products), B (0), C (1) gives
                            // rows [H(A,0), A1, A2, H(C,1), C1] and chips [A, C].
                            var pos = 0
                            it.forEach {
                                val productList = it.vos
                                if (productList != null && productList.isNotEmpty()) {
                                    val view =
                                        layoutInflater.inflate(R.layout.item_thrid_cat, null)
                                    val tvTitle = view.findViewById<RoundTextView>(2131297581)
                                    tvTitle.setText(it.name)
                                    // The tag holds the chip's position, which the click handler
                                    // reads back as thirdIndex.
                                    tvTitle.setTag(pos)
                                    // The first chip starts in the selected style, matching
                                    // mThridCatSelectIndex = 0 set above.
                                    if(pos == 0) {
                                        tvTitle.setTextColor(Color.parseColor("#0062ff"))
                                        tvTitle.setRvBackgroundColor(0, Color.parseColor("#0062ff"))
                                    } else {
                                        tvTitle.setTextColor(Color.parseColor("#2f2f2f"))
                                        tvTitle.setRvBackgroundColor(Color.parseColor("#f0f0f0"), 0)
                                    }
                                    findViewById<LinearLayout>(R.id.ll_third_cate).addView(view)
                                    mThridCatViewList.add(tvTitle)

                                    // Tapping a chip moves the highlight and scrolls the grid to
                                    // that chip's header.
                                    tvTitle.setOnClickListener {
                                        val thirdIndex = it.getTag() as Int
                                        if (thirdIndex != mThridCatSelectIndex) {
                                            mThridCatViewList.get(mThridCatSelectIndex)
                                                .setRvBackgroundColor(Color.parseColor("#f0f0f0"), 0)
                                            mThridCatViewList.get(mThridCatSelectIndex)
                                                .setTextColor(Color.parseColor("#2f2f2f"))

                                            mThridCatViewList.get(thirdIndex)
                                                .setRvBackgroundColor(0, Color.parseColor("#0062ff"))
                                            mThridCatViewList.get(thirdIndex)
                                                .setTextColor(Color.parseColor("#0062ff"))
                                            mThridCatSelectIndex = thirdIndex
                                            scrollRecyclerView()
                                        }
                                    }
                                    // This constructor makes a header row titled by the category;
                                    // the product constructor below takes the product's index
                                    // within the category plus the same pos.
                                    mSectionProductList.add(ProductSectionEntity(it.name, pos))
                                    productList.forEachIndexed { index, product ->
                                        mSectionProductList.add(ProductSectionEntity(index, product, pos))
                                    }
                                    pos++
                                }
                            }
                            mSectionProductAdapter.notifyDataSetChanged()
                            findViewById<HorizontalScrollView>(R.id.view_third_cate).visibility = View.VISIBLE
                        } else {
                            findViewById<HorizontalScrollView>(R.id.view_third_cate).visibility = View.GONE
                            mSectionProductList.clear()
                            if (it.size == 1) {
                                val cat = it[0]
                                val productList = cat.vos
                                if (productList != null && productList.isNotEmpty()) {
                                    // A single category is shown under one header named after the
                                    // selected left row, with titleIndex 0.
                                    mSectionProductList.add(ProductSectionEntity(mLeftDatas[mLeftIndex].name, 0))
                                    productList.forEachIndexed { index, product ->
                                        mSectionProductList.add(ProductSectionEntity(index, product, 0))
                                    }
                                }
                            }
                            mSectionProductAdapter.notifyDataSetChanged()
                        }
                    }
                }
            })
    }

    /**
     * Scans for the header row whose titleIndex matches the selected chip and scrolls it to the
     * top. If no header matches, index stays 0 and the list scrolls to its start.
     */
    internal fun scrollRecyclerView() {
        var index = 0
        for (i in mSectionProductList.indices) {
            if (mSectionProductList[i].isHeader && mSectionProductList[i].titleIndex == mThridCatSelectIndex) {
                index = i
            }
        }
        mTopSmoothScroller.setTargetPosition(index)
        mSectionLayoutManager.startSmoothScroll(mTopSmoothScroller)
    }

    /** 常用 */
    private fun getCommonProductList() {
        // Reloads the common products. The empty-state view is shown only when the reply is empty
        // or null.
        CommonService.getCommonCats()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<Product>>() {
                override fun onSucceed(t: List<Product>?) {
                    findViewById<RecyclerView>(R.id.recycler_common).visibility = View.VISIBLE
                    mProductList.clear()
                    t?.let {
                        mProductList.addAll(it)
                    }
                    // mType 1 marks the grid as holding common products.
                    mProductAdapter.mType = 1
                    mProductAdapter.notifyDataSetChanged()
                    if (mProductList.isEmpty()) {
                        findViewById<LinearLayout>(R.id.view_common_empty).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.view_common_empty).visibility = View.GONE
                    }
                }
            })
    }

    /** 搜索 */
    private fun search() {
        // The query text is captured when the request is sent.
        val editStr = findViewById<ClearEditText>(R.id.et_search).text.toString()
        CommonService.searchProduct(editStr)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<Product>>() {
                override fun onSucceed(t: List<Product>?) {
                    // Replies whose query no longer matches the field are dropped, so a late reply
                    // cannot overwrite newer results. Example: after typing "ab" then "abc", a
                    // reply for "ab" that arrives last is ignored.
                    if (editStr != findViewById<ClearEditText>(R.id.et_search).text.toString()) {
                        return
                    }
                    mSearchDatas.clear()
                    t?.let {
                        mSearchDatas.addAll(t)
                    }
                    mSearchAdapter.notifyDataSetChanged()
                }
            })
    }

    /** 显示商品设置参数弹窗 */
    private fun showProductInfoDialog(data: Product?) {
        // Null products are ignored. The checks run in a fixed order: load mode first, then cold
        // storage, then direct return (under "product"), then the parameter dialog (under "info").
        // Only the load and parameter paths skip ids that are already chosen.
        data?.let {
            if (mFromLoad) {
                loadShowDialog(data)
                return
            }

            if (mFromColdStorage) {
                coldStorageShowDialog(data)
                return
            }

            if (!mShowDialog) {
                val intent = Intent()
                intent.putExtra("product", data)
                setResult(Activity.RESULT_OK, intent)
                finish()
                return
            }
            var isExist = false
            // A linear scan of the chosen ids; a match ends the call with no dialog.
            mSelectProductIdList.forEach {
                if (it == data.id) {
                    isExist = true
                }
            }
            if (isExist) {
                return
            }
            // Gets the field config for this product and mType. VehicleUtil.formartConfig turns it
            // into the dialog's config, and confirming returns the edited ProductCatInfo under
            // "info".
            CommonService.getProductConfig(mType, data.id)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<FiledConfig>>() {
                    override fun onSucceed(t: List<FiledConfig>?) {
                        val info = ProductCatInfo()
                        info.productName = data.name
                        info.productId = data.id
                        info.tName = data.tName
                        val list = arrayListOf<FiledConfig>()
                        t?.let {
                            list.addAll(it)
                        }
                        val config = VehicleUtil.formartConfig(list)
                        // Stored in mProductDialog so that later unit, pack type and image results
                        // can update it.
                        mProductDialog = ProductInfoDialog(this@ProductSelectActivity, info, config)
                        mProductDialog?.show()
                        mProductDialog?.setListener(object : ProductInfoDialog.Listener {
                            override fun onConfirm(p: ProductCatInfo) {
                                mProductDialog?.dismiss()
                                val intent = Intent()
                                intent.putExtra("info", p)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        })
                    }
                })
        }
    }

    /** 装载商品弹窗 */
    private fun loadShowDialog(data: Product?) {
        // Shows the load dialog only for products not already chosen. It is seeded with the name,
        // the id and the product's typeId as classifyId, plus the four ids from the intent;
        // confirming returns the edited LoadEntity.Product under "info".
        data?.let {
            var isExist = false
            mSelectProductIdList.forEach {
                if (it == data.id) {
                    isExist = true
                }
            }
            if (isExist) {
                return
            }
            val info = LoadEntity.Product()
            info.name = data.name
            info.productId = data.id
            info.classifyId = data.typeId
            mLoadProductDialog = LoadProductDialog(
                this, info,
                mRegionId, mPropertyId, mClientType, mTransferType
            )
            mLoadProductDialog?.show()
            mLoadProductDialog?.setListener(object : LoadProductDialog.Listener {
                override fun onConfirm(product: LoadEntity.Product) {
                    mLoadProductDialog?.dismiss()
                    val intent = Intent()
                    intent.putExtra("info", product)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
        }
    }

    /** 冷库显示商品详情弹窗 */
    internal fun coldStorageShowDialog(data: Product) {
        // Called both for a tapped product and from ProductAddDialog's callback. It passes
        // mTollList and the literal "1" to the dialog. The listener returns the dialog's product
        // under "product" and closes the screen.
        val info = OrderEntity.Product()
        info.productId = data.id
        info.productName = data.name
        val dialog = ColdStorageProductEditDialog(
            this, info, mTollList,
            "1"
        )
        dialog.setListener {
            val intent = Intent()
            intent.putExtra("product", it)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        dialog.show()
    }

    /**
     * Results other than RESULT_OK are ignored. Each request code has its own handler: 188 uploads
     * the first picked image, 106 and 107 send a unit or pack type to the open info dialog, 134
     * reloads the common list, and 136 gives a category to the add dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 188) {
            //图片选择结果回调
            val selectList = PictureSelector.obtainSelectorList(data) as ArrayList
            if (selectList.isNotEmpty()) {
                val localMedia = selectList[0]
                val imagePath = localMedia.availablePath
                uploadImageData(imagePath)
            }
        } else if (requestCode == 106) {
            //单位设置
            val unit = data?.getSerializableExtra("data") as com.solsarex.smart_platform.entity.Unit
            mProductDialog?.refreshUnit(unit)
        } else if (requestCode == 107) {
            //包装单位设置
            val packType = data?.getSerializableExtra("data") as PackType
            mProductDialog?.refreshPackType(packType)
        } else if (requestCode == 134) {
            //常用商品编辑
            if (mTabSelectIndex == 0) {
                getCommonProductList()
            }
        } else if (requestCode == 136) {
            //商品分类选择
            val category = data?.getSerializableExtra("data") as Category
            mProductAddDialog?.setCategory(category)
        }
    }

    /**
     * 上传图片到服务端
     *
     * @param path 图片地址
     */
    private fun uploadImageData(path: String) {
        // A path that no longer exists shows a toast and sends nothing.
        val file = File(path)
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        CommonService.uploadImage(file)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>?>() {
                // onBefore shows the progress toast before the upload starts.
                override fun onBefore() {
                    super.onBefore()
                    ToastUtils.showShort("正在上传...")
                }

                // The returned "url" fills both path and url, and a missing "fileId" becomes an
                // empty string. The bean reaches mProductDialog only if one has been created.
                override fun onSucceed(t: Map<String, String>?) {
                    ToastUtils.showShort("上传成功")
                    t?.let {
                        val bean = UploadImageBean()
                        bean.path = it["url"]
                        bean.url = it["url"]
                        bean.fileId = it["fileId"] ?: ""
                        mProductDialog?.refreshImg(bean)
                    }
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    ToastUtils.showShort("上传失败")
                }
            })
    }

    /**
     * Every launcher uses startActivityForResult with request code 117, so the caller receives the
     * result in its own onActivityResult under 117.
     */
    companion object {

        /**
         * Leaves "showDialog" unset, so the parameter dialog path applies by default.
         */
        fun start(
            activity: Activity,
            idList: ArrayList<String>? = null,
            type: Int = 1
        ) {
            val intent = Intent(activity, ProductSelectActivity::class.java)
            intent.putExtra("id_list", idList)
            intent.putExtra("type", type)
            activity.startActivityForResult(intent, 117)
        }

        /**
         * Same as the first overload, but also passes showDialog to choose between the dialog and
         * returning the product directly.
         */
        fun start(
            activity: Activity,
            idList: ArrayList<String>? = null,
            type: Int = 1,
            showDialog: Boolean?
        ) {
            val intent = Intent(activity, ProductSelectActivity::class.java)
            intent.putExtra("id_list", idList)
            intent.putExtra("type", type)
            intent.putExtra("showDialog", showDialog)
            activity.startActivityForResult(intent, 117)
        }

        /**
         * Passes no id list, so no product is excluded.
         */
        fun start(activity: Activity, showDialog: Boolean) {
            val intent = Intent(activity, ProductSelectActivity::class.java)
            intent.putExtra("showDialog", showDialog)
            activity.startActivityForResult(intent, 117)
        }

        /**
         * Turns on load mode. The id list excludes products already loaded from the load dialog.
         */
        fun startFromLoad(
            activity: Activity,
            regionId: String?,
            propertyId: String?,
            clientType: String?,
            transferType: String?,
            idList: ArrayList<String>? = null
        ) {
            val intent = Intent(activity, ProductSelectActivity::class.java)
            intent.putExtra("fromLoad", true)
            intent.putExtra("regionId", regionId)
            intent.putExtra("propertyId", propertyId)
            intent.putExtra("clientType", clientType)
            intent.putExtra("transferType", transferType)
            intent.putExtra("id_list", idList)
            activity.startActivityForResult(intent, 117)
        }

        /**
         * Turns on cold-storage mode; the toll list is required here and is read in onCreate.
         */
        fun startFromColdStorage(activity: Activity, tollList: ArrayList<OrderEntity.Toll>) {
            val intent = Intent(activity, ProductSelectActivity::class.java)
            intent.putExtra("fromColdStorage", true)
            intent.putExtra("tollList", tollList)
            activity.startActivityForResult(intent, 117)
        }
    }
}
