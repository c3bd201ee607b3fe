/*
 * Drives the home screen: a pager of statistic cards, a grid or pager of items from userWorkbench,
 * a grid or pager of Plan items, and a state button labelled 上班 or 下班. onInit wires the click
 * handlers and requests the button settings and the workbench list, while statistics and plans
 * load only when refreshData is called. Each request goes through a UserService call,
 * ResponseTransformer.transform() and bindUntilDestroy(), and its success callback copies the
 * result into a field list and redraws the matching section. The page listeners and indicator
 * builders share the index fields, and mType and mSeeFlag are pushed together to every statistic
 * page.
 */
package com.solsarex.smart_platform.ui.module.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.adapter.FragmentAdapter
import cn.solsarex.android.common.ui.fragment.ProgressFragment
import cn.solsarex.android.common.util.ToastUtils

import com.blankj.utilcode.util.LogUtils
import com.imuxuan.floatingview.FloatingView
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ButtonDataEntity
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.entity.HomeStatistic
import com.solsarex.smart_platform.entity.Plan
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.view.dialog.FunctionEditDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.widget.AppAdapter
import com.solsarex.smart_platform.ui.widget.PlanAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil

/**
 * 主页
 */
class HomeFragment : ProgressFragment() {
    /**
     * Page of the workbench pager that refreshIndicator draws as selected; that pager's listener
     * sets it, and refreshCommonApp resets it to 0 whenever the pages are rebuilt.
     */
    private var mCurrentIndex = 0
    /**
     * Selected page of the plan pager; it is kept across plan reloads and set again as the pager's
     * current item in refreshPlan.
     */
    private var mPlanIndex = 0
    /**
     * Selected statistic page, read by the switch click and the header text; refreshStatistic
     * clamps it to the new list before using it again.
     */
    private var mStatisticIndex = 0
    /**
     * Latest statistics response; each entry becomes one HomeDataFragment, so its indices match
     * mDataFragmentList and the data pager.
     */
    private var mStatisticList: MutableList<HomeStatistic> = ArrayList()
    /**
     * Holds only HomeDataFragment instances, which lets the switch and visibility handlers cast
     * each element without a check.
     */
    private var mDataFragmentList: MutableList<Fragment> = ArrayList()
    private var mType = 1 // 1今日，2本月
    /**
     * Shown or hidden state of the figures, flipped by img_see and sent with mType to every
     * statistic page.
     */
    private var mSeeFlag = true
    /**
     * Plan entries from the last non-null response; the pages built in refreshPlan are slices of
     * this list.
     */
    private var mPlanList: MutableList<Plan> = ArrayList()
    /**
     * Plan pages built by refreshPlan; its size sets the dot count in refreshPlanIndicator.
     */
    private val planFragmentList: MutableList<Fragment> = ArrayList()
    override fun onCreateContentResId(): Int {
        return R.layout.frag_home
    }

    /**
     * Sets up the click handlers and starts the button-settings and workbench requests; statistics
     * and plans are not requested here but by refreshData.
     */
    override fun onInit(view: View, savedInstanceState: Bundle?) {
        initEvent()
        getButtonData()
        getCommonList()
    }

    override fun onLoad() {

    }

    /**
     * Reloads both the statistics and the plan list; the two requests run independently, and each
     * one redraws only its own section on success.
     */
    fun refreshData() {
        getStatisticList()
        getPlanList()
    }


