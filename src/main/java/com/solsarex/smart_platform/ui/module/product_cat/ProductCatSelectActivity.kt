/*
 * Lets the user pick a product variety or product and returns it to the caller as the activity
 * result under the key "data". A toolbar toggle sets mType, which chooses the catalogue the left
 * column loads from. The left column starts with a synthetic 常用 entry backed by a two-column grid
 * of common items. Every other entry opens a drill-down list whose path is kept in mCateList and
 * mCurrentLevel. Typing in the search box overlays a search list, and a pick from search, the
 * common grid or the drill-down list all end in setResult and finish.
 */
package com.solsarex.smart_platform.ui.module.product_cat

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.ui.view.ClearEditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.entity.ProductCat
import com.solsarex.smart_platform.entity.ProductCategory
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.CommonProductAdapter
import com.solsarex.smart_platform.ui.widget.ProductCatAdapter
import com.solsarex.smart_platform.ui.widget.ProductCatSearchAdapter
import com.solsarex.smart_platform.ui.widget.ProductLeftAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.Serializable

class ProductCatSelectActivity : ListActivity<ProductCatAdapter, ProductCat>() {
    /**
     * Depth of the drill-down: set to 1 when a left-column category is chosen, raised by one per
     * descent in onItemClick and lowered by one per tap on view_title; onLoad shows that header
     * only at 2 or more.
     */
    private var mCurrentLevel: Int = 0
    /**
     * Path of categories from the chosen left entry down to the one whose children are listed; its
     * last element is the parent passed to getProductCatList in onLoad and the value returned when
     * the 全部 row is picked.
     */
    private var mCateList: ArrayList<ProductCat> = ArrayList()
    /**
     * True while the search box holds text, so switching type in the toolbar also re-runs the
     * search.
     */
    private var mIsSearching = false
    /**
     * Either 1 or 2, set by the toolbar buttons; requests send it as mType - 1, so 1 asks for type
     * "0" and 2 for "1".
     */
    private var mType: Int = 1

    /**
     * Left-column entries: index 0 is the synthetic 常用 item with no typeId, and the rest are the
     * top categories returned by loadLeftData.
     */
    private var mLeftDatas: ArrayList<ProductCat> = ArrayList()
    /**
     * Reset to 0 on every left reload; a tap on the entry already at this index is ignored.
     */
    private var mLeftIndex: Int = 0 //当前选中的左侧index
    // ProductSelectActivity's left column; it shows the names of mLeftDatas, index for index.
    private var mLeftAdapter = ProductLeftAdapter(arrayListOf())

    /**
     * Search results converted from products by toCats; the adapter holds this same list, so it is
     * cleared and refilled in place rather than replaced.
     */
    private var mSearchDatas: ArrayList<ProductCat> = ArrayList()
    private var mSearchAdapter = ProductCatSearchAdapter(mSearchDatas)

    /**
     * Common items for the 常用 grid, shared with mCommonAdapter the same way as the search list.
     */
    private var mCommonDatas: ArrayList<ProductCat> = ArrayList()
    private var mCommonAdapter = CommonProductAdapter(mCommonDatas)

