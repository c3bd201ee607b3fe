/*
 * Collects a progress report for a repair order and submits it. The user picks a result type, and
 * type 2 also needs a repair subject. The report can add a description and up to five images. Each
 * picked image is uploaded one at a time, and the returned URL is stored in imgList, which also
 * backs the grid adapter. Submitting sends those URLs with the order number through
 * RepairService.doOrderHandle. On success it sets RESULT_OK and finishes, so only images whose
 * upload already succeeded are included.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RepairSubject
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.RepairService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.engine.GlideEngine

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_feed_back.*

import java.io.File

class FeedbackActivity : ToolbarActivity() {

    /**
     * Read from the "no" extra in onCreate; the submit handler force-unwraps it, so start must be
     * given a non-null order number.
     */
    var orderNo: String? = null

    /**
     * Set only by the result handled under request code 147, and required before submitting while
     * type is 2.
     */
    private var mSubject: RepairSubject? = null

    /**
     * Result type passed to doOrderHandle: 2 (the default) from the complete option, 3 from the
     * unable option.
     */
    var type = 2

    var imgAdapter: Upload4ImageAdapter? = null

    /**
     * Shared by the grid adapter and the submit handler; an image enters it only after its upload
     * succeeds.
     */
    var imgList = ArrayList<UploadImageBean>()

    /**
     * Images from the latest pick, cleared on each new pick; uploadImageData walks it by index.
     */
    private var selectImage = ArrayList<LocalMedia>()

    companion object {
        // Launched for a result with request code 114, so the caller gets the RESULT_OK set after
        // a successful submit.
        fun start(activity: Activity, orderNo: String?) {
            val intent = Intent(activity, FeedbackActivity::class.java)
            intent.putExtra("no", orderNo)
            activity.startActivityForResult(intent, 114)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        setToolbarTitle("进度反馈")
        orderNo = intent.getStringExtra("no")
        initPicView()
        initEvent()
    }


    fun initEvent(){
        // The two option handlers mirror each other: each sets type, highlights its own view and
        // text in the primary color, greys the other, and only the complete option shows the
        // subject section.
        view_complete.setOnClickListener {
            type = 2
            img_select.visibility =View.VISIBLE
            view_complete.setRvBackgroundColor(Color.parseColor("#F6F8FF"),resources.getColor(R.color.colorPrimary))
            tv_complete.setTextColor(resources.getColor(R.color.colorPrimary))
            img_select_unable.visibility =View.GONE
            view_unable.setRvBackgroundColor(Color.parseColor("#E4E4E4"),Color.parseColor("#E4E4E4"))
            tv_unable.setTextColor(resources.getColor(R.color.color_1f))
            view_subject.visibility = View.VISIBLE
        }
        view_unable.setOnClickListener {
            type = 3
            img_select_unable.visibility =View.VISIBLE
            view_unable.setRvBackgroundColor(Color.parseColor("#F6F8FF"), resources.getColor(R.color.colorPrimary))
            tv_unable.setTextColor(resources.getColor(R.color.colorPrimary))
            img_select.visibility =View.GONE
            view_complete.setRvBackgroundColor(Color.parseColor("#E4E4E4"),Color.parseColor("#E4E4E4"))
            tv_complete.setTextColor(resources.getColor(R.color.color_1f))
            view_subject.visibility = View.GONE
        }
        view_select_subject.setOnClickListener {
            RepairSubjectActivity.start(this@FeedbackActivity,mSubject?.id)
        }
        tv_ok.setOnClickListener {
            // A subject is checked only for type 2, so type 3 can be submitted without one.
            if(mSubject == null && type == 2){
                ToastUtils.show("请选择维修项目")
                return@setOnClickListener
            }
            // URLs are sent in the same order as the grid shows them.
            val list = ArrayList<String>()
            imgList.forEach {
                list.add(it.url)
            }
            // On success it shows a toast, sets RESULT_OK and finishes; no result is set
            // otherwise.
            RepairService.doOrderHandle(orderNo!!,type,edit_des.text.toString(),list)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>(){
                    override fun showProgressDialog(): Context? {
                        return this@FeedbackActivity
                    }

                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("提交成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
        }
    }


    fun initPicView(){
        imgAdapter = Upload4ImageAdapter(imgList)
        imgAdapter?.setEdit(true)
        // Four images per row.
        rcy_pic.layoutManager = GridLayoutManager(this,4)
        rcy_pic.isNestedScrollingEnabled = false
        rcy_pic.adapter = imgAdapter
        // Only taps on these two child views reach the listener below.
        imgAdapter!!.addChildClickViewIds(R.id.iv_add, R.id.iv_delete)
        imgAdapter!!.setOnItemChildClickListener(object: OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                when(view.id){
                    R.id.iv_add->{
                        judgePermission()
                    }
                    R.id.iv_delete->{
                        // Index i is captured at tap time and removed from imgList on confirm,
                        // then the whole grid is refreshed.
                        val dialog = CommonConfirmDialog(activity,"温馨提示","是否删除此图片")
                        dialog.setListener(object :CommonConfirmDialog.Listener{
                            override fun onConfirm() {
                                dialog.dismiss()
                                imgList.removeAt(i)
                                imgAdapter?.notifyDataSetChanged()
                            }
                        })
                        dialog.show()
                    }
                }
            }
        })
    }

    fun judgePermission() {
        // Free slots out of five, computed when add is tapped; for example, 2 uploaded images
        // leave 3. It caps only the gallery pick.
        val maxMun = 5-imgList.size
        val rxPermissions = RxPermissions(activity)
        // RxPermissions emits true only when every requested permission is granted, so a refusal
        // of either one shows the denial toast.
        rxPermissions.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA) //请求读取文件权限
            .subscribe(object : Consumer<Boolean> {
                override fun accept(aBoolean: Boolean) {
                    if (aBoolean) {
                        val dialog = SelectPicModeDialog(this@FeedbackActivity)
                        dialog.setListener(object : SelectPicModeDialog.Listener{
                            override fun onSelect(type: Int) {
                                // The selector's cache directory is emptied before each new pick.
                                PictureFileUtils.deleteAllCacheDirFile(this@FeedbackActivity)
                                // A dialog choice of 1 opens the camera. Any other choice opens
                                // the gallery, where 1 to maxMun images may be picked.
                                if(type == 1){
                                    PictureSelector //选择拍照
                                        .create(this@FeedbackActivity)
                                        .openCamera(SelectMimeType.ofImage())
                                        .setCompressEngine(ImageFileCompressEngine())
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .forResultActivity(188)
                                }else{
                                    PictureSelector //选择从相册选取
                                        .create(this@FeedbackActivity)
                                        .openGallery(SelectMimeType.ofImage()) //选择图片
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .setCompressEngine(ImageFileCompressEngine())
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .setMaxSelectNum(maxMun)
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

    /**
     * Results other than RESULT_OK are dropped. Camera and gallery both return under 188.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if( requestCode == 188){
            val selectedList = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
            if (selectedList.isNotEmpty() && selectedList.size > 0) {
                // 对选择的图片进行整理
                selectImage.clear()
                selectImage.addAll(selectedList)
                // Starts the upload chain at index 0; each later image is started from the
                // previous upload's onSucceed.
                uploadImageData(0,selectImage[0].availablePath)
            }
        }else if(requestCode == 147){
            // The subject arrives as the serializable "data" extra and fills the name and the
            // amount breakdown.
            mSubject = data?.getSerializableExtra("data") as RepairSubject
            tv_subject.text = mSubject?.name
            view_subject_detail.visibility = View.VISIBLE
            // The amount is split 60/40 and formatted to two decimals; for example, 250 shows
            // ¥150.00, ¥100.00 and a total of ¥250.00.
            tv_amount1.text = "¥${NumberUtils.toString(mSubject!!.amount*0.6,2)}"
            tv_amount2.text =  "¥${NumberUtils.toString(mSubject!!.amount*0.4,2)}"
            tv_total_amount.text =  "¥${NumberUtils.toString(mSubject!!.amount,2)}"

        }
    }

    /**
     * Uploads selectImage[position], then moves to the next index. A missing file shows a toast
     * and ends the chain, so later images are not uploaded.
     */
    private fun uploadImageData(position: Int, imagePath: String) {
        val file = File(imagePath)
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
            CommonService.uploadImage(file)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Map<String, String>>() {
                    override fun onSucceed(t: Map<String, String>?) {
                        t?.apply {
                            val bean = UploadImageBean()
                            // Both path and url take the "url" value; fileId falls back to an
                            // empty string when the key is absent.
                            bean.path = t["url"]
                            bean.url = t["url"]
                            bean.fileId = t["fileId"] ?:""
                            imgList.add(bean)
                            imgAdapter?.notifyDataSetChanged()
                            // 逐张上传，当前完成后继续上传下一张
                            if(selectImage.size > position+1){
                                uploadImageData(position+1, selectImage[position+1].availablePath)
                            }
                        }
                    }

                    // Only onSucceed moves to the next image, so a failure ends the chain while
                    // earlier uploads stay in imgList.
                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        ToastUtils.showShort("上传失败")
                    }
                })
    }

}
