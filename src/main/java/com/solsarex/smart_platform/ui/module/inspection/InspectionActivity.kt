/*
 * Shows one inspection task either as a read-only detail view or as a feedback form, depending on
 * the integer "type" extra set by the two companion starters. In detail mode, onCreate reads the
 * "id" extra and getDetail fetches the task. loadDetail then fills the labels, toggles the delete,
 * reassign and feedback buttons through authority checks, and copies photo URLs and progress
 * entries into the lists behind the two adapters. In feedback mode the image grid becomes
 * editable: adding images goes through judgePermission, the picker answers under request code 188,
 * and uploadImageData uploads the selection one file at a time, appending each result to imgList.
 * Results under request codes 148 and 163 trigger a reassignment call or a reload of the task.
 */
package com.solsarex.smart_platform.ui.module.inspection

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.InspectionEntity
import com.solsarex.smart_platform.entity.InspectionEntityX
import com.solsarex.smart_platform.entity.RepairEnity
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.InspectionService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.ui.widget.RepairDynamicAdapter
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.VehicleUtil
import com.solsarex.smart_platform.utils.engine.GlideEngine

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_inspection.*

import java.io.File

/**
 * 巡检任务
 */
class InspectionActivity : ToolbarActivity() {
    /**
     * The two entry points differ only in the "type" extra: start puts 2 to open the feedback
     * form, while detail leaves it out so onCreate falls back to 1 and loads the task by id.
     */
    companion object {
        /**
         * orderNo may be null; in feedback mode onCreate never reads the "id" extra, so this value
         * travels with the intent but is not used by this activity.
         */
        fun start(activity: Activity, orderNo: String?) {
            val intent = Intent(activity, InspectionActivity::class.java)
            intent.putExtra("id", orderNo)
            intent.putExtra("type", 2)
            activity.startActivity(intent)
        }

        fun detail(activity: Activity, s: String) {
            val intent = Intent(activity, InspectionActivity::class.java)
            intent.putExtra("id", s)
            activity.startActivity(intent)
        }
    }

    /**
     * 1 means detail mode and 2 means feedback mode; it is read once in onCreate and checked by
     * initView to decide whether the image grid is editable.
     */
    private var mType = 1
    /**
     * Set only by getDetail's success callback; the delete, feedback and assignment handlers
     * dereference it with !!, so they require a detail load to have completed first.
     */
    var mDetail: InspectionEntityX? = null
    var id: String? = null
    var imgAdapter: Upload4ImageAdapter? = null
    /**
     * Shared by the image adapter, by loadDetail (server photo URLs) and by uploadImageData (newly
     * uploaded files); judgePermission subtracts its size from 5 to limit how many more images the
     * gallery may select.
     */
    var imgList = ArrayList<UploadImageBean>()
    /**
     * Holds the latest picker result so uploadImageData can walk it by index; it is cleared and
     * refilled on each request code 188 result.
     */
    private var selectImage = ArrayList<LocalMedia>()
    /**
     * The adapter is built on this same list instance, so clearing and refilling it, followed by
     * notifyDataSetChanged, is enough to refresh the steps view.
     */
    private val mDynamicList = ArrayList<RepairEnity.ProgressVos>()
    private val mDynamicAdapter = RepairDynamicAdapter(mDynamicList)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any of the synthetic view references below are touched.
        setContentView(R.layout.activity_inspection)
        // A missing extra defaults to 1, which is how detail() selects detail mode.
        mType = intent.getIntExtra("type", 1)
        if (mType == 1) {
            setToolbarTitle("巡检任务详情")
            edit_des.minLines = 1
            // id is read only in this branch, so getDetail does nothing in feedback mode.
            id = intent.getStringExtra("id")
            getDetail()
        } else {
            setToolbarTitle("巡检任务反馈")
            // Feedback mode hides the title and step sections and shows the feedback content area,
            // whose label gets a red asterisk through SpanUtil.
            view_title.visibility = View.GONE
            view_step.visibility = View.GONE
            view_feeback_content.visibility = View.VISIBLE
            tv_content_label.text = "巡检反馈*"
            SpanUtil.setTextColorSpan(
                tv_content_label,
                Color.parseColor("#ff0000"),
                "*"
            )
            // Fills the header labels from a locally built entity instead of a server response.
            getInfo()
        }