    /**
     * Must run after the view exists, because every lookup goes through requireView().
     */
    private fun initEvent() {
        requireView().findViewById<ImageView>(R.id.img_scan)
            .setOnClickListener(ScanClickListener(this))

        requireView().findViewById<RoundLinearLayout>(R.id.view_state)
            .setOnClickListener(StateClickListener(this))
        requireView().findViewById<ImageView>(R.id.img_switch)
            .setOnClickListener {
                // Before mStatisticList is loaded, or while it is empty, the tap does nothing.
                val statistic = mStatisticList.getOrNull(mStatisticIndex) ?: return@setOnClickListener
                mType = if (mType == 1) 2 else 1
                val s = if (mType == 1) "今日" else "本月"
                // Id "1" and "2" pick their own labels, and any other id gets the fee label.
                val name = when (statistic.id) {
                    "1" -> "进场车辆"
                    "2" -> "交易量(吨)"
                    else -> "交易费(元)"
                }
                // The header joins the period prefix and the label, e.g. mType 2 with id "2" gives
                // 本月交易量(吨).
                requireView().findViewById<TextView>(R.id.tv_name).text = s + name
                // Each page gets the new period together with the current visibility flag, so
                // switching the period does not reset hidden figures.
                for (fragment in mDataFragmentList) {
                    (fragment as HomeDataFragment).refresh(mType, mSeeFlag)
                }
            }
        requireView().findViewById<ImageView>(R.id.img_see)
            .setOnClickListener {
                // The icon is picked from the new value of the flag, so it always shows the state
                // after the tap.
                mSeeFlag = !mSeeFlag
                if (mSeeFlag) {
                    requireView().findViewById<ImageView>(R.id.img_see)
                        .setImageResource(R.mipmap.icon_visiable)
                } else {
                    requireView().findViewById<ImageView>(R.id.img_see)
                        .setImageResource(R.mipmap.icon_invisiable)
                }
                // Pages receive the unchanged mType alongside the new flag.
                for (fragment in mDataFragmentList) {
                    (fragment as HomeDataFragment).refresh(mType, mSeeFlag)
                }
            }
        requireView().findViewById<ImageView>(R.id.img_edit)
            .setOnClickListener {
                // Requires the host activity to be MainActivity; the cast throws otherwise.
                FunctionEditDialog(activity as MainActivity).show()
            }
    }

    /**
     * Shows view_state only when the response's shift is true. A false or null shift hides it, and
     * a null response leaves its visibility unchanged.
     */
    private  fun getButtonData() {
        UserService.getButtonData()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(
                object : HttpObserver<ButtonDataEntity?>() {
                    override fun onSucceed(t: ButtonDataEntity?) {
                        if (null != t) {
                            if (true == t.shift) {
                                requireView().findViewById<RoundLinearLayout>(R.id.view_state)
                                    .visibility= View.VISIBLE
                            }else{
                                requireView().findViewById<RoundLinearLayout>(R.id.view_state)
                                    .visibility= View.GONE
                            }
                        }
                    }
                })
    }

