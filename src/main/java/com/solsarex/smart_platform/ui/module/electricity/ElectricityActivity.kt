/*
 * Shows a filterable list of meters with four type tabs, a search box, a filter entry and per-row
 * actions. Tab clicks change mType, restyle the tabs and call onLoad, which builds three fixed
 * entries, keeps those matching mType and hands them to onLoadSuccess. The filter button sends
 * mSearchParams to ElectricityFilterActivity under request code 139, and onActivityResult stores
 * the Search it returns. Row buttons open DetailActivity or a bottom dialog for entering a
 * reading, and the bottom bar opens batch reading or an SMS confirmation.
 */
package com.solsarex.smart_platform.ui.module.electricity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.ui.view.ClearEditText

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Electricity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ElectricityAdapter

import kotlin.random.Random

class ElectricityActivity : ListActivity<ElectricityAdapter, Electricity>() {

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ElectricityActivity::class.java))
        }
    }

    /**
     * Index into mTypeList, so it must stay between 0 and 3 and follow the order in which initType
     * adds the tabs.
     */
    var mType: Int = 0  // 表计类型筛选：0-全部
    /**
     * Sent to the filter screen on each open and replaced by the Search that screen returns, so
     * the next open starts from the last confirmed choice.
     */
    private var mSearchParams = ElectricityFilterActivity.Search()

    override fun onCreateContentResId(): Int {
        return R.layout.activity_electricity
    }

    override fun onCreateAdapter(): ElectricityAdapter {
        return ElectricityAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("水电管理")

        findViewById<ClearEditText>(R.id.et_search).apply {
            hint = "搜索表计名称/关联物业/户号/商家"
        }

        findViewById<TextView>(R.id.tv_filter).apply {
            visibility = View.VISIBLE
            setOnClickListener { ElectricityFilterActivity.start(this@ElectricityActivity, mSearchParams) }
        }

        initType()
        initEvent()

        adapter.run {
            addChildClickViewIds(R.id.tv_detail, R.id.tv_record, R.id.tv_check)
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.tv_detail -> DetailActivity.start(this@ElectricityActivity) // 详情
                    // The same detail screen serves the bill action; the extra argument 1 is what
                    // sets it apart from the detail action.
                    R.id.tv_record -> DetailActivity.start(this@ElectricityActivity, 1) // 账单
                    R.id.tv_check -> showCheckDialog() // 抄表
                }
            }
        }

    }

    private val mTypeList = ArrayList<RoundTextView>()

    private fun initType() {
        mTypeList.clear()
        mTypeList.add(findViewById(R.id.tv_type_all))
        mTypeList.add(findViewById(R.id.tv_type_1))
        mTypeList.add(findViewById(R.id.tv_type_2))
        mTypeList.add(findViewById(R.id.tv_type_3))

        // A click on the tab that is already selected does nothing, so the list is not reloaded
        // for it; any other tab reloads from the first page.
        mTypeList.forEachIndexed { index, view ->
            view.setOnClickListener {
                if (mType != index) {
                    mType = index
                    setTypeUi()
                    onLoad(isLoadMore = false)
                }
            }
        }

        // Styles the tabs once at start-up so that tab 0 (all) is highlighted before any click.
        setTypeUi()
    }

    /**
     * The selected tab gets blue text and blue as the second colour, and the rest get grey text
     * and a transparent second colour, so exactly one tab looks active.
     */
    fun setTypeUi() {
        mTypeList.forEachIndexed { index, view ->
            if (mType == index) {
                view.setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062ff"))
                view.setTextColor(Color.parseColor("#0062ff"))
            } else {
                view.setRvBackgroundColor(Color.WHITE, Color.TRANSPARENT)
                view.setTextColor(Color.parseColor("#606060"))
            }
        }
    }

    /**
     * The layout is inflated without a parent because AlertDialog supplies its own container when
     * setView is called.
     */
    private fun showCheckDialog(){
        val view = layoutInflater.inflate(R.layout.dialog_electricity_check, null)
        val randomButton = view.findViewById<View>(R.id.tv_random)
        val etvAmount = view.findViewById<EditText>(R.id.etv_amount)
        val cancelView = view.findViewById<TextView>(R.id.tv_cancel)

        val dialog = AlertDialog.Builder(this).create().apply {
            setView(view)
            show()
        }
        dialog.window?.run {
            setGravity(Gravity.BOTTOM)
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the full width and
            // is only as tall as its content, pinned to the bottom.
            setLayout(-1, -2)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //去掉框体阴影
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the amount field in the dialog receive the soft
            // keyboard, and the input mode asks for the keyboard to show at once.
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        // 随机金额
        randomButton.setOnClickListener {
            // The upper bound is exclusive, so the filled amount is a whole number from 100 to
            // 999.
            etvAmount.setText(Random.nextInt(100, 1000).toString())
        }

        // 取消
        cancelView.setOnClickListener {
            dialog.dismiss()
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        val array = ArrayList<Electricity>()

        (1..3).forEach {
            Electricity().apply {
                name = "C1-24档口表$it"
                type = "$it"

                // With mType 0 all three entries are kept; with mType 2 only the second entry,
                // whose type is "2", is added.
                if (mType == 0 || mType != 0 && mType == it) {
                    array.add(this)
                }
            }
        }

        // The base ListActivity takes the built list from here, so the adapter shows only what
        // passed the type check.
        onLoadSuccess(array)
    }

    private fun initEvent() {
        // 批量抄表
        findViewById<RelativeLayout>(R.id.view_batch_check).setOnClickListener {
            BatchCheckActivity.start(this)
        }

        // 发送催缴短信
        findViewById<RelativeLayout>(R.id.view_confirm).setOnClickListener {
            CommonConfirmDialog(this, "温馨提示", "确定发送催缴短信？").apply {
                setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                    }
                })
            }.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        // 139 is the request code that ElectricityFilterActivity.start uses, so only that screen's
        // result replaces the stored search.
        if (requestCode == 139) {
            mSearchParams = data!!.getSerializableExtra("params") as ElectricityFilterActivity.Search
        }
    }
}
