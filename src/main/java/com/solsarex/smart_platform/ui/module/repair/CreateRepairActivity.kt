/*
 * Runs a form screen that creates a new repair order or edits an existing one, then submits it to
 * RepairService and returns RESULT_OK to the screen that opened it. The companion launchers set
 * the action extra. onCreate reads it and, when editing, loadDetail fills the form from the
 * server. initPicView and initEvent then wire the image grids, pickers and submit button. A photo
 * flows from judgePermission through PictureSelector into onActivityResult, then through
 * uploadImageData into imgList or imgList2. Which list it joins depends on imgUploadType. The
 * region, stall, userInfo, repairProgress and showRepairInfo fields decide what the submit button
 * validates and sends.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.RepairEnity
import com.solsarex.smart_platform.entity.RepairParams
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.RepairService
import com.solsarex.smart_platform.ui.module.enter_register.StallSelectActivity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2
import com.solsarex.smart_platform.utils.engine.GlideEngine
import io.reactivex.functions.Consumer
import java.io.File

class CreateRepairActivity : ToolbarActivity() {
    /**
     * Holds "add" for a new order; any other value, including null, makes onCreate and the submit
     * button treat the screen as an edit.
     */
    var action :String?= null
    var imgAdapter: Upload4ImageAdapter? = null
    var imgAdapter2: Upload4ImageAdapter? = null
    var propertyId :String?= null
    /**
     * Submit needs region or stall to be non-null; choosing a region in onActivityResult clears
     * stall, and choosing a stall builds a region that carries only the stall's regionId.
     */
    var region : Region?= null
    var stall : Stall?= null
    /**
     * True while the repair-info section is visible; only then are progress, repairer and times
     * checked and added to the submitted params.
     */
    var showRepairInfo = false
    var repairId :String?= null
    /**
     * Zero means no status chosen; 1, 2 and 3 are the progress dialog's item index plus one, and
     * any value above 1 shows the finish-time and feedback section.
     */
    var repairProgress = 0
    /**
     * The chosen repairer; submit rejects it when its id is null, empty or "0".
     */
    var userInfo: UserInfo? = null

    /**
     * Images of the reported fault, shown by imgAdapter; each entry's url is sent as repairUrl.
     */
    var imgList: ArrayList<UploadImageBean> = ArrayList()
    /**
     * The current batch from the picker; uploadImageData walks it by index, one upload at a time.
     */
    private var selectImage: java.util.ArrayList<LocalMedia> = ArrayList()
    /**
     * Feedback images, shown by imgAdapter2 and sent as repairDescUrl.
     */
    var imgList2: ArrayList<UploadImageBean> = ArrayList()

    //    imgUploadType 1 报修图片 2 反馈图片
    var imgUploadType = 1
    /**
     * Both launchers start the screen for result with request code 130, so the caller learns of a
     * successful submit through RESULT_OK.
     */
    companion object {
        fun add(context: Activity) {
            val intent = Intent(context, CreateRepairActivity::class.java)
            intent.putExtra("action", "add")
            context.startActivityForResult(intent, 130)
        }

        /**
         * repairId may be null; it is used both for the detail request and as params.id when the
         * edit is submitted.
         */
        fun edit(context:Activity, repairId:String?) {
            val intent = Intent(context, CreateRepairActivity::class.java)
            intent.putExtra("action", "edit")
            intent.putExtra("repairId", repairId)
            context.startActivityForResult(intent, 130)
        }
    }

    /**
     * The edit branch shows the repair-info section at once and starts loadDetail. loadDetail only
     * starts a request, and its callback reaches the two image adapters through ?. calls. The
     * loaded images appear in the grids only if initPicView has created those adapters by the time
     * the response is handled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_repair)

        action = intent.getStringExtra("action")
        if (action =="add") {
            setToolbarTitle("新增报修单")
        } else {
            setToolbarTitle("编辑报修单")
            repairId = intent.getStringExtra("repairId")
            showRepairInfo = true
            val view = findViewById<RoundRelativeLayout>(R.id.view_add_info)
            view.visibility = View.GONE
            val view2 = findViewById<RoundLinearLayout>(R.id.view_repair_info)
            view2.visibility = View.VISIBLE
            loadDetail()
        }
        initPicView()


        // Each required label gets a red asterisk coloured by SpanUtil.
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_region_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_creater_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_phone_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_progress_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_repair_name_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_repair_time_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_finish_time_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_content_label), Color.parseColor("#ff0000"), "*")

        initEvent()
    }

    /**
     * Copies a server order into the fields and views so that a later submit sends it back. region
     * is always rebuilt from areaId and areaName. stall and propertyId are set only when
     * propertyId passes isIdEmpty, and in that case the stall text replaces the region name in
     * tv_region.
     */
    private fun loadDetail() {
        RepairService.getRepairOrder(repairId).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe( object:
            HttpObserver<RepairEnity>() {
            override fun onSucceed(t: RepairEnity?) {

                if (t !=null) {
                    region = Region()
                    region?.regionId = t.areaId
                    region?.regionName = t.areaName
                    if (!t.propertyId.isIdEmpty()) {
                        stall = Stall()
                        stall?.id = t.propertyId
                        stall?.code = t.propertyName
                        propertyId = t.propertyId
                        val showName = stall?.code + if (stall?.merchant.isNullOrEmpty()) "" else "-" + stall?.merchant
                        // This local region is the TextView and shadows the region field inside
                        // this branch.
                        val region = findViewById<TextView>(R.id.tv_region)
                        region.text = showName
                    } else {
                        val tvRegion = findViewById<TextView>(R.id.tv_region)
                        tvRegion.text = region?.regionName
                    }
                    val edit_add = findViewById<EditText>(R.id.edit_add)
                    edit_add.setText(t.address)
                    val edit_name = findViewById<EditText>(R.id.edit_name)
                    edit_name.setText(t.name)
                    val edit_phone = findViewById<EditText>(R.id.edit_phone)
                    edit_phone.setText(t.phone)
                    val edit_des = findViewById<EditText>(R.id.edit_des)
                    edit_des.setText(t.repairContent)
                    imgList.clear()
                    t.repairUrlArray?.forEach {item ->
                        val bean: UploadImageBean = UploadImageBean()
                        bean.url = item
                        imgList.add(bean)
                    }
                    imgAdapter?.notifyDataSetChanged()

                    // Status text follows the same numbering as the progress dialog: 1 is pending,
                    // 2 is done, and any other value is shown as cannot complete.
                    repairProgress = t.progress
                    if (repairProgress ==1) {
                        val tv = findViewById<TextView>(R.id.tv_progress)
                        tv.text = "待完成"
                    } else if (repairProgress ==2) {
                        val tv = findViewById<TextView>(R.id.tv_progress)
                        tv.text = "已完成"
                    } else {
                        val tv = findViewById<TextView>(R.id.tv_progress)
                        tv.text = "无法完成"
                    }
                    userInfo = UserInfo()
                    userInfo?.id = t.repairerId
                    userInfo?.nickName = t.repairName
                    val tv = findViewById<TextView>(R.id.tv_repair_name)
                    tv.text = userInfo?.nickName
                    val view_repair_time=findViewById<TextView>(R.id.tv_repair_time)
                    view_repair_time.text = t.repairTime
                    // Finish time and feedback exist only for status 2 or higher, so for status 1
                    // the bottom section stays hidden and its fields are left as they are.
                    if (repairProgress >1) {
                        val view_info_bottom = findViewById<LinearLayout>(R.id.view_info_bottom)
                        view_info_bottom.visibility = View.VISIBLE
                        val view_finish_time=findViewById<TextView>(R.id.tv_finish_time)
                        view_finish_time.text = t.finishTime
                        // The feedback is shown as it stands, so a submit sends it back unchanged.
                        findViewById<EditText>(R.id.edit_repair_des).setText(t.repairDesc)
                        imgList2.clear()
                        t.repairDescUrl?.forEach { item -> imgList2.add(UploadImageBean().apply { url = item }) }
                        imgAdapter2?.notifyDataSetChanged()
                    } else {
                        val view_info_bottom = findViewById<LinearLayout>(R.id.view_info_bottom)
                        view_info_bottom.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Every handler here only updates fields and views. Nothing is sent to the server until tv_ok
     * is tapped, and pickers that open other screens deliver their results to onActivityResult.
     */
    fun initEvent() {
        val view_region = findViewById<RelativeLayout>(R.id.view_region)
        view_region.setOnClickListener {
            // The current propertyId is passed along; the chosen stall or region comes back
            // through onActivityResult.
            StallSelectActivity.start(this, propertyId, true)
        }

        val view_add_info = findViewById<RoundRelativeLayout>(R.id.view_add_info)
        // Opening the repair-info section only flips visibility and showRepairInfo; fields already
        // filled are kept.
        view_add_info.setOnClickListener {
            val view = findViewById<RoundRelativeLayout>(R.id.view_add_info)
            view.visibility = View.GONE
            val view2 = findViewById<RoundLinearLayout>(R.id.view_repair_info)
            view2.visibility = View.VISIBLE
            showRepairInfo = true
        }

        val delete_repair_info=findViewById<TextView>(R.id.tv_delete_repair_info)
        // Hiding the section keeps whatever was entered, but with showRepairInfo false none of it
        // is validated or sent.
        delete_repair_info.setOnClickListener {
            val view = findViewById<RoundRelativeLayout>(R.id.view_add_info)
            view.visibility = View.VISIBLE
            val view2 = findViewById<RoundLinearLayout>(R.id.view_repair_info)
            view2.visibility = View.GONE
            showRepairInfo = false
        }

        val view_progress = findViewById<RelativeLayout>(R.id.view_progress)
        view_progress.setOnClickListener {
            MaterialDialog.Builder(this).items("待完成", "已完成", "无法完成")
                .itemsCallbackSingleChoice(repairProgress -1, object : MaterialDialog.ListCallbackSingleChoice {
                    override fun onSelection(
                        dialog: MaterialDialog?,
                        view: View?,
                        i: Int,
                        sequence: CharSequence?
                    ): Boolean {
                        repairProgress = i+1
                        val tv = findViewById<TextView>(R.id.tv_progress)
                        tv.text = sequence

                        // Going back to pending clears finish time, feedback text and feedback
                        // images. A later submit then sends an empty finish time and no feedback
                        // images.
                        if (repairProgress ==1) {
                            val view_info_bottom = findViewById<LinearLayout>(R.id.view_info_bottom)
                            view_info_bottom.visibility = View.GONE
                            val tv_finish_time = findViewById<TextView>(R.id.tv_finish_time)
                            tv_finish_time.text = null
                            val edit_repair_des = findViewById<EditText>(R.id.edit_repair_des)
                            edit_repair_des.setText(null)
                            imgList2.clear()
                            imgAdapter2?.notifyDataSetChanged()
                        } else {
                            val view_info_bottom = findViewById<LinearLayout>(R.id.view_info_bottom)
                            view_info_bottom.visibility = View.VISIBLE
                        }
                        return true
                    }
                }).show()
        }

        val view_repair_name = findViewById<RelativeLayout>(R.id.view_repair_name)
        view_repair_name.setOnClickListener {
            // The chosen repairer comes back in onActivityResult under request code 128.
            RepairerListActivity.start(this)
        }

        val view_repair_time = findViewById<RelativeLayout>(R.id.view_repair_time)
        view_repair_time.setOnClickListener {
            // The date already shown is passed as the dialog's starting value, and the confirmed
            // date string replaces it as is.
            DateSelectUtils2(this).showDateDialog(findViewById<TextView>(R.id.tv_repair_time).text.toString(), object:
                DateSelectUtils2.Listener {
                override fun onConfirm(date: String?) {
                    val view_repair_time=findViewById<TextView>(R.id.tv_repair_time)
                    view_repair_time.text = date
                }
            })
        }

        val view_finish_time = findViewById<RelativeLayout>(R.id.view_finish_time)
        view_finish_time.setOnClickListener {
            DateSelectUtils2(this).showDateDialog(findViewById<TextView>(R.id.tv_finish_time).text.toString(), object:
                DateSelectUtils2.Listener {
                override fun onConfirm(date: String?) {
                    val view_finish_time=findViewById<TextView>(R.id.tv_finish_time)
                    view_finish_time.text = date
                }
            })
        }

        val tv_ok = findViewById<RoundTextView>(R.id.tv_ok)
        // Checks run in a fixed order; the first one that fails shows a toast and returns, so
        // nothing is sent until every required field is filled.
        tv_ok.setOnClickListener {
            if (stall == null && region ==null) {
                ToastUtils.showShort("请选择区域")
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.edit_name).text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入联系人")
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.edit_phone).text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入报修人手机号")
                return@setOnClickListener
            }

            val repair_content = findViewById<EditText>(R.id.edit_des).text.toString()
            if (repair_content.isEmpty()) {
                ToastUtils.showShort("请输入报修内容")
                return@setOnClickListener
            }

            // Only each image's url is sent; path and fileId from the upload stay on the screen.
            var imgs = java.util.ArrayList<String>()
            imgList.forEach {item ->
                imgs.add(item.url)
            }

            var repair_img2 = java.util.ArrayList<String>()
            imgList2.forEach {item ->
                repair_img2.add(item.url)
            }

            // The base fields are sent in both modes, and region and stall may each be null as
            // long as one of them is set.
            val params = RepairParams()
            params.areaId = region?.regionId
            params.propertyId = stall?.id
            params.address = findViewById<EditText>(R.id.edit_add).text.toString()
            params.name = findViewById<EditText>(R.id.edit_name).text.toString()
            params.phone = findViewById<EditText>(R.id.edit_phone).text.toString()
            params.repairContent = findViewById<EditText>(R.id.edit_des).text.toString()
            params.repairUrl = imgs

            // The repair-info fields are checked and copied only while that section is shown.
            // Otherwise progress, repairer, times and feedback are left unset on params.
            if (showRepairInfo) {
                if (repairProgress <1) {
                    ToastUtils.showShort("请选择工单状态")
                    return@setOnClickListener
                }

                if (userInfo?.id.isNullOrEmpty()) {
                    ToastUtils.showShort("请选择维修人")
                    return@setOnClickListener
                } else if (userInfo?.id == "0") {
                    ToastUtils.showShort("请选择维修人")
                    return@setOnClickListener
                }

                if (findViewById<TextView>(R.id.tv_repair_time).text.toString().isEmpty()) {
                    ToastUtils.showShort("请选择报修时间")
                    return@setOnClickListener
                }

                // Finish time is required only for status 2 or 3; for status 1 the field's text,
                // normally empty, is still copied below.
                if (repairProgress > 1) {
                    if (findViewById<TextView>(R.id.tv_finish_time).text.toString().isEmpty()) {
                        ToastUtils.showShort("请选择完成时间")
                        return@setOnClickListener
                    }
                }

                params.progress = repairProgress.toString()
                params.repairerId = userInfo?.id
                params.repairTime = findViewById<TextView>(R.id.tv_repair_time).text.toString()
                params.finishTime = findViewById<TextView>(R.id.tv_finish_time).text.toString()
                params.repairDesc = findViewById<EditText>(R.id.edit_repair_des).text.toString()
                params.repairDescUrl = repair_img2
            }

            // Add and edit differ only in the service call, the params.id set for edits and the
            // success toast. Both set RESULT_OK and close the screen on success, and both give
            // HttpObserver this activity through showProgressDialog.
            if (action == "add") {
                RepairService.addRepairOrder(params).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe( object:
                    HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("提交成功")
                        setResult(RESULT_OK)
                        finish()
                    }
                    override fun showProgressDialog(): Context {
                        return this@CreateRepairActivity
                    }
                })
            } else {
                params.id = repairId
                RepairService.editRepairOrder(params).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe( object:
                    HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("修改成功")
                        setResult(RESULT_OK)
                        finish()
                    }

                    override fun showProgressDialog(): Context {
                        return this@CreateRepairActivity
                    }
                })
            }
        }
    }

    /**
     * Both grids use four columns and the same add and delete handling, each bound to its own
     * list. Tapping add records which list an upload belongs to in imgUploadType before
     * judgePermission starts the shared picker path.
     */
    private fun initPicView() {
        val view_per = findViewById<RecyclerView>(R.id.rcy_pic)

        imgAdapter = Upload4ImageAdapter(imgList)
        imgAdapter?.setEdit(true)
        view_per.layoutManager = GridLayoutManager(this, 4)
        view_per.isNestedScrollingEnabled = false
        view_per.adapter = imgAdapter

        imgAdapter?.addChildClickViewIds(R.id.iv_add, R.id.iv_delete)
        imgAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.iv_add -> {
                        imgUploadType = 1
                        judgePermission()
                    }

                    R.id.iv_delete -> {
                        // The image is removed only after the dialog is confirmed, and the grid is
                        // redrawn from the updated list.
                        val dialog = CommonConfirmDialog(activity, "温馨提示", "是否删除此图片")
                        dialog.setListener(object : CommonConfirmDialog.Listener {
                            override fun onConfirm() {
                                dialog.dismiss()
                                imgList.removeAt(position)
                                imgAdapter?.notifyDataSetChanged()
                            }
                        })
                        dialog.show()
                    }
                }
            }
        })

        imgAdapter2 = Upload4ImageAdapter(imgList2)
        imgAdapter2?.setEdit(true)
        val view3 = findViewById<RecyclerView>(R.id.rcy_repair_pic)
        view3.layoutManager = GridLayoutManager(this, 4)
        view3.isNestedScrollingEnabled = false
        view3.adapter = imgAdapter2
        imgAdapter2?.addChildClickViewIds(R.id.iv_add, R.id.iv_delete)
        imgAdapter2?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.iv_add -> {
                        imgUploadType = 2
                        judgePermission()
                    }

                    R.id.iv_delete -> {
                        val dialog = CommonConfirmDialog(activity, "温馨提示", "是否删除此图片")
                        dialog.setListener(object : CommonConfirmDialog.Listener {
                            override fun onConfirm() {
                                dialog.dismiss()
                                imgList2.removeAt(position)
                                imgAdapter2?.notifyDataSetChanged()
                            }
                        })
                        dialog.show()
                    }
                }
            }
        })
    }

    /**
     * Caps each gallery pick so a list holds at most five images: with 2 already in the list,
     * maxNum is 3. The camera path takes one photo and does not use the cap. Both paths return
     * with request code 188 to onActivityResult.
     */
    fun judgePermission() {
        val maxNum = 5 - if (imgUploadType==1) imgList.size else imgList2.size
        //检查读取内存卡权限
        val rxPermission = RxPermissions(activity)
        // RxPermissions emits true only when every requested permission is granted; a single
        // refusal leads to the denial toast.
        rxPermission.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
            .subscribe(object : Consumer<Boolean> {
                override fun accept(b: Boolean) {
                    if (b) {
                        //读取内存卡权限允许
                        val dialog = SelectPicModeDialog(this@CreateRepairActivity)
                        dialog.setListener(object : SelectPicModeDialog.Listener {
                            override fun onSelect(type: Int) {
                                // 清空图片缓存，包括裁剪、压缩后的图片
                                PictureFileUtils.deleteAllCacheDirFile(this@CreateRepairActivity)
                                // Type 1 opens the camera; any other type opens the gallery with
                                // multiple selection of between 1 and maxNum images.
                                if (type == 1) {
                                    PictureSelector.create(this@CreateRepairActivity)
                                        .openCamera(SelectMimeType.ofImage())
                                        .setCompressEngine(ImageFileCompressEngine())
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .forResultActivity(188)
                                } else {
                                    PictureSelector.create(this@CreateRepairActivity)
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
                        ToastUtils.showShort("读取内存卡权限被拒绝")
                    }
                }
            })
    }

    override
    /**
     * Results other than RESULT_OK are ignored for every request code.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)  {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode != RESULT_OK) return
        // The picked images replace the previous batch in selectImage. Only the first is uploaded
        // here; uploadImageData moves on to the next after each success.
        if (requestCode == 188) {
            // 多张图片
            val selectList = PictureSelector.obtainSelectorList(intent)
            if (!selectList.isNullOrEmpty() && selectList.size > 0) {
                selectImage.clear()
                selectImage.addAll(selectList)
                uploadImageData(0, selectImage[0].availablePath)
            }

        } else if (requestCode== 104) {
            //    阶铺or区域
            val flag = intent?.getBooleanExtra("flag", false)
            val is_region = intent?.getBooleanExtra("is_region", false)
            // A region pick clears stall and propertyId so only areaId is submitted. A stall pick
            // sets propertyId and a region holding just its regionId, so both ids are sent.
            if (is_region==true) {
                region = intent?.getSerializableExtra("region") as Region
                stall = null
                propertyId = null
                val view_region = findViewById<TextView>(R.id.tv_region)
                view_region.text = region?.regionName
            } else {
                stall = intent?.getSerializableExtra("data") as Stall
                if (stall != null) {
                    propertyId = stall?.id
                    // The stall is shown as its code, followed by a dash and the merchant when the
                    // merchant is not empty.
                    val showName = stall?.code + if (stall?.merchant.isNullOrEmpty()) "" else "-" + stall?.merchant
                    val view_region = findViewById<TextView>(R.id.tv_region)
                    view_region.text = showName

                    region = Region()
                    region?.regionId = stall?.regionId
                }
            }
        } else if (requestCode == 128) {
            // The returned repairer replaces userInfo, whose id the submit button checks.
            userInfo = intent?.getSerializableExtra("data") as UserInfo
            val tv = findViewById<TextView>(R.id.tv_repair_name)
            tv.text = userInfo?.nick_name
        }
    }

    /**
     * Uploads one file and, on success, calls itself for the next index, so the images are added
     * in the order they were picked. A missing file or a failed upload shows a toast and stops the
     * chain, and images already added stay in the list. Example: with three picked images, a
     * failure on index 1 leaves only image 0 added.
     */
    private fun uploadImageData(position: Int, imagePath: String?) {
        val file = File(imagePath)
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        CommonService.uploadImage(file).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object :
            HttpObserver<Map<String, String>>() {
            // A null body adds nothing and also ends the chain.
            override fun onSucceed(t: Map<String, String>?) {
                if (t != null) {
                    val bean = UploadImageBean()
                    // The returned "url" fills both path and url; fileId falls back to an empty
                    // string when absent.
                    bean.path = t["url"]
                    bean.url = t["url"]
                    bean.fileId = t["fileId"].orEmpty()
                    // The target list is chosen by imgUploadType when each response arrives, which
                    // is the value set by the add tap that opened the picker.
                    if (imgUploadType==1) {
                        imgList.add(bean)
                        imgAdapter?.notifyDataSetChanged()
                        if (selectImage.size > (position + 1)) {
                            uploadImageData(position + 1, selectImage[position + 1].availablePath)
                        }
                    } else {
                        imgList2.add(bean)
                        imgAdapter2?.notifyDataSetChanged()
                        if (selectImage.size > (position + 1)) {
                            uploadImageData(position + 1, selectImage[position + 1].availablePath)
                        }
                    }
                }
            }

            override fun onFailed(e: Throwable?, errMsg: String?) {
                ToastUtils.showShort("上传失败")
            }
        })
    }
}