    /**
     * On success, marks the cached user as state "1" and redraws the state button. If no user is
     * cached, only the toast and the redraw happen, and the redraw then changes nothing.
     */
    internal fun work() {
        UserService.work()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(
                object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("上班成功")
                        val userInfo: UserInfo? = MyApplication.instance().userInfo
                        userInfo?.currState =
                            "1"
                        refreshStateUi()
                    }
                })
    }

    /**
     * Mirrors work: on success it sets state "0", redraws the state button and then calls
     * FloatingView.get().remove().
     */
    internal fun offWork() {
        UserService.offWork()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(
                object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("下班成功")
                        val userInfo: UserInfo? = MyApplication.instance().userInfo
                        userInfo?.currState =
                            "0"
                        refreshStateUi()
                        FloatingView.get().remove()
                    }
                })
    }

    /**
     * State "0" shows icon_shangban with 上班. Every other value, including the "1" set by work(),
     * shows icon_xiaban with 下班. With no cached user, the views keep what they had.
     */
    public fun refreshStateUi() {
        val userInfo: UserInfo? = MyApplication.instance().userInfo
        if (userInfo != null) {
            if ("0" == userInfo.currState) {
                requireView().findViewById<ImageView>(R.id.img_state)
                    .setImageResource(R.mipmap.icon_shangban)
                requireView().findViewById<TextView>(R.id.tv_state).text = "上班"
            } else {
                requireView().findViewById<ImageView>(R.id.img_state)
                    .setImageResource(R.mipmap.icon_xiaban)
                requireView().findViewById<TextView>(R.id.tv_state).text = "下班"
            }
        }
    }

    /**
     * Workbench entries from the last non-null response, after they have been passed to
     * VehicleUtil.checkUserWorkbench.
     */
    private var mCommonList: ArrayList<HomeItemEntity> = ArrayList()
    fun getCommonList() {
        UserService.userWorkbench()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<HomeItemEntity>?>() {
                override fun onSucceed(t: List<HomeItemEntity>?) {
                    // A null response leaves the list and the views as they were. Otherwise the
                    // list is replaced in place, handed to VehicleUtil.checkUserWorkbench and then
                    // redrawn.
                    t?.let {
                        mCommonList.clear()
                        mCommonList.addAll(it)
                        VehicleUtil.checkUserWorkbench(mCommonList)
                        refreshCommonApp()
                    }
                }
            })
    }

    /**
     * Workbench pages built by refreshCommonApp; refreshIndicator draws one dot per element.
     */
    private val fragmentList = ArrayList<Fragment>()
    /**
     * Picks one of three layouts by item count: the empty view for 0, a single 4-column grid for 1
     * to 8, and a ViewPager with 8 items per page above that. Each branch leaves exactly one of
     * view_common_empty, rv_single and ll_muti_page visible.
     */
    private fun refreshCommonApp() {
        if (mCommonList.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.view_common_empty)
                .visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_single)
                .visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_muti_page)
                .visibility = View.GONE
        } else if (mCommonList.size <= 8) {
            requireView().findViewById<LinearLayout>(R.id.view_common_empty)
                .visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_single)
                .visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_muti_page)
                .visibility = View.GONE


            requireView().findViewById<RecyclerView>(R.id.rv_single).layoutManager =
                GridLayoutManager(context, 4)
            var appAdapter = AppAdapter(mCommonList)
            requireView().findViewById<RecyclerView>(R.id.rv_single).adapter = appAdapter
            // Position i indexes mCommonList directly, since the adapter was built from that same
            // list, and the tapped entry goes to MainActivity.appClick.
            appAdapter.setOnItemClickListener { adapter, view, i ->
                (activity as MainActivity).appClick(mCommonList.get(i))
            }
        } else if (mCommonList.size > 8) {
            requireView().findViewById<LinearLayout>(R.id.view_common_empty)
                .visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_single)
                .visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_muti_page)
                .visibility = View.VISIBLE

            fragmentList.clear()
            // Worked example: 19 items give ceil(19/8) = 3 pages.
            val pageCount = Math.ceil(mCommonList.size.toDouble() / 8).toInt()
            for (i in 0 until pageCount) {
                // toIndex is inclusive here. Page 0 covers 0..7 and page 1 covers 8..15. Page 2
                // would end at 23 but is clamped to 18, so subList(16, 19) gives the last 3 items.
                val fromIndex = i * 8
                var toIndex = (i + 1) * 8 - 1
                if (toIndex > mCommonList.size - 1) {
                    toIndex = mCommonList.size - 1
                }
                val fragment =
                    FuncFragment()
                // subList's end is exclusive, hence toIndex + 1.
                fragment.setList(mCommonList.subList(fromIndex, toIndex + 1))
                fragmentList.add(fragment)
            }

            // The dots are drawn before the adapter is attached, with the first one selected.
            mCurrentIndex = 0
            refreshIndicator()
            val fragmentAdapter =
                FragmentAdapter(activity!!.supportFragmentManager, fragmentList)
            requireView().findViewById<ViewPager>(R.id.view_pager).adapter = fragmentAdapter
            requireView().findViewById<ViewPager>(R.id.view_pager)
                .addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // Redraws the dots only when the page actually changes.
                    override fun onPageSelected(position: Int) {
                        if (mCurrentIndex != position) {
                            mCurrentIndex = position
                            refreshIndicator()
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                })
        }
    }

    /**
     * Rebuilds the dot row from scratch with one dot per page. The selected dot is 10dp wide with
     * bg_indicator_select and the rest are 6dp wide. All are 4dp high, with a 4dp gap before every
     * dot except the first.
     */
    private fun refreshIndicator() {
        requireView().findViewById<LinearLayout>(R.id.ll_indicator)
            .removeAllViews()
        val height: Int = DensityUtil.dip2px(context, 4f)
        val margin: Int = DensityUtil.dip2px(context, 4f)
        for (i in fragmentList.indices) {
            val view = View(context)
            var layoutParams: LinearLayout.LayoutParams?
            if (i == mCurrentIndex) {
                layoutParams =
                    LinearLayout.LayoutParams(
                        DensityUtil.dip2px(context, 10f),
                        height
                    )
                view.setBackgroundResource(R.drawable.bg_indicator_select)
            } else {
                layoutParams =
                    LinearLayout.LayoutParams(
                        DensityUtil.dip2px(context, 6f),
                        height
                    )
                view.setBackgroundResource(R.drawable.bg_indicator_normal)
            }
            if (i != 0) {
                layoutParams.leftMargin = margin
            } else {
                layoutParams.leftMargin = 0
            }
            requireView().findViewById<LinearLayout>(R.id.ll_indicator).addView(view, layoutParams)
        }
    }


    /**
     * Unlike the plan and workbench loads, a null response still clears the list, so the section
     * is redrawn with no pages.
     */
    private fun getStatisticList() {
        UserService.appIndexNe()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<HomeStatistic>?>() {
                override fun onSucceed(t: List<HomeStatistic>?) {
                    mStatisticList.clear()
                    t?.let {
                        mStatisticList.addAll(it)
                    }
                    refreshStatistic()
                }
            })
    }

    private fun refreshStatistic() {
        // Worked example: a saved index of 3 with a new list of 2 becomes 1, and an empty list
        // gives 0.
        mStatisticIndex = mStatisticIndex.coerceAtMost(maxOf(mStatisticList.size - 1, 0))
        mDataFragmentList.clear()
        // Each page receives its statistic under the "data" argument key.
        for (statistic in mStatisticList) {
            val fragment = HomeDataFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", statistic)
            fragment.arguments = bundle
            mDataFragmentList.add(fragment)
        }
        // With one page or none, the dot row is hidden and not rebuilt.
        if (mDataFragmentList.size <= 1) {
            requireView().findViewById<LinearLayout>(R.id.ll_indicator_data)
                .visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_indicator_data)
                .visibility = View.VISIBLE
            refreshStatisticIndicator()
        }
        val fragmentAdapter =
            FragmentAdapter(activity!!.supportFragmentManager, mDataFragmentList)
        requireView().findViewById<ViewPager>(R.id.view_pager_data).adapter = fragmentAdapter
        // Restores the page selected before the reload. mStatisticIndex was kept within the new
        // list above.
        requireView().findViewById<ViewPager>(R.id.view_pager_data).currentItem = mStatisticIndex
        requireView().findViewById<ViewPager>(R.id.view_pager_data)
            .clearOnPageChangeListeners()
        requireView().findViewById<ViewPager>(R.id.view_pager_data)
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // The position comes from the pager built on mDataFragmentList, which has one page
                // per mStatisticList entry, so the lookup below stays in range.
                override fun onPageSelected(position: Int) {
                    if (mStatisticIndex != position) {
                        mStatisticIndex = position
                        // 修改头部
                        val s = if (mType == 1) "今日" else "本月"
                        // Uses the same id-to-label choice as the switch handler, so swiping and
                        // switching produce matching headers.
                        val name = when (mStatisticList[mStatisticIndex].id) {
                            "1" -> "进场车辆"
                            "2" -> "交易量(吨)"
                            else -> "交易费(元)"
                        }
                        requireView().findViewById<TextView>(R.id.tv_name).text = s + name
                        refreshStatisticIndicator()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("onResume")
    }

    /**
     * Same layout as refreshIndicator, but for the statistic pager, with bg_indicator_select2 for
     * the selected dot.
     */
    private fun refreshStatisticIndicator() {
        requireView().findViewById<LinearLayout>(R.id.ll_indicator_data)
            .removeAllViews()
        val height: Int = DensityUtil.dip2px(context, 4f)
        val margin: Int = DensityUtil.dip2px(context, 4f)
        for (i in mDataFragmentList.indices) {
            val view = View(context)
            var layoutParams: LinearLayout.LayoutParams?
            if (i == mStatisticIndex) {
                layoutParams =
                    LinearLayout.LayoutParams(
                        DensityUtil.dip2px(context, 10f),
                        height
                    )
                view.setBackgroundResource(R.drawable.bg_indicator_select2)
            } else {
                layoutParams =
                    LinearLayout.LayoutParams(
                        DensityUtil.dip2px(context, 6f),
                        height
                    )
                view.setBackgroundResource(R.drawable.bg_indicator_normal)
            }
            if (i != 0) {
                layoutParams.leftMargin = margin
            } else {
                layoutParams.leftMargin = 0
            }
            requireView().findViewById<LinearLayout>(R.id.ll_indicator_data)
                .addView(view, layoutParams)
        }
    }


    private fun getPlanList() {
        UserService.backlogMyList()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<Plan>?>() {
                override fun onSucceed(t: List<Plan>?) {
                    // A null response keeps the previous list, so the views drawn earlier stay on
                    // screen and in step with it.
                    t?.let {
                        mPlanList.clear()
                        mPlanList.addAll(it)
                        refreshPlan()
                    }
                }
            })
    }

    /**
     * Same three-way choice as refreshCommonApp but with 6 per page: the empty view for 0, a
     * 3-column grid for 1 to 6, and pages of 6 above that.
     */
    private fun refreshPlan() {
        if (mPlanList.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.view_plan_empty)
                .visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_single_plan)
                .visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_muti_page_plan)
                .visibility = View.GONE
        } else if (mPlanList.size <= 6) {
            requireView().findViewById<RecyclerView>(R.id.rv_single_plan)
                .visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_muti_page_plan)
                .visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.view_plan_empty)
                .visibility = View.GONE


            requireView().findViewById<RecyclerView>(R.id.rv_single_plan).layoutManager =
                GridLayoutManager(context, 3)
            var appAdapter = PlanAdapter(mPlanList)
            requireView().findViewById<RecyclerView>(R.id.rv_single_plan).adapter = appAdapter
            // Position i indexes mPlanList directly, and the tapped plan goes to
            // MainActivity.planClick.
            appAdapter.setOnItemClickListener { adapter, view, i ->
                (activity as MainActivity).planClick(mPlanList.get(i))
            }
        } else if (mPlanList.size > 6) {
            requireView().findViewById<RecyclerView>(R.id.rv_single_plan)
                .visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.view_plan_empty)
                .visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_muti_page_plan)
                .visibility = View.VISIBLE

            planFragmentList.clear()
            // Worked example: 14 plans give ceil(14/6) = 3 pages covering 0..5, 6..11 and 12..13,
            // where toIndex 17 is clamped to 13.
            val pageCount = Math.ceil(mPlanList.size.toDouble() / 6).toInt()
            for (i in 0 until pageCount) {
                val fromIndex = i * 6
                var toIndex = (i + 1) * 6 - 1
                if (toIndex > mPlanList.size - 1) {
                    toIndex = mPlanList.size - 1
                }
                val fragment =
                    PlanFragment()
                fragment.setList(mPlanList.subList(fromIndex, toIndex + 1))
                planFragmentList.add(fragment)
            }

            // The dots use the kept mPlanIndex rather than 0, which matches the current item set
            // just below.
            refreshPlanIndicator()
            val fragmentAdapter =
                FragmentAdapter(activity!!.supportFragmentManager, planFragmentList)
            requireView().findViewById<ViewPager>(R.id.view_pager_plan).adapter = fragmentAdapter
            requireView().findViewById<ViewPager>(R.id.view_pager_plan).currentItem = mPlanIndex
            requireView().findViewById<ViewPager>(R.id.view_pager_plan)
                .clearOnPageChangeListeners()
            requireView().findViewById<ViewPager>(R.id.view_pager_plan)
                .addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        if (mPlanIndex != position) {
                            mPlanIndex = position
                            refreshPlanIndicator()
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                })
        }
    }


    /**
     * Dot row for the plan pager, sized and coloured the same way as refreshIndicator but keyed to
     * mPlanIndex.
     */
    private fun refreshPlanIndicator() {
        requireView().findViewById<LinearLayout>(R.id.ll_indicator_plan)
            .removeAllViews()
        val height: Int = DensityUtil.dip2px(context, 4f)
        val margin: Int = DensityUtil.dip2px(context, 4f)
        for (i in planFragmentList.indices) {
            val view = View(context)
            var layoutParams: LinearLayout.LayoutParams?
            if (i == mPlanIndex) {
                layoutParams =
                    LinearLayout.LayoutParams(
                        DensityUtil.dip2px(context, 10f),
                        height
                    )
                view.setBackgroundResource(R.drawable.bg_indicator_select)
            } else {
                layoutParams =
                    LinearLayout.LayoutParams(
                        DensityUtil.dip2px(context, 6f),
                        height
                    )
                view.setBackgroundResource(R.drawable.bg_indicator_normal)
            }
            if (i != 0) {
                layoutParams.leftMargin = margin
            } else {
                layoutParams.leftMargin = 0
            }
            requireView().findViewById<LinearLayout>(R.id.ll_indicator_plan)
                .addView(view, layoutParams)
        }
    }
}
