/*
 * Lets the user pick a stall or, when the "flag" extra is true, an arrival region, and returns the
 * choice to the caller with setResult(RESULT_OK) and finish(). onCreate wires four lists: a search
 * overlay, a flat list of common or top-level stalls, a left region column, and a sectioned stall
 * grid with a horizontal row of category chips. It then loads the top regions as tabs. Tab 0 fills
 * the flat list. Any other tab either fills the left column and the sectioned grid, or fills the
 * flat list directly. mLeftIndex, mThridCatSelectIndex and the section list are shared by the
 * click, scroll and network callbacks, so they must stay in step.
 */
package com.solsarex.smart_platform.ui.module.enter_register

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
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.RegionTop
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.entity.StallSectionEntity
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.LeftStallAdapter
import com.solsarex.smart_platform.ui.widget.StallAdapter
import com.solsarex.smart_platform.ui.widget.StallSearchAdapter
import com.solsarex.smart_platform.ui.widget.StallSectionAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.scroller.TopSmoothScroller

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_product_select.*

class StallSelectActivity : ToolbarActivity() {
    private var mCanSelectRegion = false //是否可以选择到货区域

    //后面某些值需要这个id的传递
    private var mSelectId: String? = null

    //根据区域选择到货区域才会传
    private var mRegionId: String? = null
    // Tag of the current tab. 0 is the common tab, and n ≥ 1 maps to mRegionTopList[n - 1].
    private var mTabSelectIndex = 0
    // Top-level regions from getTopRegionList. They are the source for every tab after the first.
    private var mRegionTopList: ArrayList<RegionTop> = ArrayList()
    // Backing list for mStallAdapter. It is cleared and refilled in place, so the adapter keeps
    // the same list instance.
    private var mStallList: ArrayList<Stall> = ArrayList()
    private var mStallAdapter: StallAdapter =
        StallAdapter(mStallList)

    //左侧标签
    var mLeftIndex = 0
    // Sub-regions of the selected tab shown in rv_left. mLeftIndex points into this list and is
    // reset to 0 whenever the list is refilled.
    var mLeftDatas: ArrayList<Region> = ArrayList()
    private var mLeftAdapter: LeftStallAdapter =
        LeftStallAdapter(mLeftDatas)
    private lateinit var mSectionLayoutManager: GridLayoutManager
    // Flat list of header and stall entries. Each entry's titleIndex is the index of its chip in
    // mThridCatViewList, and the scroll listener relies on that.
    internal var mSectionStallList: ArrayList<StallSectionEntity> = ArrayList()
    internal var mSectionStallAdapter: StallSectionAdapter =
        StallSectionAdapter(mSectionStallList)

    //二级分类列表 区域或是摊位头部共用
    internal var mThridCatViewList: ArrayList<RoundTextView> = ArrayList()

    //二级分类变量
    internal var mThridCatSelectIndex = 0

