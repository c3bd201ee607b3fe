/*
 * Shows one subsidy order, fetched by id or order number, and lets the user bind a buyer phone,
 * edit the plate and entry weight, manage voucher images, audit and print, depending on the order
 * state and on authority checks. onCreate reads the launch extras and two authority flags, then
 * loadData fetches the entity into detailEntiity. Its success handler may print once, sets the
 * print and edit flags by car type, and calls refreshUi, which rebuilds the views from that
 * entity. Click handlers and dialogs read detailEntiity and the shared uploadImageList, and most
 * successful saves call loadData again so the screen redraws from fresh server data. Images picked
 * through PictureSelector come back in onActivityResult and are uploaded one after another.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.JsonObject
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceDetailEntity
import com.solsarex.smart_platform.entity.SubsidyReceivedResult
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.print.EsumPrintUtils
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.ui.view.dialog.UploadDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.DynamicAdapter
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.VehicleUtil
import com.solsarex.smart_platform.utils.engine.GlideEngine

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_allowance_detail.*

import java.io.File

/**
 * Holds the state for one order. refreshUi rebuilds the image lists, the dynamic list and the
 * image adapters after each load. The authority flags, prefix, isSave and dialoag keep their
 * values across reloads.
 */
class AllowanceDetailActivity : ToolbarActivity() {


    /**
     * Either id or orderNo identifies the order; loadData sends no request when both are null.
     */
    var id: String? = null
    /**
     * Holds the last entity returned by the server and stays null until the first load succeeds,
     * which is why handlers guard it with ?. or a null check.
     */
    var detailEntiity: AllowanceDetailEntity? = null
    /**
     * The adapter is built once over this list instance; refreshUi clears and refills the same
     * list, so the adapter keeps seeing its contents.
     */
    private var mDynamicList = ArrayList<VehicleDetail.DynamicVos>()
    private var mDynamicAdapter = DynamicAdapter(mDynamicList)
    /**
     * Backs rcy_pic and is handed to UploadDialog. It holds the server attachments, then the user
     * attachments, then files uploaded in this session, and refreshUi rebuilds it on every load.
     */
    private var uploadImageList = ArrayList<UploadImageBean>()
    /**
     * Kept after a pick so uploadImageData can walk the files by index.
     */
    private var selectImage = ArrayList<LocalMedia>()
    /**
     * Created on the first upLoadDialog call and reused afterwards, together with the list it was
     * built with.
     */
    var dialoag: UploadDialog? = null
    private var uploadImageAdapter: Upload4ImageAdapter? = null
    private var exitImgAdapter: Upload4ImageAdapter? = null
    /**
     * Exit images are shown read-only and only when the entity has some.
     */
    private var exitImgList = ArrayList<UploadImageBean>()
    /**
     * When true, the next successful load prints once and then resets the flag. It is set from the
     * launch extra or when request code 132 returns OK.
     */
    var isPrint: Boolean = false
    /**
     * Set once the buyer phone is bound; it makes a back press return RESULT_OK with the order
     * number.
     */
    var isSave: Boolean = false
    /**
     * Print URL prefix, fetched by printAllowance on first use and then reused.
     */
    var prefix: String? = null

    /**
     * The upload and audit flags are read once in onCreate. The print and edit flags are set after
     * each load because they depend on carType, and mAuthEditFlag stays false unless carType is
     * "1".
     */
    private var mAuthUploadFlag = false
    private var mAuthPrintFlag = false
    private var mAuthEditFlag = false
    private var mAuthAuditFlag = false
    var orderNo: String? = null
    /**
     * Toolbar view that prints the entry slip; refreshUi hides it in state 2.
     */
    var viewRight: View? = null

