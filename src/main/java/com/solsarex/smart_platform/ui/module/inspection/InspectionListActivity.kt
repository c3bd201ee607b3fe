package com.solsarex.smart_platform.ui.module.inspection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CheckRegion
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_inspection_list.*

import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * 巡检任务列表: routine (taskType "0") or temporary ("1") tasks, one tab per state. The keyword
 * and the filter live in one mParams object that every tab shares.
 */
class InspectionListActivity : ToolbarActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, InspectionListActivity::class.java))
        }
    }

    private var tvRoutine: RoundTextView? = null
    private var tvTemporary: RoundTextView? = null
    private var imgAdd: View? = null
    private var mAuthRoutine = false
    private var mAuthTemporary = false
    private var mTemporary = false
    private var mParams = Search()
    private var mSearchDisposable: Disposable? = null
    private val fragmentList = ArrayList<InspectionFragment>()
    private val titles = listOf("全部", "未开始", "待处理", "已完成", "超时完成", "已过期")

    /**
     * The state each tab asks for, in the order of titles; null asks for every state.
     */
    private val states = listOf(null, "0", "1", "2", "3", "4")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection_list)
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, view_pager)
        // 882 and 892 are the view authorities of routine and temporary tasks (as in
        // InspectionActivity).
        mAuthRoutine = VehicleUtil.checkAuthority("882")
        mAuthTemporary = VehicleUtil.checkAuthority("892")
        if (!mAuthRoutine && !mAuthTemporary) {
            ToastUtils.show("没有权限")
            finish()
            return
        }
        mTemporary = !mAuthRoutine
        initToolbar()
        et_search.hint = "搜索任务名称"
        tv_filter.visibility = View.VISIBLE
        tv_filter.setOnClickListener {
            InspectionFilterActivity.start(this, mParams)
        }
        mSearchDisposable = RxTextView.textChanges(et_search).skipInitialValue()
            .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mParams.keyword = et_search.text.toString()
                refreshFragment()
            }
        getCheckList()
    }

    override fun onDestroy() {
        mSearchDisposable?.dispose()
        super.onDestroy()
    }

    private fun initToolbar() {
        val toolbar = layoutInflater.inflate(R.layout.toolbar_inspection_list, null)
        setToolbarContainer(toolbar)
        toolbar.findViewById<View>(R.id.img_toolbar_back).setOnClickListener { finish() }
        val llTitle = toolbar.findViewById<LinearLayout>(R.id.ll_title)
        val tvTitle = toolbar.findViewById<TextView>(R.id.tv_toolbar_title)
        tvRoutine = toolbar.findViewById(R.id.tv_routine)
        tvTemporary = toolbar.findViewById(R.id.tv_temporary)
        imgAdd = toolbar.findViewById(R.id.img_add)
        imgAdd?.setOnClickListener { AddInspectionActivity.start(this) }
        // With both authorities the segmented title switches the kind of task; with one, the
        // plain title names the only kind shown.
        if (mAuthRoutine && mAuthTemporary) {
            llTitle.visibility = View.VISIBLE
            tvTitle.visibility = View.GONE
        } else {
            llTitle.visibility = View.GONE
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = if (mTemporary) "临时任务" else "日常巡检"
        }
        tvRoutine?.setOnClickListener { switchType(false) }
        tvTemporary?.setOnClickListener { switchType(true) }
        refreshTypeUi()
    }

    private fun switchType(temporary: Boolean) {
        if (mTemporary == temporary) return
        mTemporary = temporary
        refreshTypeUi()
        // Attached tabs reload at once; the others take the flag on their next load.
        fragmentList.forEach { it.setTemporary(mTemporary, it.isAdded) }
    }

    private fun refreshTypeUi() {
        val selected = if (mTemporary) tvTemporary else tvRoutine
        val other = if (mTemporary) tvRoutine else tvTemporary
        selected?.setTextColor(resources.getColor(R.color.colorPrimary))
        selected?.setRvBackgroundColor(resources.getColor(R.color.white))
        other?.setTextColor(resources.getColor(R.color.white))
        other?.setRvBackgroundColor(resources.getColor(R.color.colorPrimary))
        // A new task is a temporary one, so it is added from that side only.
        imgAdd?.visibility = if (mTemporary) View.VISIBLE else View.GONE
    }

    /**
     * The user's checked regions are the default region filter. The tabs are built once the
     * request ends, with or without them.
     */
    private fun getCheckList() {
        UserService.getCheckRegion().compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy()).subscribe(object : HttpObserver<CheckRegion>() {
                override fun onSucceed(t: CheckRegion?) {
                    t?.let {
                        mParams.fullName = it.fullName
                        mParams.regionIds = it.regionIds
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    initFragment()
                }
            })
    }

    private fun initFragment() {
        fragmentList.clear()
        states.forEach { fragmentList.add(InspectionFragment.newInstance(it, mParams, mTemporary)) }
        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // All pages stay attached, so a keyword, filter or type change reaches every tab.
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager)
    }

    private fun refreshFragment() {
        fragmentList.forEach {
            it.search = mParams
            if (it.isAdded) {
                it.refresh()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // InspectionFilterActivity returns the edited Search under "params".
            145 -> {
                val params = data?.getSerializableExtra("params") as? Search ?: return
                // Fields are copied so the keyword typed in the search box survives a filter
                // change.
                mParams.apply {
                    executorId = params.executorId
                    user_name = params.user_name
                    fullName = params.fullName
                    regionIds = params.regionIds
                    taskTimeStart = params.taskTimeStart
                    taskTimeEnd = params.taskTimeEnd
                    type = params.type
                    typeId = params.typeId
                }
                refreshFragment()
            }
            // FeebackActivity, opened from a row, reports a submitted feedback; AddInspectionActivity
            // a new temporary task.
            163, 123 -> refreshFragment()
        }
    }

    /**
     * Serializable so it can travel to InspectionFilterActivity and back. InspectionService sends
     * its set fields as the body of the list request; the names are shown by the filter.
     */
    class Search : Serializable {
        var keyword: String? = null
        var executorId: String? = null
        var user_name: String? = null
        var fullName: String? = null
        var regionIds: ArrayList<String>? = null
        var taskTimeStart: String? = null
        var taskTimeEnd: String? = null
        var type: String? = null
        var typeId: String? = null
    }
}