    companion object {

        // Opens the picker for a result; the chosen ProductCat comes back in the result Intent
        // under "data" with request code 105.
        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, ProductCatSelectActivity::class.java), 105)
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_product_cat_select
    }

    override fun onCreateAdapter(): ProductCatAdapter {
        return ProductCatAdapter(list)
    }

    /**
     * Returns false, so nothing is listed until a left-column category is chosen and onLoad is
     * called from this class.
     */
    override fun isAutoLoad(): Boolean {
        return false
    }

    /**
     * Wires the four lists and the search box, then starts loadLeftData; the drill-down list stays
     * empty until the user taps a left-column category.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择品种")
        initToolbar()

        findViewById<ClearEditText>(R.id.et_search).hint = "搜索品种名称"


        findViewById<RecyclerView>(R.id.rv_left).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_left).adapter = mLeftAdapter
        // Selecting another left entry moves the highlight; for a real category it resets the path
        // to just that category at level 1 and fetches its children.
        mLeftAdapter.setOnItemClickListener { _, _, position ->
            if (position == mLeftIndex) {
                return@setOnItemClickListener
            }
            mLeftIndex = position
            mLeftAdapter.mSelectIndex = mLeftIndex
            mLeftAdapter.notifyDataSetChanged()
            // 常用 (index 0) shows the common grid; a category is level 1 and lists its children.
            findViewById<LinearLayout>(R.id.view_datas).visibility = if (position == 0) View.GONE else View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_common).visibility = if (position == 0) View.VISIBLE else View.GONE
            if (position > 0) {
                mCateList.clear()
                mCateList.add(mLeftDatas[position])
                mCurrentLevel = 1
                onLoad(false)
            }
        }

        findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_search).adapter = mSearchAdapter
        // A search hit is returned directly as the result, without drilling down.
        mSearchAdapter.setOnItemClickListener { _, view, position ->
            val intent = Intent()
            intent.putExtra("data", mSearchDatas[position] as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Lets the adapter deliver iv_add taps to onItemChildClick, which returns that row as the
        // result.
        adapter.addChildClickViewIds(R.id.iv_add)

        findViewById<RecyclerView>(R.id.recycler_common).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler_common).adapter = mCommonAdapter
        mCommonAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            intent.putExtra("data", mCommonDatas[position] as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // skipInitialValue keeps the empty starting text from firing; clearing the box hides the
        // results and ends searching, and any other text runs search again.
        RxTextView.afterTextChangeEvents(findViewById<ClearEditText>(R.id.et_search))
                .skipInitialValue()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val str = findViewById<ClearEditText>(R.id.et_search).text.toString()
                    if (str.isEmpty()) {
                        mIsSearching = false
                        findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
                    } else {
                        mIsSearching = true
                        findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
                        search()
                    }
                }

        loadLeftData()

        val viewTitle = findViewById<LinearLayout>(R.id.view_title)
        // Steps up one level: drops the last path entry and reloads the children of the entry that
        // is now last.
        viewTitle.setOnClickListener {
            mCateList.removeAt(mCateList.size - 1)
            mCurrentLevel--
            onLoad(false)
        }
    }

    /**
     * Sends the current text as the keyword; the reply is used only if the box still holds that
     * same text, so a slower reply for an older keyword cannot overwrite newer results.
     */
    private fun search() {
        val keyWord = findViewById<ClearEditText>(R.id.et_search).text.toString()
        CommonService.searchProduct(keyWord)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Product>>() {
                    override fun onSucceed(t: List<Product>?) {
                        if (keyWord != findViewById<ClearEditText>(R.id.et_search).text.toString()) return
                        mSearchDatas.clear()
                        mSearchDatas.addAll(toCats(t))
                        mSearchAdapter.notifyDataSetChanged()
                    }


                })
    }

    /** The search and 常用 answers are products; as a picked ProductCat, a product's id is its typeId. */
    private fun toCats(t: List<Product>?) =
        t.orEmpty().map { ProductCat().apply { typeId = it.id; name = it.name; fullName = it.fullName } }

    /**
     * Installs a custom toolbar with two type buttons; the active one is drawn white with blue
     * text, the other transparent with white text. Picking the other type reloads the left column,
     * which resets it to 常用, and repeats an active search.
     */
    private fun initToolbar() {
        val view = layoutInflater.inflate(R.layout.toolbar_product_select, null)
        setToolbarContainer(view)
        val tvType1 = view.findViewById<RoundTextView>(R.id.tv_type1)
        val tvType2 = view.findViewById<RoundTextView>(R.id.tv_type2)
        tvType1.setOnClickListener {
            if (mType != 1) {
                mType = 1
                tvType1.setRvBackgroundColor(Color.WHITE)
                tvType1.setTextColor(Color.parseColor("#0062FF"))
                tvType2.setRvBackgroundColor(Color.TRANSPARENT)
                tvType2.setTextColor(Color.parseColor("#ffffff"))
                loadLeftData()
                if (mIsSearching) {
                    search()
                }
            }
        }
        tvType2.setOnClickListener {
            if (mType != 2) {
                mType = 2
                tvType2.setRvBackgroundColor(Color.WHITE)
                tvType2.setTextColor(Color.parseColor("#0062FF"))
                tvType1.setRvBackgroundColor(Color.TRANSPARENT)
                tvType1.setTextColor(Color.parseColor("#ffffff"))
                loadLeftData()
                if (mIsSearching) {
                    search()
                }
            }
        }
        view.findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Fetches top-level categories (empty parent id) for the current type, prepends the 常用 entry,
     * selects it and shows the common grid in place of the drill-down list, then refreshes the
     * common items.
     */
    private fun loadLeftData() {
        CommonService.getProductCatList("", "${mType - 1}")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<ProductCat>>() {
                    override fun onSucceed(t: List<ProductCat>?) {
                        mLeftDatas.clear()
                        val cat = ProductCat()
                        cat.name = "常用"
                        mLeftDatas.add(cat)
                        if (t != null) {
                            mLeftDatas.addAll(t)
                        }

                        mLeftIndex = 0
                        mLeftAdapter.mSelectIndex = mLeftIndex
                        // The left adapter receives ProductCategory copies that carry only the
                        // name, in the same order as mLeftDatas.
                        mLeftAdapter.setList(mLeftDatas.map { ProductCategory().apply { name = it.name } })

                        findViewById<LinearLayout>(R.id.view_datas).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recycler_common).visibility = View.VISIBLE
                        // load常用数据
                        loadCommonData()
                    }
                })

    }


    /**
     * Fills the 常用 grid with products converted by toCats; the request does not depend on mType.
     */
    private fun loadCommonData() {
        CommonService.getCommonCats()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Product>>() {
                    override fun onSucceed(t: List<Product>?) {
                        mCommonDatas.clear()
                        mCommonDatas.addAll(toCats(t))
                        mCommonAdapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Lists the children of the last category in mCateList under a synthetic 全部 row at position 0,
     * and does nothing before the left column has loaded. Example: after picking left entry X,
     * mCateList is [X] at level 1, so the children of X are listed and view_title is hidden;
     * descending into child Y makes it [X, Y] at level 2 and shows the header.
     */
    override fun onLoad(isLoadMore: Boolean) {
        if (mLeftDatas.size <= 0) {
            return
        }

        CommonService.getProductCatList(mCateList[mCateList.size-1].typeId, "${mType - 1}")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<ProductCat>>() {
                    override fun onSucceed(t: List<ProductCat>?) {
                        val list = ArrayList<ProductCat>()
                        val cat = ProductCat()
                        cat.name = "全部"
                        list.add(cat)
                        if (t != null) {
                            list.addAll(t)
                        }
                        onLoadSuccess(list)
                        if (mCurrentLevel >= 2) {
                            findViewById<LinearLayout>(R.id.view_title).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.view_title).visibility = View.GONE
                        }
                    }

                    override fun showPageView(): IPageView {
                        return this@ProductCatSelectActivity
                    }
                })
    }

    /**
     * A row whose leaf flag is true is descended into: it becomes the new end of the path and its
     * children are loaded. Otherwise the row is returned, except that the 全部 row at position 0
     * returns the current parent category instead of itself.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (list[position].leaf) {
            mCurrentLevel++
            mCateList.add(list[position])
            onLoad(false)
        } else {
            val intent = Intent()
            if (position == 0) {
                intent.putExtra("data", mCateList[mCateList.size-1])
            } else {
                intent.putExtra("data", list[position])
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The iv_add button returns the row without descending, even when its leaf flag is true; at
     * position 0 it returns the current parent, as onItemClick does.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.iv_add) {
            val intent = Intent()
            if (position == 0) {
                intent.putExtra("data", mCateList[mCateList.size-1])
            } else {
                intent.putExtra("data", list[position])
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
