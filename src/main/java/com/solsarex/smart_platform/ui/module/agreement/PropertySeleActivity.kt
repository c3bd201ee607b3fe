/*
 * Lets the user pick property items from a grid that is filtered by plan-type tabs, a region list
 * and a keyword search, and hands the picks back to the calling screen. Loading runs as a chain:
 * getProType fills listPlan, initTabLayout builds one tab per plan and calls getStallList, which
 * loads the regions for the current tab and then calls getPropertyByType for the grid or search
 * list. Every click handler works on shared state: the current selection listSel, the tab it
 * belongs to (selProIndex), the tab and region indexes, the keyword and the notShow toggle. The
 * selection is kept to a single tab at a time.
 */
package com.solsarex.smart_platform.ui.module.agreement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.ui.view.ClearEditText

import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Plan
import com.solsarex.smart_platform.entity.ProDetail
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.LeftStallAdapter
import com.solsarex.smart_platform.ui.widget.PropertyAdapter
import com.solsarex.smart_platform.ui.widget.PropertySearchAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Returns its result with action "155", the extra "data" holding listSel and the extra "plan"
 * holding the plan of the current tab.
 */
class PropertySeleActivity : ToolbarActivity() {

    /**
     * The same list instance backs mainAdapter, so it is changed in place and never reassigned.
     */
    var listMain: ArrayList<ProDetail> = arrayListOf()

    /**
     * Holds the current selection that is sent back to the caller. It can be seeded from the
     * incoming "data" extra.
     */
    var listSel: ArrayList<ProDetail> = arrayListOf()

    /**
     * The tab index that listSel belongs to. It starts at -1, so the first pick on any tab clears
     * listSel unless getStallList has already claimed that tab for the seeded items.
     */
    var selProIndex = -1
    /**
     * 类型列表
     */
    var listPlan: ArrayList<Plan>? = null
    /**
     * 选中种类下标
     */
    private var mTabSelectIndex = 0

    /**
     * 摊位数据
     */
    private var mLeftDatas: ArrayList<Region> = arrayListOf()

    /**
     * Shares the mLeftDatas instance, so region updates use clear/addAll followed by a notify.
     */
    private var mLeftAdapter: LeftStallAdapter = LeftStallAdapter(mLeftDatas)

    /**
     * Index into mLeftDatas of the selected region. It is reset to 0 whenever regions are
     * reloaded.
     */
    var mLeftIndex = 0

    private var mainAdapter = PropertyAdapter(listMain)

    private var mSearchDatas: ArrayList<ProDetail> = arrayListOf()

    private var mSearchAdapter = PropertySearchAdapter(mSearchDatas)

    /**
     * 搜索关键字
     */
    var keyword: String? = null

    /**
     * Starts true and is flipped by the ll_show row. Its current value is sent with every property
     * request.
     */
    var notShow = true