    /**
     * Authority flags are read before loadData so that they are already set when its success
     * handler calls refreshUi. initEvent only binds listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allowance_detail)
        initToolbar()
        id = intent.getStringExtra("id")
        orderNo = intent.getStringExtra("orderNo")
        isPrint = intent.getBooleanExtra("isPrint", false)
        mAuthAuditFlag = VehicleUtil.checkAuthority("54")
        mAuthUploadFlag = VehicleUtil.checkAuthority("55")
        loadData()
        initEvent()

    }

    /**
     * Fetches the detail by id or orderNo. bindUntilDestroy ties the request to the activity's
     * lifetime, and showProgressDialog supplies the context for the progress dialog. It is called
     * again after saves and after request code 132 returns.
     */
    fun loadData() {
        if (null != id || null != orderNo) {
            AllowanceService.getDetail(id, orderNo)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<AllowanceDetailEntity?>() {
                        override fun onSucceed(t: AllowanceDetailEntity?) {
                            detailEntiity = t
                            // A requested print sends state "3" (待领取 in refreshUi's state list) to
                            // printAllowance and any other state to the entry slip. isPrint is
                            // then cleared so that later reloads do not print again.
                            if (isPrint) {
                                if (null != detailEntiity) {
                                    if ("3" == detailEntiity?.state) {
                                        printAllowance()
                                    } else {
                                        EsumPrintUtils.printEnter(detailEntiity!!)
                                    }
                                }
                                isPrint = false
                            }
                            // For carType "1" the print flag comes from code 56 and the edit flag
                            // from code 53. Other car types take the print flag from code 74 and
                            // leave mAuthEditFlag unchanged.
                            if (detailEntiity?.carType == "1") {
                                mAuthPrintFlag = VehicleUtil.checkAuthority("56")
                                mAuthEditFlag = VehicleUtil.checkAuthority("53")
                            } else {
                                mAuthPrintFlag = VehicleUtil.checkAuthority("74")
                            }
                            // Runs after the flags are set so the button visibility in refreshUi
                            // reflects them.
                            refreshUi()
                        }

                        override fun showProgressDialog(): Context = this@AllowanceDetailActivity

                    })
        }
    }

    fun initEvent() {
        // Binds the typed phone as the buyer of the order. Empty input is rejected with a toast
        // before any request, and nothing is sent until the detail has loaded.
        findViewById<RoundTextView>(R.id.tv_save).setOnClickListener {
            if (edit_phone.text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入采购商手机号")
                return@setOnClickListener
            }
            detailEntiity?.let { it1 ->
                AllowanceService.bindBuyUser(
                        it1.id!!, edit_phone.text.toString()
                ).compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun onSucceed(t: Any?) {
                                isSave = true
                                ToastUtils.showShort("保存成功")
                            }

                            override fun showProgressDialog(): Context = this@AllowanceDetailActivity


                        })
            }
        }
        // This button also serves as the audit button. refreshUi tags it "2" in state 2, which
        // routes the click to the subsidy check; any other tag opens the upload dialog.
        findViewById<RoundTextView>(R.id.tv_right_upload).setOnClickListener {
            if ("2" == it.tag) {
                querySubsidyReceived()
            } else {
                upLoadDialog()
            }

        }
        findViewById<RoundTextView>(R.id.tv_left_upload).setOnClickListener {
            upLoadDialog()
        }
        // Prints the subsidy voucher; refreshUi shows this button only in state 3 with print
        // authority.
        findViewById<RoundTextView>(R.id.tv_bottom_print).setOnClickListener {
            if (detailEntiity != null) printAllowance()

        }
        // In state 2 refreshUi relabels this button as save. It then sends the images, split into
        // new and old, together with the edited plate and entry weight, and reloads on success. In
        // other states it prints the entry slip.
        findViewById<RoundTextView>(R.id.tv_print).setOnClickListener {
            if (null != detailEntiity) {
                if ("2" == detailEntiity?.state) {
                    val newImg = ArrayList<String>()
                    val oldImg = ArrayList<String>()
                    // An image counts as old when its URL is in userAttachmentsImg and as new
                    // otherwise. For example, userAttachmentsImg = [a] with the list [a, b] gives
                    // oldImg = [a] and newImg = [b]. URLs from attachmentsImg also land in newImg
                    // unless userAttachmentsImg lists them.
                    for (bean in uploadImageList) {
                        if (detailEntiity?.userAttachmentsImg != null) {
                            if (detailEntiity!!.userAttachmentsImg!!.contains(bean.url)) oldImg.add(bean.url)
                            else newImg.add(bean.url)
                        } else {
                            newImg.add(bean.url)
                        }
                    }
                    AllowanceService.recordImg(newImg, oldImg,  detailEntiity!!.id!!,tv_plate.text.toString(),etv_entry_weight.text.toString())
                            .compose(ResponseTransformer.transform())
                            .compose(bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any>() {
                                override fun onSucceed(t: Any?) {
                                    ToastUtils.showShort("保存成功")
                                    loadData()
                                }

                                override fun showProgressDialog(): Context = this@AllowanceDetailActivity


                            })
                } else {
                    EsumPrintUtils.printEnter(detailEntiity!!)
                }
            }

        }

        // Opens the scanner; onActivityResult puts a "result" extra returned under code 113 into
        // the phone field.
        iv_scan.setOnClickListener {
            Scan2Activity.start(this)
        }

    }

    /**
     * Checks whether the plate currently in tv_plate has already been subsidised. Status "1" shows
     * a dialog whose confirm opens that earlier order by its orderNo, any other status continues
     * to audit, and a null result does nothing.
     */
    private fun querySubsidyReceived() {
        AllowanceService.querySubsidyReceived(tv_plate.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SubsidyReceivedResult?>() {
                    override fun onSucceed(t: SubsidyReceivedResult?) {
                        t?.let {
                            if ("1" == t.status) {
                                //补贴单已打印完成
                                CommonConfirmDialog(this@AllowanceDetailActivity, "温馨提示", "该车辆当天已打印了补贴凭证， 不可再补贴", "查看详情")
                                        .also { dialog ->
                                            dialog.setListener(object : CommonConfirmDialog.Listener {
                                                override fun onConfirm() {
                                                    startByOrderNo(this@AllowanceDetailActivity,t.orderNo!!)
                                                }
                                            })
                                        }.show()
                            }else{
                                audit()
                            }
                        }

                    }


                })
    }

    /**
     * Copies the on-screen plate and weight into detailEntiity first, so both branches below use
     * the edited values.
     */
    fun audit() {
        detailEntiity?.carNumber = tv_plate.text.toString()
        detailEntiity?.enterWeight = etv_entry_weight.text.toString()
        // A checked box marks the car as needing no subsidy. After confirmation the audit is sent
        // with empty strings, the entered weight and true, and the screen closes on success. An
        // unchecked box passes the entity and weight to AuditSubsidiesActivity instead.
        if (checkbox.isChecked) {
            CommonConfirmDialog(this, "温馨提示", "标记为无需补贴的车辆将跳过\n审核，是否继续操作")
                    .also { dialog ->
                        dialog.setListener(object : CommonConfirmDialog.Listener {
                            override fun onConfirm() {
                    AllowanceService.audit(
                            "", "", "", detailEntiity!!.id!!, null, detailEntiity?.enterWeight, true
                    ).compose(ResponseTransformer.transform())
                            .compose(bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any>() {
                                override fun onSucceed(t: Any?) {
                                    ToastUtils.showShort("提交成功")
                                    finish()
                                }

                                override fun showProgressDialog(): Context = this@AllowanceDetailActivity


                            })
                            }
                        })
                    }.show()
        } else {
            AuditSubsidiesActivity.start(this, detailEntiity!!, etv_entry_weight.text.toString())
        }
    }


    /**
     * The dialog's add button starts image picking. Its ok callback records the list the dialog
     * returns, using the same new/old split as tv_print but with no plate or weight, and then
     * reloads.
     */
    fun upLoadDialog() {
        if (dialoag == null) {
            dialoag = UploadDialog(this, uploadImageList)
            dialoag?.clickListener = object : UploadDialog.ClickListener {
                override fun add() {
                    judgePermission()
                }

                override fun ok(uploadImageList: ArrayList<UploadImageBean>) {
                    val newImg = ArrayList<String>()
                    val oldImg = ArrayList<String>()
                    for (bean in uploadImageList) {
                        // Dereferences detailEntiity directly, so ok expects the detail to be
                        // loaded.
                        if (detailEntiity!!.userAttachmentsImg != null) {
                            if (detailEntiity!!.userAttachmentsImg!!.contains(bean.url)) oldImg.add(bean.url)
                            else newImg.add(bean.url)
                        } else {
                            newImg.add(bean.url)
                        }
                    }
                    detailEntiity?.let { it1 ->
                        AllowanceService.recordImg(newImg, oldImg, it1.id!!, null,null)
                                .compose(ResponseTransformer.transform())
                                .compose(bindUntilDestroy())
                                .subscribe(object : HttpObserver<Any>() {
                                    override fun onSucceed(t: Any?) {
                                        ToastUtils.showShort("保存成功")
                                        loadData()
                                    }

                                    override fun showProgressDialog(): Context = this@AllowanceDetailActivity


                                })
                    }

                }


            }
        }
        dialoag?.show()
    }

    fun judgePermission() {
        // The gallery limit is 5 minus the images already listed, taken when this is called. For
        // example, 3 listed images allow 2 more.
        val maxNum = 5 - uploadImageList.size
        // RxPermissions emits one combined result that is true only when both storage and camera
        // are granted; a refusal only shows a toast.
        RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(object : Consumer<Boolean?> {
                    override fun accept(aBoolean: Boolean?) {
                        if (aBoolean!!) {
                            val selectPicModeDialog = SelectPicModeDialog(this@AllowanceDetailActivity)
                            selectPicModeDialog.setListener(object : SelectPicModeDialog.Listener {
                                override fun onSelect(type: Int) {
                                    // Clears the picker's cache directory before each pick.
                                    PictureFileUtils.deleteAllCacheDirFile(this@AllowanceDetailActivity)
                                    // Type 1 opens the camera for one shot. Any other type opens
                                    // the gallery for 1 to maxNum images. Both results return
                                    // under request code 188.
                                    if (type == 1) {
                                        PictureSelector.create(this@AllowanceDetailActivity)
                                                .openCamera(SelectMimeType.ofImage())
                                                .setCompressEngine(ImageFileCompressEngine()) // 压缩图片
                                                .setSandboxFileEngine(MeSandboxFileEngine())
                                                .isOriginalControl(false)
                                                .forResultActivity(188)
                                    } else {
                                        PictureSelector.create(this@AllowanceDetailActivity)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .setCompressEngine(ImageFileCompressEngine()) // 压缩图片
                                                .setSandboxFileEngine(MeSandboxFileEngine())
                                                .isOriginalControl(false) //是否支持原图功能，用户点击后决定最终使用的是不是原图
                                                .setMaxSelectNum(maxNum)
                                                .setMinSelectNum(1)
                                                .setSelectionMode(2)// 多选 or 单选
                                                .forResult(188)
                                    }
                                }
                            })
                            selectPicModeDialog.show()

                        } else {
                            ToastUtils.showShort("读取内存卡权限被拒绝")
                        }
                    }
                })
    }

    /**
     * Starts by hiding the state-dependent buttons, the times row and the checkbox, and by locking
     * the plate. Each state branch then shows only what it needs, so those views carry nothing
     * over from a previous load.
     */
    fun refreshUi() {
        detailEntiity?.let { detail ->
            tv_times.visibility = GONE
            rl_times.visibility = GONE
            tv_print.visibility = GONE
            tv_bottom_print.visibility = GONE
            tv_left_upload.visibility = GONE
            tv_right_upload.visibility = GONE
            tv_plate.isEnabled = false
            checkbox.visibility = GONE
            // A state outside 1–5 matches no branch and leaves the controls above hidden.
            when (detail.state) {
                //状态（1：待装车 2：待审核 3：待领取 4：已完成,5:已失效）
                "1" -> {
                    iv_car.setImageResource(R.mipmap.details_state01)
                    tv_state.text = "待装车"
                    img_fee_state.visibility = GONE
                    ll_weight.visibility = GONE
                    // The entry counter appears only from the second entry on; for example, count
                    // "3" shows the third-entry label.
                    if (NumberUtils.toInt(detail.count) > 1) {
                        tv_times.visibility = View.VISIBLE
                        rl_times.visibility = View.VISIBLE
                        tv_times.text = "第${detail.count}次进场"
                    }
                    view_bottom_checked.visibility = View.VISIBLE
                    tv_print.visibility = if (mAuthPrintFlag) VISIBLE else GONE
                    tv_right_upload.visibility = if (mAuthUploadFlag) VISIBLE else GONE
                    ll_allowance_money.visibility = GONE
                }
                "2" -> {
                    iv_car.setImageResource(R.mipmap.details_state02)
                    tv_state.text = "待审核"
                    ll_buyers.visibility = GONE
                    img_fee_state.visibility = GONE
                    checkbox.visibility = VISIBLE
                    view_bottom_checked.visibility = View.VISIBLE
                    if (NumberUtils.toInt(detail.count) > 1) {
                        tv_times.visibility = View.VISIBLE
                        rl_times.visibility = View.VISIBLE
                        tv_times.text = "第${detail.count}次进场"
                    }
                    // In state 2, tv_print acts as save and tv_right_upload as audit. The audit
                    // button is visible only with audit authority, and the plate becomes editable.
                    tv_print.visibility = View.VISIBLE
                    tv_print.text = "保存"
                    tv_right_upload.visibility = if (mAuthAuditFlag) VISIBLE else GONE
                    tv_left_upload.visibility = GONE
                    tv_right_upload.text = "立即审核"
                    tv_right_upload.tag = "2"
                    tv_plate.isEnabled = true
                    viewRight?.visibility = GONE
                    ll_allowance_money.visibility = GONE
                }
                "3" -> {
                    setToolbarTitle("采购补贴详情")
                    iv_car.setImageResource(R.mipmap.details_state01)
                    tv_state.text = "待领取"
                    ll_buyers.visibility = GONE
                    img_fee_state.visibility = VISIBLE
                    v_line_weight.visibility = GONE
                    rl_weight.visibility = GONE
                    ll_weight.visibility = View.VISIBLE
                    view_bottom_checked.visibility = View.VISIBLE
                    ll_allowance_money.visibility = View.VISIBLE
                    // Printing the voucher needs print authority; the amount is shown with a yuan
                    // sign.
                    tv_bottom_print.visibility = if (mAuthPrintFlag) VISIBLE else GONE
                    tv_bottom_money.text = "¥ ${detail.allowanceAmount}"

                }
                "4" -> {
                    iv_car.setImageResource(R.mipmap.details_state03)
                    tv_state.text = "已完成"
                    img_fee_state.visibility = View.VISIBLE
                    ll_weight.visibility = VISIBLE
                    view_bottom_checked.visibility = View.VISIBLE
                    ll_allowance_money.visibility = View.VISIBLE
                    tv_bottom_money.text = "¥ ${detail.allowanceAmount}"
                }
                "5" -> {
                    iv_car.setImageResource(R.mipmap.icon_15)
                    tv_state.text = "已失效"
                    ll_buyers.visibility = GONE
                    img_fee_state.visibility = GONE
                    ll_weight.visibility = VISIBLE
                    view_bottom_checked.visibility = View.VISIBLE
                    ll_allowance_money.visibility = View.VISIBLE
                    tv_bottom_money.text = "¥ ${detail.allowanceAmount}"
                }
            }
            // noSubsidy hides the fee stamp whatever branch showed it.
            if (detail.noSubsidy) {
                img_fee_state.visibility = GONE
            }
            // The buyer phone is editable only for state 1, 2 or 3, carType "1" and edit
            // authority. State 4, or any other car type, keeps it read-only and hides save and
            // scan.
            val isEditable = (detail.state=="1" || detail.state=="2" || detail.state=="3") && detail.carType=="1" && mAuthEditFlag
            tv_save.visibility = if (isEditable) VISIBLE else GONE
            iv_scan.visibility = if (isEditable) VISIBLE else GONE
            edit_phone.isEnabled = isEditable

            // The layout manager and adapter are reassigned on every refresh.
            rcy_voucher.layoutManager = LinearLayoutManager(this)
            rcy_voucher.adapter = mDynamicAdapter
            tv_order_no.text = "补贴单号 ${detail.orderNo}"
            tv_plate.setText(detail.carNumber)

            // An order without a plate switches to the compact block showing unit price, rate and
            // amount, and hides the plate, picture and weight sections.
            if (detail.carNumber.isNullOrEmpty()) {
                ll_car_no.visibility = GONE
                ll_pic.visibility = GONE
                ll_weight.visibility = GONE
                ll_small.visibility = View.VISIBLE
                tv_a_money_small.text = "${detail.allowanceUprice}元/${detail.allowanceUnit}"
                // allowancePercentage is multiplied by 100 before the percent sign is added.
                tv_rate_small.text = "${NumberUtils.mul(detail.allowancePercentage, 100)} %"
                tv_money_small.text = "${detail.allowanceAmount} 元"
            }

            //状态-待审核的时候才能修改
            etv_entry_weight.isEnabled = detail.state == "2"
            etv_entry_weight.setText(detail.enterWeight)
            if (detail.state == "2") {
                // Puts the cursor after the existing text, which is only needed in state 2, where
                // the field is editable.
                etv_entry_weight.setSelection(etv_entry_weight.text.toString().length)
            }
            edit_phone.setText(detail.phone)
            tv_weight.text = "${detail.exitWeight} kg"
            tv_item_entry_weight.text = "${detail.enterWeight} kg"
            // Net weight is exit weight minus entry weight, formatted to two places; for example,
            // exit 15000 and entry 5000 give 10000.
            tv_net_weight.text =
                    "${NumberUtils.toString(NumberUtils.sub(detail.exitWeight, detail.enterWeight), 2)} kg"
            tv_input_net_weight.text = "${detail.auditWeight} kg"
            tv_rate.text = "${NumberUtils.mul(detail.allowancePercentage, 100)} %"
            tv_rub_weight.text = "${detail.allowanceWeight} kg"
            tv_rub_price.text = "${detail.allowanceUprice} 元/${detail.allowanceUnit}"
            tv_money.text = "${detail.allowanceAmount} 元"

            // An empty prepareDynamicVos hides both voucher views; a non-empty one shows them and
            // refreshes the adapter.
            mDynamicList.clear()
            detail.prepareDynamicVos?.let {
                mDynamicList.addAll(it)
                if (mDynamicList.size == 0) {
                    rcy_voucher.visibility = GONE
                    ll_voucher.visibility = GONE
                } else {
                    rcy_voucher.visibility = VISIBLE
                    ll_voucher.visibility = View.VISIBLE
                    mDynamicAdapter.notifyDataSetChanged()
                }
            }
            // Rebuilt from the server on each load, so images added or deleted on screen but not
            // saved are dropped here.
            uploadImageList.clear()
            detail.attachmentsImg?.forEach {
                val uploadImageBean: UploadImageBean = UploadImageBean()
                uploadImageBean.url = it
                uploadImageList.add(uploadImageBean)
            }
            detail.userAttachmentsImg?.forEach {
                val uploadImageBean: UploadImageBean = UploadImageBean()
                uploadImageBean.url = it
                uploadImageList.add(uploadImageBean)
            }
            // The picture section appears when there are images or the state is 2, so that images
            // can be added, but only for orders with a plate. A new adapter is built each time,
            // and it is editable only in state 2.
            if (uploadImageList.size > 0 ||  "2" == detail.state) {
                if (!detail.carNumber.isNullOrEmpty()) {
                    ll_pic.visibility = View.VISIBLE
                    uploadImageAdapter = Upload4ImageAdapter(uploadImageList)
                    uploadImageAdapter?.setEdit("2" == detail.state)
                    rcy_pic.layoutManager = GridLayoutManager(this, 4)
                    rcy_pic.isNestedScrollingEnabled = false
                    rcy_pic.adapter = uploadImageAdapter
                    // Registers the delete and add child views so that the listener below receives
                    // their clicks.
                    uploadImageAdapter!!.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
                    uploadImageAdapter!!.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, i ->
                        when (view.id) {
                            R.id.iv_delete -> {
                                val dialog = CommonConfirmDialog(activity, "温馨提示", "是否删除此凭证")
                                dialog.setListener(object : CommonConfirmDialog.Listener {
                                    override fun onConfirm() {
                                        dialog.dismiss()
                                        // The removal changes only uploadImageList; it reaches the
                                        // server only when a save sends the list.
                                        uploadImageList.removeAt(i)
                                        uploadImageAdapter?.notifyDataSetChanged()
                                    }
                                })
                                dialog.show()
                            }
                            R.id.iv_add -> {
                                judgePermission()
                            }
                            else -> {}
                        }
                    })
                }


            }
            exitImgList.clear()
            detail.exitImg?.forEach {
                val uploadImageBean: UploadImageBean = UploadImageBean()
                uploadImageBean.url = it
                exitImgList.add(uploadImageBean)
            }
            // The exit image grid is shown only when exitImg is non-empty.
            if (exitImgList.size > 0) {
                ll_leave.visibility = View.VISIBLE
                exitImgAdapter = Upload4ImageAdapter(exitImgList)
                exitImgAdapter?.setEdit(false)
                rcy_leave.layoutManager = GridLayoutManager(this, 4)
                rcy_leave.isNestedScrollingEnabled = false
                rcy_leave.adapter = exitImgAdapter

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 188) {
            // 图片选择结果回调
            val list = PictureSelector.obtainSelectorList(data)
            if (!list.isEmpty() && list.size > 0) {
                selectImage.clear()
                selectImage.addAll(list)
                uploadImageData(0, selectImage[0].availablePath)
            }
        } else if (requestCode == 113) {
            val result = data?.getStringExtra("result")
            if (result != null) {
                edit_phone.setText(result)
            }
        } else if(requestCode == 132) {
            isPrint = true
            loadData()
        }
    }

    /**
     * Uploads one file. A missing file shows a toast and ends the chain. On success the returned
     * url and fileId go into a bean added to both uploadImageList and the dialog's list, and then
     * the next index is uploaded; for example, three picked files run as indices 0, 1 and 2. A
     * failure shows a toast and skips the remaining files.
     */
    fun uploadImageData(position: Int, imagePath: String) {
        val file = File(imagePath)
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        CommonService.uploadImage(file).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Map<String, String>?>() {
                    override fun onSucceed(t: Map<String, String>?) {
                        t?.let {
                            val bean = UploadImageBean()
                            // path and url both take the returned url; fileId becomes an empty
                            // string when the response has none.
                            bean.path = it["url"]
                            bean.url = it["url"]
                            bean.fileId = it["fileId"] ?: ""
                            uploadImageList.add(bean)
                            uploadImageAdapter?.notifyDataSetChanged()
                            dialoag?.uploadImageList?.add(bean)
                            dialoag?.reflashImg()
                            if (selectImage.size > position + 1) {
                                uploadImageData(position + 1, selectImage[position + 1].availablePath)
                            }
                        }

                    }

                    override fun onFailed(e: Throwable, errMsg: String) {
                        ToastUtils.showShort("上传失败")
                    }
                })
    }



    override fun onBackPressed() {
        // After a successful bind the caller receives RESULT_OK with the order number under
        // "data". Otherwise the default back handling runs.
        if (isSave) {
            detailEntiity?.let {
                val intent = Intent()
                intent.putExtra("data", detailEntiity!!.orderNo)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            super.onBackPressed()
        }
        LogUtils.i("---back")
    }

    /**
     * Three launchers: by id with an optional print flag, by order number, and by order number
     * with request code 126, which lets the caller read the result set in onBackPressed.
     */
    companion object {
        fun start(activity: Activity, id: String, isPrint: Boolean = false) {
            val intent = Intent(activity, AllowanceDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("isPrint", isPrint)
            activity.startActivity(intent)
        }

        fun startByOrderNo(activity: Activity, orderNo: String) {
            val intent = Intent(activity, AllowanceDetailActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            activity.startActivity(intent)
        }
        fun startByOrderNoGetResult(activity: Activity, orderNo: String) {
            val intent = Intent(activity, AllowanceDetailActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            activity.startActivityForResult(intent, 126)
        }
    }

    /**
     * Installs the custom toolbar. Its back icon calls finish directly, so onBackPressed and its
     * result are skipped.
     */
    private fun initToolbar() {
        val customView = layoutInflater.inflate(R.layout.toolbar_print, null)
        setToolbarContainer(customView)
        customView.findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        viewRight = customView.findViewById(R.id.view_right)
        // Prints the entry slip once the detail is loaded.
        viewRight?.setOnClickListener {
            detailEntiity?.let {
                EsumPrintUtils.printEnter(it)
            }
        }
    }

    /**
     * The prefix is fetched from the server on the first call and cached, then postToPrinter runs;
     * later calls print straight away. A null response leaves prefix null, so the next call
     * fetches again.
     */
    fun printAllowance() {
        if (prefix == null) {
            AllowanceService.getPrintUrlPrefix()
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<JsonObject?>() {
                        override fun onSucceed(t: JsonObject?) {
                            t?.let {
                                prefix = it["prefix"].asString
                                postToPrinter()
                            }
                        }

                        override fun showProgressDialog(): Context = this@AllowanceDetailActivity


                    })

        } else {
            postToPrinter()
        }
    }

    /**
     * Prints only when detailEntiity is loaded, passing the cached prefix.
     */
    fun postToPrinter() {
        detailEntiity?.let {
            EsumPrintUtils.printAllowance(it, prefix)
        }
    }
}