        // initView runs after the mode branch; loadDetail reaches imgAdapter through ?., so a
        // notify call is skipped if the adapter does not exist yet.
        initView()
        initEvent()
    }

    private fun initEvent() {
        tv_delete.setOnClickListener {
            // Deletion happens only in onConfirm, and the activity finishes on success so the
            // deleted task is no longer shown.
            val dialog = CommonConfirmDialog(activity!!, "确认", "确认删除任务吗?")
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    InspectionService.deleteInspectionTask(mDetail!!.id).compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any?>() {
                            public override fun onSucceed(t: Any?) {
                                ToastUtils.showShort("删除成功")
                                finish()
                            }
                        })
                }
            })
            dialog.show()
        }
        tv_feedback.setOnClickListener {
            // Passes the whole loaded detail object, so mDetail must already be set.
            FeebackActivity.start(activity!!, mDetail!!)
        }
        tv_reset.setOnClickListener {
            // A result under request code 148 is handled in onActivityResult by reading a UserInfo
            // and calling assignInspectionTask.
            InspectionUserListActivity.start(this,true)
        }
    }

    private fun initView() {
        imgAdapter = Upload4ImageAdapter(imgList)
        // Editing, including the add and delete child views, is turned on only in feedback mode.
        imgAdapter?.setEdit(mType == 2)
        // Four-column grid; nested scrolling is off so the grid scrolls together with its parent.
        rcy_pic.layoutManager = GridLayoutManager(this, 4)
        rcy_pic.isNestedScrollingEnabled = false
        rcy_pic.adapter = imgAdapter

        //添加点击事件
        if (mType == 2) {
            // Child clicks are registered only in feedback mode, so detail mode shows the images
            // but offers no way to add or remove them.
            imgAdapter!!.addChildClickViewIds(R.id.iv_add, R.id.iv_delete)
            imgAdapter!!.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, i ->
                when (view.id) {
                    R.id.iv_delete -> {
                        val dialog = CommonConfirmDialog(activity!!, "温馨提示", "是否删除此图片")
                        dialog.setListener(object : CommonConfirmDialog.Listener {
                            override fun onConfirm() {
                                dialog.dismiss()
                                // i is the position captured when the delete icon was tapped; the
                                // list changes only after confirmation, and then the whole adapter
                                // is refreshed.
                                imgList.removeAt(i)
                                imgAdapter?.notifyDataSetChanged()
                            }
                        })
                        dialog.show()
                    }
                    R.id.iv_add -> {
                        // Adding goes through the permission check first, and the picker is
                        // launched from there.
                        judgePermission()
                    }
                }
            })
        }

        rv_step.layoutManager = LinearLayoutManager(this)
        rv_step.adapter = mDynamicAdapter
        imgAdapter?.setOnItemClickListener(OnItemClickListener { adapter, view, i ->
            if (adapter.getItem(i) == null) return@OnItemClickListener
            // Each imgList URL is used as path, compressed path and cropped path; the preview
            // opens at i within this list, which follows the order of the list the adapter was
            // built on.
            val localMedias = ArrayList<LocalMedia>()
            for (bean in imgList) {
                val media = LocalMedia()
                media.path = bean.url
                media.compressPath = bean.url
                media.cutPath = bean.url
                localMedias.add(media)
            }
            PictureSelector.create(activity)
                .openPreview()
                .setImageEngine(GlideEngine.createGlideEngine())
                .startActivityPreview(i, false, localMedias)
        })
    }

    fun judgePermission() {
        // Remaining slots out of five, computed when the add icon is tapped; for example, with 2
        // images already present the gallery allows up to 3 more.
        val mMaxSelectNum = 5 - imgList.size
        // Both storage-write and camera permissions are requested together, and the callback's
        // boolean is true only when all of them are granted.
        RxPermissions(activity)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .subscribe(object : Consumer<Boolean?> {
                override fun accept(aBoolean: Boolean?) {
                    if (aBoolean!!) {
                        val dialog = SelectPicModeDialog(this@InspectionActivity)
                        dialog.setListener(object : SelectPicModeDialog.Listener {
                            override fun onSelect(type: Int) {
                                // The picker's cached files are cleared before every new pick.
                                PictureFileUtils.deleteAllCacheDirFile(this@InspectionActivity)
                                // Type 1 from the dialog opens the camera and any other value
                                // opens the gallery; both use the same compression and sandbox
                                // engines and return under request code 188.
                                if (type == 1) {
                                    PictureSelector.create(this@InspectionActivity)
                                        .openCamera(SelectMimeType.ofImage())
                                        .setCompressEngine(
                                            ImageFileCompressEngine()
                                        )
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .forResultActivity(188)
                                } else {
                                    PictureSelector.create(this@InspectionActivity)
                                        .openGallery(SelectMimeType.ofImage())
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .setCompressEngine(
                                            ImageFileCompressEngine()
                                        )
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .setMaxSelectNum(mMaxSelectNum)
                                        .setMinSelectNum(1)
                                        .setSelectionMode(2)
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

    @SuppressLint("SetTextI18n")
    private fun getInfo() {
        // Builds an entity in place and copies five of its fields to the header labels; state and
        // orderNo are set but not displayed.
        val bean = InspectionEntity()
        bean.state = "0"
        bean.orderNo = "XJ20221021001"
        bean.name = "设施设备巡检"
        bean.address = "A区"
        bean.region = "水果区A1"
        bean.type = "设施设备"
        bean.planTime = "2022-04-06"
        tv_name.text = bean.name
        tv_address.text = bean.address
        tv_region.text = bean.region
        tv_type.text = bean.type
        tv_plan_time.text = bean.planTime
    }


    fun getDetail() {
        if (id != null) {
            // The request is bound to the activity lifecycle, and on success the detail is stored
            // before loadDetail reads it. It is also called after a reassignment and on result 163
            // to refresh the screen.
            InspectionService.getInspectionTask(id!!).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<InspectionEntityX?>() {
                    public override fun onSucceed(data: InspectionEntityX?) {
                        mDetail = data
                        loadDetail()

                    }
                })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadDetail() {
        // The return inside the permission checks leaves loadDetail entirely after finish(), so
        // nothing below is rendered for a user who fails the first authority check of the branch.
        mDetail?.run {
            // taskType "0" and "1" each use their own set of authority codes for viewing and for
            // the delete, reassign and feedback controls; any other taskType skips every check and
            // leaves the buttons' visibility unchanged.
            if ("0" == taskType) {
                setToolbarTitle("巡检任务详情")
                if (!VehicleUtil.checkAuthority("882")) {
                    ToastUtils.showShort("没有权限")
                    finish()
                    return
                }
                if (VehicleUtil.checkAuthority("883")) {
                    tv_delete.visibility = View.VISIBLE
                } else {
                    tv_delete.visibility = View.GONE
                }
                if (VehicleUtil.checkAuthority("884")) {
                    tv_reset.visibility = View.VISIBLE
                } else {
                    tv_reset.visibility = View.GONE
                }
                if (VehicleUtil.checkAuthority("885")) {
                    tv_feedback.visibility = View.VISIBLE
                } else {
                    tv_feedback.visibility = View.GONE
                }
            } else if ("1" == taskType) {
                setToolbarTitle("临时任务详情")
                if (!VehicleUtil.checkAuthority("892")) {
                    ToastUtils.showShort("没有权限")
                    finish()
                    return
                }
                if (VehicleUtil.checkAuthority("894")) {
                    tv_delete.visibility = View.VISIBLE
                } else {
                    tv_delete.visibility = View.GONE
                }
                if (VehicleUtil.checkAuthority("895")) {
                    tv_reset.visibility = View.VISIBLE
                } else {
                    tv_reset.visibility = View.GONE
                }
                if (VehicleUtil.checkAuthority("896")) {
                    tv_feedback.visibility = View.VISIBLE
                } else {
                    tv_feedback.visibility = View.GONE
                }
            }
            view_title.visibility = View.VISIBLE
            edit_des.isEnabled = false
            tv_content_label.text = "巡检反馈"
            tv_order_no.text = "单据编号: ${mDetail!!.id}"
            tv_name.text = mDetail!!.taskName
            tv_address.text = mDetail!!.pointName
            tv_region.text = mDetail!!.regionName
            tv_type.text = mDetail!!.typeName
            tv_user_name.text = mDetail!!.executor
            tv_plan_time.text = mDetail!!.taskTimeStart
            tv_complete_time.text = mDetail!!.taskTimeEnd
            // The bottom bar is hidden by default and shown again only for states "0" and "1".
            view_bottom.visibility = View.GONE
            view_complete_time.visibility = View.VISIBLE
            val state = mDetail!!.state
            // State "0" also hides the feedback button, overriding the authority result above, so
            // at most delete and reassign stay available.
            if (state == "0") {
                img_state.setImageResource(R.mipmap.details_state10)
                tv_state.text = "未开始"
                view_feeback_content.visibility = View.GONE
                view_bottom.visibility = View.VISIBLE
                tv_feedback.visibility = View.GONE
            } else if (state == "1") {
                img_state.setImageResource(R.mipmap.details_state10)
                tv_state.text = "待处理"
                view_feeback_content.visibility = View.GONE
                view_bottom.visibility = View.VISIBLE
            } else {
                view_complete_time.visibility = View.VISIBLE
                img_state.setImageResource(R.mipmap.details_state11)
                if (state == "2") {
                    tv_state.text = "已完成"
                } else if (state == "4") {
                    tv_state.text = "已过期"
                } else if (state == "3") {
                    tv_state.text = "超时完成"
                }
                view_feeback_content.visibility = View.VISIBLE
                edit_des.setText(taskFeedback)
                // Photo URLs become UploadImageBean entries with only url set, and they are
                // appended to imgList.
                val photoUrls = mDetail!!.photoUrlArray
                if (photoUrls != null) {
                    for (url in photoUrls) {
                        val bean = UploadImageBean()

                        bean.url = url
                        imgList.add(bean)
                    }
                }
                imgAdapter?.notifyDataSetChanged()
            }
            view_step.visibility = View.VISIBLE
            // Clearing before refilling makes repeated loads replace the progress steps; each
            // entry is mapped field by field into the type the adapter renders.
            mDynamicList.clear()
            val dynamics = mDetail!!.dynamicList
            if (dynamics != null) {
                for (item in dynamics) {
                    val bean = RepairEnity.ProgressVos()
                    bean.progressContent = item.msg
                    bean.createTime = item.createTime
                    bean.operator = item.operatorMsg
                    mDynamicList.add(bean)
                }
            }
            mDynamicAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 188) {
            // A new selection replaces selectImage and uploading starts at index 0;
            // uploadImageData chains through the rest.
            val select = PictureSelector.obtainSelectorList(data)
            if (select.isNotEmpty() && select.size > 0) {
                selectImage.clear()
                selectImage.addAll(select)
                uploadImageData(0, selectImage[0].availablePath)
            }
        } else if (requestCode == 148) {
            // 指派给选中的人员
            val member = data?.getSerializableExtra("data") as UserInfo
            // Assigns the loaded task to the selected user's id read from the "data" extra; on
            // success the task is reloaded.
            InspectionService.assignInspectionTask(member.id!!, mDetail!!.id)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    public override fun onSucceed(data: Any?) {
                        ToastUtils.showShort("操作成功")
                        getDetail()
                    }
                })
        } else if(requestCode == 163) {
            // Result 163 only refreshes the detail.
            getDetail()
        }
    }

    /**
     * Uploads one file and, on success, appends its URL and fileId to imgList. It then recurses
     * with position + 1 while selectImage has more entries, so uploads run strictly one after
     * another: for 3 selected images the calls go 0, 1, 2 and stop because a size of 3 is not
     * greater than 3.
     */
    private fun uploadImageData(position: Int, imagePath: String) {
        val file = File(imagePath)
        // A missing file shows a toast and ends the chain, so the images selected after it are not
        // uploaded.
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        CommonService.uploadImage(file)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>?>() {
                public override fun onSucceed(urlMap: Map<String, String>?) {
                    if (urlMap != null) {
                        val bean = UploadImageBean()
                        // The returned url serves as both display path and url; a missing fileId
                        // becomes an empty string.
                        bean.path = urlMap["url"]
                        bean.url = urlMap["url"]
                        bean.fileId = urlMap["fileId"] ?: ""
                        imgList.add(bean)
                        imgAdapter?.notifyDataSetChanged()
                        // 依次上传下一张选中的图片
                        if (selectImage.size > position + 1) {
                            val next = selectImage[position + 1]
                            uploadImageData(position + 1, next.availablePath)
                        }
                    }
                }

                // A failed upload also ends the chain; images uploaded before it stay in imgList.
                override fun onFailed(e: Throwable, errMsg: String) {
                    ToastUtils.showShort("上传失败")
                }
            })
    }
}