    //顶部滑动
    private lateinit var mTopSmoothScroller: TopSmoothScroller
    // Results of the latest search that still matched the typed text. Search item clicks index
    // into it.
    private var mSearchDatas: ArrayList<Stall> = ArrayList()
    private var mSearchAdapter: StallSearchAdapter =
        StallSearchAdapter(mSearchDatas)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_select)
        // The flag decides the whole mode: region selection changes the title, the search
        // endpoint, the section click rules and the result extras.
        mCanSelectRegion = intent.getBooleanExtra("flag", false)
        if (mCanSelectRegion) {
            setToolbarTitle("选择到货区域")
            et_search.hint = "搜索区域"
        } else {
            setToolbarTitle("选择档口")
            et_search.hint = "搜索档口号"
        }
        mRegionId = intent.getStringExtra("region_id")
        mSelectId = intent.getStringExtra("stall_id")

        rv_search.layoutManager = LinearLayoutManager(this)
        rv_search.adapter = mSearchAdapter
        // Every result Intent carries "flag" so the caller can tell which mode produced it.
        mSearchAdapter.setOnItemClickListener { adapter, view, position ->
            val result = Intent()
            result.putExtra("flag", mCanSelectRegion)
            // In region mode a search hit whose id is "0" is treated as a region. It is returned
            // under "region" with "is_region" = true, holding only regionId and regionName.
            if (mCanSelectRegion && mSearchDatas[position].id == "0") {
                result.putExtra("is_region", true)
                val region = Region()
                region.regionId = mSearchDatas[position].regionId
                region.regionName = mSearchDatas[position].regionName
                result.putExtra("region", region)
            } else {
                result.putExtra("data", mSearchDatas[position])
            }
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        // skipInitialValue stops a search from firing for the empty field on subscription.
        // Clearing the text hides the results but does not clear mSearchDatas.
        RxTextView.afterTextChangeEvents(et_search).skipInitialValue()
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<TextViewAfterTextChangeEvent> {
                @Throws(Exception::class)
                override fun accept(event: TextViewAfterTextChangeEvent) {
                    if (et_search.text.toString().isEmpty()) {
                        rv_search.visibility = View.GONE
                    } else {
                        rv_search.visibility = View.VISIBLE
                        search()
                    }
                }
            })

        recycler_common.layoutManager = GridLayoutManager(this, 2)
        recycler_common.adapter = mStallAdapter
        mStallAdapter.mSelectId = mSelectId
        // Clicks in the flat list always return a Stall under "data", even in region mode.
        mStallAdapter.setOnItemClickListener { adapter, view, position ->
            val result = Intent()
            result.putExtra("flag", mCanSelectRegion)
            result.putExtra("data", mStallList[position])
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        rv_left.layoutManager = LinearLayoutManager(this)
        rv_left.adapter = mLeftAdapter
        mLeftAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == mLeftIndex) {
                return@setOnItemClickListener
            }
            mLeftIndex = position
            mLeftAdapter.mSelectIndex = mLeftIndex
            mLeftAdapter.notifyDataSetChanged()
            getStallList()
        }

        //二级分类recyclerview
        mSectionLayoutManager = GridLayoutManager(this, 2)
        recycler_view.layoutManager = mSectionLayoutManager
        // The section adapter needs the mode before it binds rows, so it is set before the adapter
        // is attached.
        mSectionStallAdapter.mCanSelectRegion = mCanSelectRegion
        recycler_view.adapter = mSectionStallAdapter
        mSectionStallAdapter.mSelectId = mSelectId
        // In region mode a header returns its Region and a stall row returns its Stall. In stall
        // mode headers are not selectable and only stall rows return a result.
        mSectionStallAdapter.setOnItemClickListener { adapter, view, position ->
            if (mCanSelectRegion) {
                if (mSectionStallList[position].isHeader) {
                    // A header whose region id is "-1" is not returned as a choice.
                    if ("-1" == mSectionStallList[position].region?.regionId) {
                        return@setOnItemClickListener
                    }
                    val result = Intent()
                    result.putExtra("flag", mCanSelectRegion)
                    result.putExtra("is_region", true)
                    result.putExtra("region", mSectionStallList[position].region)
                    setResult(Activity.RESULT_OK, result)
                    finish()
                } else {
                    val result = Intent()
                    result.putExtra("flag", mCanSelectRegion)
                    result.putExtra("data", mSectionStallList[position].stall)
                    setResult(Activity.RESULT_OK, result)
                    finish()
                }
            } else {
                if (!mSectionStallList[position].isHeader) {
                    val result = Intent()
                    result.putExtra("flag", mCanSelectRegion)
                    result.putExtra("data", mSectionStallList[position].stall)
                    setResult(Activity.RESULT_OK, result)
                    finish()
                }
            }
        }

        //监听二级分类的recyclerview滚动变化
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //首获取第一个可见view的position
                val fistPosition = mSectionLayoutManager.findFirstVisibleItemPosition()
                // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when nothing
                // is shown, so out-of-range positions are skipped.
                if (fistPosition >= 0 && fistPosition < mSectionStallList.size) {
                    val o = mSectionStallList[fistPosition]
                    val index = o.titleIndex
                    // Moves the chip highlight to the category of the first visible row. For
                    // example, scrolling the first row of category 1 into view un-highlights chip
                    // 0 and highlights chip 1.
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
        // One scroller is reused for every programmatic scroll; only its target position changes
        // each time.
        mTopSmoothScroller = TopSmoothScroller(this)
        getTopRegionList()
    }


    // Fills the flat list for a top region that has no separate left column. The list is filled
    // only when the response holds exactly one region with a non-null stall list; otherwise it is
    // left empty.
    private fun getTopStallList(regionId: String?) {
        CommonService.getStalls(regionId, true).compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy()).subscribe(object : HttpObserver<List<Region>>() {
                override fun onSucceed(region: List<Region>?) {
                    recycler_common.visibility = View.VISIBLE
                    mStallList.clear()
                    if (region != null && region.size == 1 && region[0].stallsVos != null) {
                        mStallList.addAll(region[0].stallsVos!!)
                    }
                    mStallAdapter.mType = 2 //档口列表
                    mStallAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * 区域列表
     */
    private fun getTopRegionList() {
        // Starting point of the data flow. Tabs can only be built once the top regions arrive, and
        // bindUntilDestroy drops the callback after the activity is destroyed.
        CommonService.getRegion().compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy()).subscribe(object : HttpObserver<List<RegionTop>>() {
                override fun onSucceed(region: List<RegionTop>?) {
                    mRegionTopList.clear()
                    if (region != null) {
                        mRegionTopList.addAll(region)
                    }
                    initTabLayout()
                }
            })
    }

    // Rebuilds all tabs. Each tab's tag holds its index, so the listener can map a tab back to
    // mRegionTopList without using the tab's position.
    private fun initTabLayout() {
        tablayout.removeAllTabs()

        //添加常用
        val changyonTab = tablayout.newTab()
        changyonTab.tag = 0
        changyonTab.text = "常用"
        tablayout.addTab(changyonTab)
        for (i in mRegionTopList.indices) {
            val top = mRegionTopList[i]
            val secondTab = tablayout.newTab()
            secondTab.tag = i + 1
            secondTab.text = top.regionName
            tablayout.addTab(secondTab)
        }
        // The first load is started directly rather than through the listener, which is added only
        // after the tabs exist.
        mTabSelectIndex = 0
        changeTab()
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The equality guard skips a reload when the selected tag matches the one already
                // loaded.
                val index = tab?.tag as Int
                if (index != mTabSelectIndex) {
                    mTabSelectIndex = index
                    changeTab()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    // Routes the selected tab to one of three loaders: common stalls, the left column with
    // sectioned stalls, or a direct stall list.
    private fun changeTab() {
        if (mTabSelectIndex == 0) {
            getCommonList()
        } else if (mRegionTopList.size < mTabSelectIndex) {
            return
        } else {
            val top = mRegionTopList[mTabSelectIndex - 1]
            // A single sub-entry marked isCat is loaded straight into the flat list through
            // getTopStallList. Anything else with at least one entry uses the left column. For
            // example, a list of one isCat entry takes the else branch, while a list of two
            // entries shows the column.
            if (!top.list.isNullOrEmpty() && (top.list!!.size != 1 || !top.list!![0].isCat)) {
                recycler_common.visibility = View.GONE
                mLeftDatas.clear()
                if (top.list != null) {
                    mLeftDatas.addAll(top.list!!)
                }
                // Resets the selection before getStallList, which reads mLeftDatas[mLeftIndex]. A
                // stale index could point past the new list.
                mLeftIndex = 0
                mLeftAdapter.mSelectIndex = 0
                mLeftAdapter.notifyDataSetChanged()
                getStallList()
            } else {
                getTopStallList(top.regionId)
            }
        }
    }

    /**
     * 常用列表
     */
    private fun getCommonList() {
        CommonService.getCommonStallList().compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy()).subscribe(object : HttpObserver<List<Stall>>() {
                override fun onSucceed(t: List<Stall>?) {
                    recycler_common.visibility = View.VISIBLE
                    mStallList.clear()
                    if (t != null) {
                        mStallList.addAll(t)
                    }
                    // Type 1 marks the common list, unlike type 2 set for a region's stall list.
                    mStallAdapter.mType = 1
                    mStallAdapter.notifyDataSetChanged()
                }
            })
    }

    // Loads stalls for the selected left region. A response with several regions becomes chips
    // plus a header-and-stalls grid; a single region becomes one header followed by its stalls.
    private fun getStallList() {
        val region = mLeftDatas[mLeftIndex]
        CommonService.getStalls(
            region.regionId,
            region.isCat
        )
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<Region>>() {
            override fun onSucceed(region: List<Region>?) {
                if (region != null) {
                    if (region.size > 1) {
                        // Scrolls the grid back to the top before the contents are replaced.
                        mTopSmoothScroller.targetPosition = 0
                        mSectionLayoutManager.startSmoothScroll(mTopSmoothScroller)
                        mSectionStallList.clear()
                        mThridCatViewList.clear()
                        ll_third_cate.removeAllViews()
                        mThridCatSelectIndex = 0
                        // end counts only the regions that have stalls. Chip tags, titleIndex
                        // values and mThridCatViewList positions therefore share one numbering.
                        var end = 0
                        //有分类的
                        for (r in region) {
                            // Regions with no stalls get no chip and no header. For example, with
                            // A (3 stalls), B (none) and C (2), the chips are A = 0 and C = 1. The
                            // list holds header A plus 3 rows at index 0 and header C plus 2 rows
                            // at index 1, 7 entries in total.
                            if (!r.stallsVos.isNullOrEmpty()) {
                                val itemView = layoutInflater.inflate(R.layout.item_thrid_cat, null)
                                val cateName = itemView.findViewById<RoundTextView>(R.id.tv_thrid_cat)
                                cateName.text = r.regionName
                                // The tag carries the chip index to the shared click handler,
                                // which reads it back as an Int.
                                cateName.tag = end
                                if (end == 0) {
                                    cateName.setTextColor(Color.parseColor("#0062ff"))
                                    cateName.setRvBackgroundColor(0, Color.parseColor("#0062ff"))
                                } else {
                                    cateName.setTextColor(Color.parseColor("#2f2f2f"))
                                    cateName.setRvBackgroundColor(Color.parseColor("#f0f0f0"), 0)
                                }
                                ll_third_cate.addView(itemView)
                                mThridCatViewList.add(cateName)
                                // A chip click swaps the highlight the same way the scroll
                                // listener does, then scrolls the grid to that chip's header.
                                cateName.setOnClickListener {
                                    val index = it.tag as Int
                                    if (index != mThridCatSelectIndex) {
                                        mThridCatViewList[mThridCatSelectIndex].setRvBackgroundColor(
                                            Color.parseColor("#f0f0f0"), 0
                                        )
                                        mThridCatViewList[mThridCatSelectIndex].setTextColor(Color.parseColor("#2f2f2f"))
                                        mThridCatViewList[index].setRvBackgroundColor(
                                            0, Color.parseColor("#0062ff")
                                        )
                                        mThridCatViewList[index].setTextColor(Color.parseColor("#0062ff"))
                                        mThridCatSelectIndex = index
                                        scrollRecyclerView()
                                    }
                                }

                                //头部分类
                                var catEntity = StallSectionEntity(r, end)
                                // The header entry comes first and takes this category's index, so
                                // scrollRecyclerView can find it.
                                mSectionStallList.add(catEntity)
                                //摊位
                                if (r.stallsVos != null) {
                                    for ((index, value) in r.stallsVos!!.withIndex()) {
                                        catEntity = StallSectionEntity(
                                            index, value as Stall, end
                                        )
                                        mSectionStallList.add(catEntity)
                                    }
                                }
                                // Incremented only after a chip and header were added, keeping the
                                // indexes contiguous.
                                end++
                            }
                        }
                        mSectionStallAdapter.notifyDataSetChanged()
                        view_third_cate.visibility = View.VISIBLE
                    } else {
                        //没有分类
                        view_third_cate.visibility = View.GONE
                        // The chips are hidden rather than cleared, and the header here is the
                        // left-column Region itself, with titleIndex 0. An empty response, or one
                        // with several empty regions, leaves the grid empty.
                        mSectionStallList.clear()
                        if (region.size == 1) {
                            val r = region[0]
                            if (!r.stallsVos.isNullOrEmpty()) {
                                //头部分类
                                var catEntity = StallSectionEntity(
                                    mLeftDatas[mLeftIndex], 0
                                )
                                mSectionStallList.add(catEntity)
                                //摊位
                                if (r.stallsVos != null) {
                                    for ((index, value) in r.stallsVos!!.withIndex()) {
                                        catEntity = StallSectionEntity(
                                            index, value, 0
                                        )
                                        mSectionStallList.add(catEntity)
                                    }
                                }
                            }
                        }
                        mSectionStallAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    // Finds the header whose titleIndex matches the selected chip and scrolls it to the top. If no
    // header matches, it scrolls to position 0. In the example above, choosing chip 1 targets
    // position 4, which is header C.
    internal fun scrollRecyclerView() {
        var index = 0
        for ((position, value) in mSectionStallList.withIndex()) {
            if (value.isHeader && value.titleIndex == mThridCatSelectIndex) {
                index = position
            }
        }
        mTopSmoothScroller.targetPosition = index
        mSectionLayoutManager.startSmoothScroll(mTopSmoothScroller)
    }

    // Chooses the endpoint by mode. Region mode queries regions and stalls together, and both
    // endpoints yield Stall rows.
    private fun search() {
        val keyword = et_search.text.toString()
        var observable = if (mCanSelectRegion) {
            CommonService.queryRegionsAndStalls(et_search.text.toString())
        } else {
            CommonService.getStallList(et_search.text.toString())
        }
        observable.compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<Stall>>() {
                override fun onSucceed(t: List<Stall>?) {
                    // Responses can arrive out of order. A result whose keyword no longer matches
                    // the field is dropped, so older queries cannot overwrite newer ones.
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

    // Both launchers use request code 104. Callers read the result in onActivityResult, using
    // "flag", "is_region", "region" and "data".
    companion object {
        /**
         * 传入stall_id即可
         */
        fun start(activity: Activity, stallId: String?, flag: Boolean) {
            val intent = Intent(activity, StallSelectActivity::class.java)
            intent.putExtra("stall_id", stallId)
            intent.putExtra("flag", flag)
            // stallId becomes the preselected id handed to both stall adapters.
            activity.startActivityForResult(intent, 104)
        }

        /**
         * flag defaults to true here, so by default this entry point opens in region selection
         * mode.
         */
        fun startWithRegion(activity: Activity, regionId: String?, flag: Boolean? = true) {
            val intent = Intent(activity, StallSelectActivity::class.java)
            intent.putExtra("region_id", regionId)
            intent.putExtra("flag", flag)
            activity.startActivityForResult(intent, 104)
        }
    }
}