    /**
     * Set to true when a selection arrives with the intent, and set to false on the first grid
     * tap.
     */
    var showPoint: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_property_select)
        initToolbar()

        // A previous selection passed by the caller seeds listSel, so matching items show as
        // checked once the grid loads.
        val data: ArrayList<ProDetail>? = intent.getSerializableExtra("data") as ArrayList<ProDetail>?
        data?.let {
            listSel.addAll(it)
            showPoint = true
        }
        (findViewById(R.id.et_search) as ClearEditText).setHint("搜索物业编号")

        // Starts the asynchronous loading chain. The adapters below are attached before any reply
        // can arrive.
        getProType()
        (findViewById(R.id.rv_left) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewById(R.id.rv_left) as RecyclerView).adapter = mLeftAdapter
        (findViewById(R.id.recycler_view) as RecyclerView).layoutManager = GridLayoutManager(this, 2)
        (findViewById(R.id.recycler_view) as RecyclerView).adapter = mainAdapter
        (findViewById(R.id.rv_search) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewById(R.id.rv_search) as RecyclerView).adapter = mSearchAdapter
        mSearchAdapter.setOnItemClickListener { adapter, view, position ->
            var selb = mSearchDatas[position]
            // Picking from a tab other than the one the selection belongs to discards the old
            // selection first.
            if (selProIndex != mTabSelectIndex) {
                listSel.clear()
                selProIndex = mTabSelectIndex
            }
            // Membership uses ProDetail's equals, so a repeated pick is not added twice.
            if (!listSel.contains(selb)) listSel.add(selb)
            // Mirrors the pick into the grid when the same item is loaded there.
            if (listMain.contains(selb)) {
                var index = listMain.indexOf(selb)
                listMain[index].isCheck = true
                mainAdapter.notifyDataSetChanged()
            }

            var intent = Intent()
            intent.action = "155"
            var list = arrayListOf<ProDetail>()
            list.add(selb)
            var plan = listPlan?.get(mTabSelectIndex)
            // Returns the whole selection, not only the tapped item, and then closes the screen.
            intent.putExtra("data", listSel)
            intent.putExtra("plan", plan)
            setResult(Activity.RESULT_OK, intent)
            finish()
            (findViewById(R.id.et_search) as ClearEditText).text?.clear()
        }
        mLeftAdapter.setOnItemClickListener { adapter, view, position ->
            if (mLeftIndex == position) return@setOnItemClickListener
            mLeftIndex = position
            mLeftAdapter.mSelectIndex = mLeftIndex
            mLeftAdapter.notifyDataSetChanged()
            getPropertyByType()
        }

        mainAdapter.setOnItemClickListener { adapter, view, position ->
            var selb = listMain[position]
            // Toggles the check mark; a null isCheck counts as unchecked and becomes true.
            selb.isCheck = selb.isCheck != true
            // Uses the same single-tab rule as the search click. For example, with listSel tied to
            // tab 0, a tap on tab 1 clears listSel before adding the item.
            if (selProIndex != mTabSelectIndex) {
                listSel.clear()
                selProIndex = mTabSelectIndex
            }
            if (selb.isCheck == true) {
                listSel.add(selb)
            } else {
                if (listSel.contains(selb)) listSel.remove(selb)
            }
            mainAdapter.notifyDataSetChanged()
            showPoint = false
        }
        (findViewById(R.id.ll_show) as LinearLayout).setOnClickListener {
            // Each tap swaps the icon, flips notShow and reloads the list with the new flag.
            if (notShow) {
                (findViewById(R.id.iv_check) as ImageView).setImageResource(R.mipmap.detail_select01)
                notShow = false
                getPropertyByType()
            } else {
                (findViewById(R.id.iv_check) as ImageView).setImageResource(R.mipmap.detail_select02)
                notShow = true
                getPropertyByType()
            }
        }
        (findViewById(R.id.tv_btn) as RoundTextView).setOnClickListener {
            var intent = Intent()
            intent.action = "155"
            intent.putExtra("data", listSel)
            // listPlan?.get gives null here if the types have not loaded yet.
            var plan = listPlan?.get(mTabSelectIndex)
            intent.putExtra("plan", plan)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // skipInitialValue drops the emission made when subscribing. A blank keyword only hides
        // the search list. A non-blank keyword triggers a keyword search that sends no region.
        RxTextView.afterTextChangeEvents(findViewById(R.id.et_search) as ClearEditText).skipInitialValue()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    keyword = (findViewById(R.id.et_search) as ClearEditText).text.toString()
                    if (keyword.isNullOrBlank()) {
                        (findViewById(R.id.rv_search) as RecyclerView).visibility = View.GONE
                    } else {
                        (findViewById(R.id.rv_search) as RecyclerView).visibility = View.VISIBLE
                        getPropertyByType()
                    }
                }
    }

    private fun initToolbar() {
        val titleView = layoutInflater.inflate(R.layout.toolbar_property_select, null)
        setToolbarContainer(titleView)
        titleView.findViewById<View>(R.id.view_back).setOnClickListener { finish() }
        titleView.findViewById<View>(R.id.view_right).setOnClickListener {

        }
    }

    /**
     * 向后台请求当前所有种类
     */
    fun getProType() {
        // First step of the loading chain. initTabLayout runs only after a successful reply.
        AgreementService.proType()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<Plan>>() {
                    override fun onSucceed(t: ArrayList<Plan>?) {
                        listPlan = t
                        initTabLayout()
                    }
                })
    }


    /**
     * 获取区域
     */
    fun getStallList() {
        // Requires listPlan to be loaded and the current plan to have a value. Otherwise the
        // non-null assertions throw.
        var plan = listPlan?.get(mTabSelectIndex)
        AgreementService.getRegionByType(plan!!.value!!)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<Region>?>() {
                    override fun onSucceed(t: ArrayList<Region>?) {
                        mLeftDatas.clear()
                        t?.let { mLeftDatas.addAll(t) }
                        mLeftAdapter.listP.clear()
                        var haveSel = false
                        // Each selected item's regionId is passed to the left adapter. haveSel
                        // becomes true once any selected item's region appears in this tab's
                        // regions.
                        listSel.forEach {
                            mLeftAdapter.listP.add(it.regionId)
                            if (haveSel == false) {
                                mLeftDatas.forEach { region ->
                                    if ((region.regionId).equals(it.regionId)) {
                                        haveSel = true
                                    }
                                }
                            }
                        }
                        // Ties a seeded selection to the tab that holds its regions. For example,
                        // seeded items in a region of tab 0 set selProIndex to 0, so later taps on
                        // tab 0 keep them.
                        if (haveSel == true) selProIndex = mTabSelectIndex
                        // A new region list always starts on its first row.
                        mLeftIndex = 0
                        mLeftAdapter.mSelectIndex = mLeftIndex
                        mLeftAdapter.notifyDataSetChanged()
                        getPropertyByType()
                    }
                })
    }


    /**
     * 按类型获取物业列表：无关键字时按当前区域获取，有关键字时按关键字搜索
     */
    fun getPropertyByType() {
        var plan = listPlan?.get(mTabSelectIndex)
        // The region is read even when a keyword is set; without a keyword and with no region at
        // mLeftIndex, the grid is emptied and no request is made.
        var leftData = mLeftDatas.getOrNull(mLeftIndex)
        if (leftData == null && keyword.isNullOrBlank()) {
            listMain.clear()
            mainAdapter.notifyDataSetChanged()
            return
        }
        // Captures the keyword at request time. For example, if the reply for "A1" arrives after
        // the text has become "A12", it is ignored.
        val sent = keyword
        // The region id is sent only when there is no keyword, so searches run across the whole
        // plan type.
        AgreementService.getPropertyByType(plan!!.value!!, keyword, if (keyword.isNullOrBlank()) leftData?.regionId else null, notShow)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<ProDetail>>() {
                    override fun onSucceed(t: ArrayList<ProDetail>?) {
                        // A reply sent for another keyword is dropped (null and blank both mean
                        // the grid); otherwise it goes to the grid or the search list.
                        if (sent != keyword && !(sent.isNullOrBlank() && keyword.isNullOrBlank())) return
                        if (keyword.isNullOrBlank()) {
                            listMain.clear()
                            t?.let {
                                it.forEach {
                                    // Items already in the selection are marked checked before
                                    // they are shown.
                                    if (listSel.contains(it)) {
                                        it.isCheck = true
                                    }
                                }
                                listMain.addAll(it)
                            }
                            mainAdapter.notifyDataSetChanged()
                        } else {
                            // Keyword replies only replace the search list; the grid keeps its
                            // contents.
                            mSearchDatas.clear()
                            t?.let {
                                mSearchDatas.addAll(it)
                                mSearchAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                })
    }

    /**
     * 创建 TabLayout
     */
    private fun initTabLayout() {
        // Clears old tabs before adding one per plan. Each tab's tag stores its index for
        // onTabSelected.
        findViewById<TabLayout>(R.id.tablayout).removeAllTabs()
        listPlan?.let {
            it.forEachIndexed { index, couponType ->
                val tab = findViewById<TabLayout>(R.id.tablayout).newTab()
                tab.tag = index
                tab.text = couponType.name
                findViewById<TabLayout>(R.id.tablayout).addTab(tab)
            }
        }
        (findViewById<TabLayout>(R.id.tablayout)).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Reads the index stored in the tag. Reselecting the current tab triggers no
                // reload.
                val index = tab?.tag as Int
                if (index != mTabSelectIndex) {
                    mTabSelectIndex = index
                    getStallList()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // The listener is added after the tabs, so selecting the first tab fires no callback. This
        // explicit call loads the regions for tab 0.
        getStallList()
    }

}
