/*
 * Shows one repair order fetched by id and lets the user act on it. start passes an id and a type
 * string; onCreate reads them, wires the action buttons and calls loadDetail, whose success
 * handler stores the order in repairEnity and calls refreshUi to redraw every section. Cancelling
 * runs a request here, while feedback, evaluation, assignment and editing open other screens. A
 * successful cancel, or a RESULT_OK returned for request code 114, 129 or 130, sets this screen's
 * own result to RESULT_OK and reloads, so both the screen and its caller see the change.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils

import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RepairEnity
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.service.RepairService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.RepairDynamicAdapter
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil
import com.solsarex.smart_platform.utils.engine.GlideEngine

class RepairDetailActivity : ToolbarActivity() {
    /**
     * Order id read from the "id" extra; it is passed as is to getRepairOrder, cancelRepairOrder,
     * FeedbackActivity and the edit screen, and stays null if the extra is missing.
     */
    var id: String? = null

    /**
     * The last order returned by loadDetail; it stays null until the first load succeeds, and
     * refreshUi draws nothing while it is null.
     */
    var repairEnity: RepairEnity? = null

    /**
     * Recreated on every refreshUi call, so a listener set on an earlier instance is not carried
     * over.
     */
    private var uploadImageAdapter: Upload4ImageAdapter? = null

    /**
     * refreshUi treats "1" one way and every other value the other way, but the tv_state badge
     * appears only for exactly "2".
     */
    var mType = "1"

    /**
     * Image entries for the order, cleared and rebuilt from repairUrlArray on each refresh; the
     * preview relies on this list staying in the same order as the grid's items.
     */
    private var uploadImageList: ArrayList<UploadImageBean> = ArrayList()

    private var mDynamicList: ArrayList<RepairEnity.ProgressVos> = ArrayList()
    /**
     * Declared after mDynamicList so the list already exists when the adapter is built; refreshUi
     * clears and refills this same list instance rather than replacing it, so the adapter keeps
     * reading current data.
     */
    private var mDynamicAdapter = RepairDynamicAdapter(mDynamicList)

    companion object {
        // Opens the screen with request code 131; the caller receives RESULT_OK once the order has
        // changed. No "subjectType" extra is put here.
        fun start(activity: Activity, id: String?, type: String) {
            val intent = Intent(activity, RepairDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            activity.startActivityForResult(intent, 131)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_detail)
        setToolbarTitle("报修单详情")
        id = intent.getStringExtra("id")
        // A missing "type" extra falls back to "1", the same as the field default.
        mType = intent.getStringExtra("type") ?: "1"
        // The click listeners below read repairEnity and id when tapped, not when registered, so
        // they see whatever the latest load stored.
        loadDetail()

        findViewById<RoundTextView>(R.id.tv_ok).setOnClickListener {
            FeedbackActivity.start(this, id)
        }

        findViewById<RoundRelativeLayout>(R.id.view_comment).setOnClickListener {
            ServiceEvaluationActivity.start(this, repairEnity!!.id, repairEnity!!)
        }

        findViewById<RoundTextView>(R.id.tv_cancel).setOnClickListener {
            val dialog = CommonConfirmDialog(activity!!, "温馨提示", "是否撤销")
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    dialog.dismiss()
                    // Runs only after the user confirms; the dialog is dismissed before the
                    // request is sent.
                    RepairService.cancelRepairOrder(id)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun showProgressDialog(): Context {
                                return this@RepairDetailActivity
                            }

                            override fun onSucceed(t: Any?) {
                                ToastUtils.showShort("撤销成功")
                                // Marks the result before reloading, so the caller learns about
                                // the cancel even if the reload fails.
                                setResult(Activity.RESULT_OK)
                                loadDetail()
                            }

                        })
                }

            })
            dialog.show()
        }

        findViewById<RoundTextView>(R.id.tv_set_repair).setOnClickListener {
            // Taps made before the first load succeeds are ignored because repairEnity is still
            // null.
            repairEnity?.let {
                SetRepairerActivity.start(activity!!, it.odd, it)
            }
        }
        findViewById<RoundTextView>(R.id.tv_edit).setOnClickListener {
            CreateRepairActivity.edit(activity, id)
        }
    }

    /**
     * Each call sends a new request; only a successful response replaces repairEnity and redraws,
     * while a failure leaves the current data on screen.
     */
    fun loadDetail() {
        RepairService.getRepairOrder(id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<RepairEnity?>() {
                // Supplies this activity as the context HttpObserver uses for its progress dialog.
                override fun showProgressDialog(): Context? {
                    return this@RepairDetailActivity
                }

                override fun onSucceed(t: RepairEnity?) {
                    repairEnity = t
                    refreshUi()
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed returns are ignored, so nothing reloads unless a child screen
        // reports RESULT_OK.
        if (resultCode != Activity.RESULT_OK) return
        // Request codes 114, 129 and 130 are handled the same way: the success is passed on to
        // this screen's caller, and the order is fetched again.
        if (requestCode == 114) {
            setResult(Activity.RESULT_OK)
            loadDetail()
        } else if (requestCode == 129) {
            setResult(Activity.RESULT_OK)
            loadDetail()
        } else if (requestCode == 130) {
            setResult(Activity.RESULT_OK)
            loadDetail()
        }
    }

    /**
     * Sets every section from repairEnity. It may run many times, so each view is given a value on
     * each call instead of assuming the layout's defaults.
     */
    private fun refreshUi() {
        if (repairEnity != null) {
            findViewById<RoundRelativeLayout>(R.id.view_comment).visibility =
                if (repairEnity?.evaluate.equals("2")) View.VISIBLE else View.GONE
            findViewById<RoundTextView>(R.id.tv_state).visibility =
                if (mType == "2" && repairEnity?.progress == 1) View.VISIBLE else View.GONE
            // Hidden first and shown again only for progress 2, so a reload that moves the order
            // out of progress 2 hides the fee section.
            findViewById<RoundLinearLayout>(R.id.view_subject).visibility = View.GONE
            // Progress 1, 2 and 3 each have their own label and icon; every other value, including
            // 4 and null, falls into the last branch.
            if (repairEnity?.progress == 1) {
                findViewById<TextView>(R.id.tv_progress).text = "待完成"
                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state06)
            } else if (repairEnity?.progress == 2) {
                findViewById<TextView>(R.id.tv_progress).text = "已完成"
                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state08)
                findViewById<RoundLinearLayout>(R.id.view_subject).visibility = View.VISIBLE
                // Read from the launching intent, not from the order; start never puts this extra,
                // so through start it is always 1.
                val subjectType = intent.getIntExtra("subjectType", 1)
                // Types 1 and 2 map to 200 and 100, and any other value to 360.
                val totalAmount = when (subjectType) {
                    1 -> 200.0
                    2 -> 100.0
                    else -> 360.0
                }
                findViewById<TextView>(R.id.tv_subject).text =
                    when (subjectType) {
                        1 -> "上下水管道维修"
                        2 -> "电脑维修"
                        else -> "中央空调维修"
                    }
                // The total is split 60/40 across the two amounts; for subjectType 1 the total 200
                // gives 120 and 80, each passed to NumberUtils.toString with 2 and prefixed with
                // ¥.
                findViewById<TextView>(R.id.tv_amount1).text =
                    "¥" + NumberUtils.toString(totalAmount * 0.6, 2)
                findViewById<TextView>(R.id.tv_amount2).text =
                    "¥" + NumberUtils.toString(totalAmount * 0.4, 2)
                findViewById<TextView>(R.id.tv_total_amount).text =
                    "¥" + NumberUtils.toString(totalAmount, 2)
            } else if (repairEnity?.progress == 3) {
                findViewById<TextView>(R.id.tv_progress).text = "无法完成"
                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state07)
            } else {
                findViewById<TextView>(R.id.tv_progress).text = "已撤销"
                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state09)
            }

            if (mType == "1") {
                // tv_ok is hidden once the order is completed; otherwise it shows only when
                // checkAuthority("186") passes.
                findViewById<RoundTextView>(R.id.tv_ok).visibility = if (repairEnity?.progress == 2) View.GONE
                else
                    if (VehicleUtil.checkAuthority("186")) View.VISIBLE else View.GONE
                findViewById<LinearLayout>(R.id.view_operate).visibility = View.GONE
            } else {
                // The operate panel shows for progress 1 or 3. Inside it, cancel needs progress 1
                // and authority "195". Assign needs authority "196" and a progress other than 2 or
                // 4, so a null progress still passes that check.
                findViewById<LinearLayout>(R.id.view_operate).visibility =
                    if (repairEnity?.progress == 1 || repairEnity?.progress == 3) View.VISIBLE else View.GONE
                findViewById<RoundTextView>(R.id.tv_ok).visibility = View.GONE
                //撤销
                findViewById<RoundTextView>(R.id.tv_cancel).visibility =
                    if (repairEnity?.progress == 1 && VehicleUtil.checkAuthority("195")) View.VISIBLE else View.GONE
                //指派/重新指派
                findViewById<RoundTextView>(R.id.tv_set_repair).visibility =
                    if (repairEnity?.progress != 2 && repairEnity?.progress != 4 && VehicleUtil.checkAuthority(
                            "196"
                        )
                    ) View.VISIBLE else View.GONE
                // Editing needs progress 1, state 1 and authority "194".
                findViewById<RoundTextView>(R.id.tv_edit).visibility =
                    if (repairEnity?.progress == 1 && repairEnity?.state == 1 && VehicleUtil.checkAuthority(
                            "194"
                        )
                    ) View.VISIBLE else View.GONE
                // Styles the assign button and state badge for state 1 or 2. Because the views are
                // reused, any other state keeps whatever colors and text an earlier refresh set.
                if (repairEnity?.state == 1) {
                    //未指派
                    findViewById<RoundTextView>(R.id.tv_set_repair).setRvBackgroundColor(
                        Color.parseColor(
                            "#ff7f2a"
                        ), 0
                    )
                    findViewById<RoundTextView>(R.id.tv_set_repair).setTextColor(Color.parseColor("#ffffff"))
                    findViewById<RoundTextView>(R.id.tv_set_repair).text = "指派工单"
                    findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(
                        Color.parseColor(
                            "#ffecec"
                        )
                    )
                    findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#e93a38"))
                    findViewById<RoundTextView>(R.id.tv_state).text = "未指派"
                } else if (repairEnity?.state == 2) {
                    //已指派
                    findViewById<RoundTextView>(R.id.tv_set_repair).setRvBackgroundColor(
                        Color.parseColor(
                            "#ffffff"
                        ), Color.parseColor(
                            "#707070"
                        )
                    )
                    findViewById<RoundTextView>(R.id.tv_set_repair).setTextColor(Color.parseColor("#1f1f1f"))
                    findViewById<RoundTextView>(R.id.tv_set_repair).text = "重新指派"
                    findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(
                        Color.parseColor(
                            "#eeeeee"
                        )
                    )
                    findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#888888"))
                    findViewById<RoundTextView>(R.id.tv_state).text = "已指派"
                }
            }

            findViewById<TextView>(R.id.tv_order_no).text = "报修单号：" + repairEnity!!.odd
            // The property name is appended after a dash only when non-empty; areaName "A" and
            // propertyName "B" give "A-B", and an empty propertyName gives just "A".
            findViewById<TextView>(R.id.tv_region).text =
                repairEnity!!.areaName + if (repairEnity!!.propertyName.isNullOrEmpty()) "" else "-" + repairEnity!!.propertyName
            findViewById<TextView>(R.id.tv_address).text = repairEnity!!.address
            findViewById<TextView>(R.id.tv_name).text = repairEnity!!.name
            findViewById<TextView>(R.id.tv_phone).text = repairEnity!!.phone
            findViewById<TextView>(R.id.tv_des).text = repairEnity!!.repairContent
            findViewById<TextView>(R.id.tv_repair_time).text = repairEnity!!.repairTime
            // Cleared first so a reload does not add the same images twice.
            uploadImageList.clear()
            repairEnity!!.repairUrlArray?.let {
                for (str in it) {
                    val bean = UploadImageBean()
                    bean.url = str
                    uploadImageList.add(bean)
                }
            }
            // Edit mode is turned off, so the grid is used only for display and preview.
            uploadImageAdapter = Upload4ImageAdapter(uploadImageList)
            uploadImageAdapter?.setEdit(false)
            findViewById<RecyclerView>(R.id.rcy_pic).layoutManager = GridLayoutManager(this, 4)
            findViewById<RecyclerView>(R.id.rcy_pic).isNestedScrollingEnabled = false
            findViewById<RecyclerView>(R.id.rcy_pic).adapter = uploadImageAdapter
            //处理动态
            findViewById<RecyclerView>(R.id.rv_step).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_step).adapter = mDynamicAdapter
            // Filled after the adapter is set on rv_step; the adapter shares this list, so it
            // reads the refilled entries.
            mDynamicList.clear()
            repairEnity!!.progressVos?.let { mDynamicList.addAll(it) }
            // The progress section is shown only when the order has at least one entry; a null
            // progressVos leaves the list empty and hides it.
            if (mDynamicList.size > 0) {
                findViewById<RoundLinearLayout>(R.id.view_step).visibility = View.VISIBLE
            } else {
                findViewById<RoundLinearLayout>(R.id.view_step).visibility = View.GONE
            }
            uploadImageAdapter?.setOnItemClickListener { adapter, view, position ->
                if (adapter.getItem(position) != null) {
                    val selectList = ArrayList<LocalMedia>()

                    // Every image is added, not only the tapped one, so the user can swipe through
                    // all of them. Path, compress path and cut path are all set to the same url.
                    for (imageBean in uploadImageList) {
                        val media = LocalMedia()
                        media.setPath(imageBean.url)
                        media.setCompressPath(imageBean.url)
                        media.setCutPath(imageBean.url)
                        selectList.add(media)
                    }
                    // Starts the preview at the tapped position, loading images through the Glide
                    // engine.
                    PictureSelector.create(activity)
                        .openPreview()
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .startActivityPreview(position, false, selectList)
                }
            }
        }
    }
}
