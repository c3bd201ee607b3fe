/*
 * Lets the user apply for a small-purchase subsidy: it loads a unit price, lets them pick one of
 * ten rate buttons to work out the subsidy amount, attach proof images, and submit. When the price
 * loads, the tenth rate button is clicked in code so that a default rate and amount are shown.
 * Picked images arrive through onActivityResult, and uploadImageData then uploads them one at a
 * time, adding each returned URL to exitImgList, which backs the grid adapter. Submitting sends
 * the rate divided by 100, the uploaded URLs and the edit_phone text, then opens the detail screen
 * for the returned record.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceDetailEntity
import com.solsarex.smart_platform.entity.AllowanceUnit
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.engine.GlideEngine

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_s_allowance.*

class Apply4SSubsidiesActivity : ToolbarActivity() {
    // The ten rate buttons. The rate click handler resets every button in this list before it
    // highlights the clicked one, so a button left out of the list would keep its old highlight.
    var listView = arrayListOf<RoundTextView>()
    // Unit price data from getAllowanceUprice. It stays null until that request succeeds, and
    // while it is null a rate click changes realRate but computes no amount.
    var allowanceUnit: AllowanceUnit? = null
    // Tag text of the selected rate button. If it is still null at submit time, "0" is sent
    // instead.
    var realRate: String? = null
    // Subsidy amount string shown in tv_money. It is only recomputed when a rate button is
    // clicked.
    var realAllowance: String? = null

    //证明图片
    var exitImgList: ArrayList<UploadImageBean> = arrayListOf()
    // Wraps the same exitImgList instance, so every add or remove on that list must be followed by
    // notifyDataSetChanged for the grid to match.
    var exitImgAdapter: Upload4ImageAdapter? = null

    //选择的图片
    private var selectImage = arrayListOf<LocalMedia>()
    // The grid adapter and the rate list are set up after the price request is started. The
    // success callback clicks a rate button, which loops over whatever listView holds at that
    // moment.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_s_allowance)
        initToolbar()
        initEvent()
        getAllowanceUprice()
        listView.clear()
        listView.add(findViewById(R.id.tv_rate_1))
        listView.add(findViewById(R.id.tv_rate_2))
        listView.add(findViewById(R.id.tv_rate_3))
        listView.add(findViewById(R.id.tv_rate_4))
        listView.add(findViewById(R.id.tv_rate_5))
        listView.add(findViewById(R.id.tv_rate_6))
        listView.add(findViewById(R.id.tv_rate_7))
        listView.add(findViewById(R.id.tv_rate_8))
        listView.add(findViewById(R.id.tv_rate_9))
        listView.add(findViewById(R.id.tv_rate_10))


        //凭证图片
        exitImgAdapter = Upload4ImageAdapter(exitImgList)
        exitImgAdapter?.setEdit(true)
        rcy_leave.layoutManager = GridLayoutManager(this, 4)
        rcy_leave.isNestedScrollingEnabled = false
        rcy_leave.adapter = exitImgAdapter
        // The add tile starts the permission and picker flow. The delete icon asks for
        // confirmation before removing that position.
        exitImgAdapter!!.addChildClickViewIds(R.id.iv_add, R.id.iv_delete)
        exitImgAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_add -> {
                    judgePermission()
                }
                R.id.iv_delete -> {
                    val dialog = CommonConfirmDialog(activity, "温馨提示", "是否删除此凭证")
                    dialog.setListener(object : CommonConfirmDialog.Listener {
                        override fun onConfirm() {
                            dialog.dismiss()
                            // Uses the position captured when the delete icon was tapped. The item
                            // is removed only after the user confirms.
                            exitImgList.removeAt(position)
                            exitImgAdapter?.notifyDataSetChanged()
                        }

                    })
                    dialog.show()
                }

            }
        }
    }

    private fun initToolbar() {
        // The custom toolbar layout replaces the default one. The record button opens
        // AllowanceListActivity with the value 2.
        val toolbar = layoutInflater.inflate(R.layout.toolbar_allowance, null)
        setToolbarContainer(toolbar)
        toolbar.findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        toolbar.findViewById<View>(R.id.iv_recode).setOnClickListener {
            AllowanceListActivity.start(this, 2)
        }
        toolbar.findViewById<TextView>(R.id.tv_title).setText("小量采购补贴")
    }

    /**
     * 申请新补贴
     */
    fun initEvent() {
        // The 113 branch of onActivityResult copies a "result" string extra into edit_phone.
        iv_scan.setOnClickListener {
            Scan2Activity.start(this)
        }
        // One listener shared by all ten rate buttons. It greys out every button in listView, then
        // highlights the tapped one and recomputes the amount.
        val onclickListener = View.OnClickListener { view ->
            for (view1 in listView) {
                view1.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
                view1.setTextColor(resources.getColor(R.color.color_1f))
            }
            if (view != null) {
                (view as RoundTextView).setTextColor(Color.parseColor("#ffffff"))
                view.setRvBackgroundColor(Color.parseColor("#0062ff"))
                // The tag is treated as a percentage. Here it is multiplied by 0.01, and on submit
                // it is divided by 100. For example, a unit price of 200 with tag "80" gives 200 ×
                // 80 × 0.01 = 160, formatted with scale 2.
                realRate = view.tag.toString()
                allowanceUnit?.let {
                    realAllowance = NumberUtils.toString(
                        NumberUtils.mul(
                            it.allowanceUprice,
                            realRate,
                            0.01
                        ), 2
                    )
                    tv_money.text = "${realAllowance}元"
                }
            }
        }

        findViewById<RoundTextView>(R.id.tv_ok).setOnClickListener {
            // Only the server URLs of images already uploaded are sent. Images still uploading
            // when the user submits are not included.
            val imgList = arrayListOf<String>()
            exitImgList.forEach {
                imgList.add(it.url)
            }
            var realRateStr = "0"
            // For example, tag "80" is sent as the quotient 80 / 100, which is 0.8.
            realRate?.let { realRateStr = NumberUtils.div(it, 100).toString() }
            AllowanceService.smallSubmit(realRateStr, imgList, edit_phone.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<AllowanceDetailEntity>() {
                    override fun onSucceed(rows: AllowanceDetailEntity?) {
                        ToastUtils.showShort("提交成功")
                        // it.id must be non-null when a record is returned. The screen finishes
                        // whether or not a record came back.
                        rows?.let {
                            AllowanceDetailActivity.start(this@Apply4SSubsidiesActivity, it.id!!)
                        }
                        finish()
                    }

                    override fun showProgressDialog(): Context {
                        return this@Apply4SSubsidiesActivity
                    }
                })
        }

        // Each rate button gets the shared listener. The ids must match those added to listView in
        // onCreate.
        findViewById<RoundTextView>(R.id.tv_rate_1).setOnClickListener(onclickListener)
        findViewById<RoundTextView>(R.id.tv_rate_2).setOnClickListener(onclickListener)
        findViewById<RoundTextView>(R.id.tv_rate_3).setOnClickListener(onclickListener)
        findViewById<RoundTextView>(R.id.tv_rate_4).setOnClickListener(onclickListener)
        findViewById<RoundTextView>(R.id.tv_rate_5).setOnClickListener(onclickListener)
        findViewById<RoundTextView>(R.id.tv_rate_6).setOnClickListener(onclickListener)
        findViewById<RoundTextView>(R.id.tv_rate_7).setOnClickListener(onclickListener)
        findViewById<RoundTextView>(R.id.tv_rate_8).setOnClickListener(onclickListener)
        findViewById<RoundTextView>(R.id.tv_rate_9).setOnClickListener(onclickListener)
        findViewById<RoundTextView>(R.id.tv_rate_10).setOnClickListener(onclickListener)
    }

    /**
     * 获取补贴信息
     */
    fun getAllowanceUprice() {
        AllowanceService.getAllowanceUprice()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<AllowanceUnit>() {
                override fun onSucceed(rows: AllowanceUnit?) {
                    // Stores the unit before anything else, because both initView and the rate
                    // click handler read allowanceUnit.
                    allowanceUnit = rows
                    initView()
                    // Simulates a tap on the tenth button so that realRate and the displayed
                    // amount have a default value.
                    findViewById<RoundTextView>(R.id.tv_rate_10).performClick()
                }

                override fun showProgressDialog(): Context {
                    return this@Apply4SSubsidiesActivity
                }
            })
    }

    fun initView() {
        // Shows the price and its unit, for example "200元/unit" when the server returns 200 and
        // "unit".
        allowanceUnit?.let { rows ->
            findViewById<TextView>(R.id.tv_sub_money).text =
                "${rows.allowanceUprice}元/${rows.allowanceUnit}"
        }
    }

    fun judgePermission() {
        // Remaining slots out of five, computed when the user taps add. It limits only the gallery
        // picker.
        val maxNum = 5 - exitImgList.size
        RxPermissions(activity)
            .request(
                *arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            )
            .subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    if (t) {
                        val dialog = SelectPicModeDialog(this@Apply4SSubsidiesActivity)
                        dialog.setListener(object : SelectPicModeDialog.Listener {
                            override fun onSelect(type: Int) {
                                // Clears the picker's cache directory before each new selection.
                                PictureFileUtils.deleteAllCacheDirFile(this@Apply4SSubsidiesActivity)
                                // Type 1 opens the camera for a single shot. Any other type opens
                                // the multi-select gallery. Both return with request code 188.
                                if (type == 1) {
                                    PictureSelector.create(this@Apply4SSubsidiesActivity)
                                        .openCamera(SelectMimeType.ofImage())
                                        .setCompressEngine(ImageFileCompressEngine())
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .forResultActivity(188)
                                } else {
                                    PictureSelector.create(this@Apply4SSubsidiesActivity)
                                        .openGallery(SelectMimeType.ofImage())
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .setCompressEngine(ImageFileCompressEngine())
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .setMaxSelectNum(maxNum)
                                        .setMinSelectNum(1)
                                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                                        .forResult(188)
                                }
                            }
                        })
                        dialog.show()
                    } else {
                        // Shown when either requested permission is refused, since the grant
                        // result is a single boolean for both.
                        ToastUtils.showShort("读取内存卡权限被拒绝")
                    }
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so a cancelled picker or scan leaves the state
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // picked images
            if (requestCode == 188) {
                val result = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
                // An empty selection returns before selectImage is touched, so the previous batch
                // stays in place.
                if (result.isEmpty() || result.size <= 0) {
                    return
                }
                // selectImage holds only the current batch, and uploadImageData indexes into it
                // while chaining.
                selectImage.clear()
                selectImage.addAll(result)
                // Starts the sequential upload chain at index 0. Each success triggers the next
                // index.
                uploadImageData(0, selectImage[0].availablePath)
                return
            } else if (requestCode == 113) {
                // scan result
                val result = data?.getStringExtra("result")
                result?.let {
                    edit_phone.setText(it)
                }
                return
            }
        }

    }

    // Uploads the file at imagePath. On success it appends the result to exitImgList, then calls
    // itself for position + 1 while selectImage has more entries. For example, with three picks
    // the calls run 0, then 1, then 2, one at a time.
    private fun uploadImageData(position: Int, imagePath: String) {

        val imageFile: File = File(imagePath)
        // A missing file shows a toast and returns. No later image in the batch is uploaded.
        if (!imageFile.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        CommonService.uploadImage(imageFile)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>>() {
                override fun onSucceed(rows: Map<String, String>?) {
                    rows?.let {
                        // Both path and url come from the server's "url" key. A missing "fileId"
                        // becomes an empty string.
                        exitImgList.add(UploadImageBean().apply {
                            this.path = it["url"]
                            this.url = it["url"]
                            this.fileId = it["fileId"] ?: ""
                        })
                        exitImgAdapter?.notifyDataSetChanged()
                        // upload the selected images one after another
                        if (selectImage.size > position + 1) {
                            val nextPosition: Int = position + 1
                            val imagePath: String =
                                selectImage[nextPosition].availablePath
                            uploadImageData(
                                nextPosition,
                                imagePath
                            )
                        }
                    }

                }

                // A failed upload only shows a toast. The chain does not continue, so the
                // remaining selected images are not uploaded.
                override fun onFailed(t: Throwable?, errMsg: String?) {
                    ToastUtils.showShort("上传失败")
                }

            })
    }
}
