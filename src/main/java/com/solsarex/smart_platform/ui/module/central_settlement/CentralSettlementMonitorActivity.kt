/*
 * Shows two switchable monitoring views, each a tab strip over a pager of fragments: four
 * transaction-status pages and three head-status pages. Two toolbar toggles set type to 1 or 2,
 * restyle the toggles, and show one container while hiding the other. Text typed in the shared
 * search box is pushed to every fragment of both pagers, whichever view is visible. The filter
 * button opens FilterActivity with the current filter entity.
 */
package com.solsarex.smart_platform.ui.module.central_settlement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.MonitorFilterEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ViewPagerAdapter

import kotlinx.android.synthetic.main.activity_central_settlement_monitor.*

class CentralSettlementMonitorActivity : ToolbarActivity() {

    private val titles = arrayListOf("全部", "交易正常", "交易异常", "已取消")
    private var mSearchParams = MonitorFilterEntity()
    private val fragmentList= arrayListOf<CentralSettlementMonitorFragment>()
    private val fragmentList2 = arrayListOf<HeadMonitorFragment>()
    private val headTitle= arrayListOf("全部","正常", "异常")
    private lateinit var tvManage: RoundTextView
    private lateinit var tvMy: RoundTextView
    // 1 means the transaction view is active and 2 the head view. The toggle handlers and
    // initMangeTitle read it, and it starts at 1 to match the container that is initially shown.
    var type=1
    companion object {
        fun start(activity: Activity){
            activity.startActivity(Intent(activity,CentralSettlementMonitorActivity::class.java))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_central_settlement_monitor)
        // Runs before either pager gets an adapter, so the fresh fragments created in initFragment
        // and initFragment2 are attached only after this call.
        ViewPagerAdapter.removeRestoredPages(supportFragmentManager, view_pager, view_pager2)
        et_search.hint = "搜索交易单号/档口号"
        tv_filter.visibility = View.VISIBLE
        tv_filter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                FilterActivity.start(this@CentralSettlementMonitorActivity,mSearchParams)
            }

        })

        // Must come after setContentView, because the toggle handlers set up here touch et_search
        // and both view containers.
        initToolbar()

        initFragment()
        initFragment2()
        view_pager.currentItem = 0
        //搜索监听
        et_search.addTextChangedListener(object : TextWatcher {
            // Each change forwards the whole current text to all seven fragments, including those
            // in the hidden view, so both views stay filtered by the same text when the user
            // switches.
            override fun afterTextChanged(p0: Editable?) {
                fragmentList.forEach {
                    it.search(p0.toString())
                }
                fragmentList2.forEach {
                    it.search(p0.toString())
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }


    private fun initToolbar() {
        val view = layoutInflater.inflate(R.layout.toolbar_repair_record_list, null)
        setToolbarContainer(view)

        view.findViewById<View>(R.id.img_back).setOnClickListener {
            finish()
        }

        val imgAdd = view.findViewById<View>(R.id.img_add)
        val llTitle = view.findViewById<LinearLayout>(R.id.ll_title)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvMy = view.findViewById(R.id.tv_my)
        tvManage = view.findViewById(R.id.tv_manage)

        // Hides the add icon and the plain title and shows the row holding the two toggles
        // instead.
        imgAdd.setVisibility(View.GONE);
        llTitle.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        tvMy!!.setText("交易监控");
        tvManage!!.setText("称头监控");
        tvMy!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps on the toggle that is already active do nothing, so the hint and the
                // styling are not reapplied.
                if (type != 1) {
                    et_search.hint = "搜索交易单号/档口号"
                    type = 1
                    initMangeTitle()
                    //切换
                    view_container.visibility=View.VISIBLE
                    view_container2.visibility=View.GONE
                }
            }
        })

        tvManage!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (type != 2) {
                    et_search.hint = "搜索编号/名称"
                    type = 2
                    initMangeTitle()
                    //切换
                    view_container.visibility=View.GONE
                    view_container2.visibility=View.VISIBLE
                }
            }
        })

        // Applies the starting style for the default type of 1, with the transaction toggle
        // active.
        initMangeTitle()
    }

    // The active toggle gets primary-colored text on white and the other toggle the inverse. Any
    // type other than 1 marks the head toggle active.
    private fun initMangeTitle() {
        if (type == 1) {
            tvMy.setTextColor(resources.getColor(R.color.colorPrimary))
            tvMy.setRvBackgroundColor(resources.getColor(R.color.white))
            tvManage.setTextColor(resources.getColor(R.color.white))
            tvManage.setRvBackgroundColor(resources.getColor(R.color.colorPrimary))
        } else {
            tvManage.setTextColor(resources.getColor(R.color.colorPrimary))
            tvManage.setRvBackgroundColor(resources.getColor(R.color.white))
            tvMy.setTextColor(resources.getColor(R.color.white))
            tvMy.setRvBackgroundColor(resources.getColor(R.color.colorPrimary))
        }
    }


    private fun initFragment(){
        fragmentList.clear()
        // The arguments "0" to "3" follow the order of titles, so page i pairs the title at index
        // i with the argument i. For example, page 2 is titled "交易异常" and built with "2".
        fragmentList.add(CentralSettlementMonitorFragment.newInstance("0"))
        fragmentList.add(CentralSettlementMonitorFragment.newInstance("1"))
        fragmentList.add(CentralSettlementMonitorFragment.newInstance("2"))
        fragmentList.add(CentralSettlementMonitorFragment.newInstance("3"))
        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // A limit of size minus 1, 3 here, keeps all four pages alive beside the current one, so
        // none is destroyed while swiping.
        view_pager.offscreenPageLimit = fragmentList.size - 1
        tab_layout.setViewPager(view_pager)
    }

    private fun initFragment2() {
        fragmentList2.clear()
        fragmentList2.add(HeadMonitorFragment.newInstance("0"))
        fragmentList2.add(HeadMonitorFragment.newInstance("1"))
        fragmentList2.add(HeadMonitorFragment.newInstance("2"))
        view_pager2.adapter = ViewPagerAdapter(supportFragmentManager, headTitle, fragmentList2)
        // A limit of 2 keeps all three head pages alive, in the same way as the transaction pager.
        view_pager2.offscreenPageLimit = fragmentList2.size - 1
        tab_layout2.setViewPager(view_pager2)
    }
}
