/*
 * Shows the details of an inspection task and collects a written description and photos as
 * feedback on it, then submits them. The task arrives as an InspectionEntityX under the "info"
 * extra. Tapping add asks for camera and storage permission, then opens the camera with request
 * code 188. onActivityResult picks up the result, and uploadImageData uploads the returned photos
 * one at a time. Each uploaded photo becomes an UploadImageBean in imgList, which also backs the
 * four-column grid. Submitting sends the description and the url of every bean to the server and
 * returns RESULT_OK to the caller.
 */
package com.solsarex.smart_platform.ui.module.inspection

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.InspectionEntityX
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.InspectionService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import io.reactivex.functions.Consumer
import java.io.File

class FeebackActivity : ToolbarActivity() {

    /**
     * Created in initPicView, so it stays null until onCreate has called that method.
     */
    var imgAdapter : Upload4ImageAdapter? = null
    /**
     * This is the same list instance the adapter shows. Uploads append to it, deletes remove from
     * it, and submit reads each url from it.
     */
    var imgList = arrayListOf<UploadImageBean>()
    /**
     * Holds only the most recent batch returned by the camera; uploadImageData reads paths from it
     * by position.
     */
    private var selectImage = ArrayList<LocalMedia>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feeback)
        setToolbarTitle("任务反馈")

        // start always puts the task under "info"; if the extra were absent, this cast to a
        // non-null type would throw.
        var info: InspectionEntityX = intent.getSerializableExtra("info") as InspectionEntityX
        findViewById<TextView>(R.id.tv_name).text = info.taskName
        findViewById<TextView>(R.id.tv_address).text = info.pointName
        findViewById<TextView>(R.id.tv_region).text = info.regionName
        findViewById<TextView>(R.id.tv_type).text = info.typeName
        findViewById<TextView>(R.id.tv_user_name).text = info.executor
        findViewById<TextView>(R.id.tv_start_time).text = info.taskTimeStart
        findViewById<TextView>(R.id.tv_end_time).text = info.taskTimeEnd

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            // Checks run in order: first an empty description, then a missing photo. Each failure
            // shows a toast and returns without calling the server.
            if (findViewById<EditText>(R.id.edit_des).text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入任务反馈")
                return@setOnClickListener
            }
            if (imgList.size < 1) {
                ToastUtils.showShort("请拍照上传")
                return@setOnClickListener
            }
            // Urls are collected in imgList order, which is the order the uploads finished.
            var list = arrayListOf<String>()
            for (item in imgList) {
                list.add(item.url)
            }
            // Sends the task id, the description text as typed and the url list. Only onSucceed
            // sets RESULT_OK and closes the screen.
            InspectionService.feedbackInspectionTask(info.id, findViewById<EditText>(R.id.edit_des).text.toString(), list).compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(t: Any?) {
                            ToastUtils.showShort("提交成功")
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    })
        }

        initPicView()
    }

    fun initPicView() {
        imgAdapter = Upload4ImageAdapter(imgList)
        imgAdapter?.setEdit(true)
        findViewById<RecyclerView>(R.id.rcy_pic).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rcy_pic).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rcy_pic).adapter = imgAdapter
        // Only these two child views of each cell fire the listener below.
        imgAdapter!!.addChildClickViewIds(R.id.iv_add, R.id.iv_delete)
        imgAdapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.iv_add -> {
                        judgePermission()
                    }
                    R.id.iv_delete -> {
                        val dialog = CommonConfirmDialog(activity, "温馨提示", "是否删除此图片")
                        dialog.setListener(object : CommonConfirmDialog.Listener{
                            override fun onConfirm() {
                                dialog.dismiss()
                                // Removes by the position captured when delete was tapped, and the
                                // dialog's dismiss runs before the list changes.
                                imgList.removeAt(position)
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
        val picSize = imgList.size

        val rxPermissions = RxPermissions(activity)
        // RxPermissions emits one Boolean for the whole request: true only when both storage and
        // camera are granted.
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                )
                .subscribe(object : Consumer<Boolean?> {
                    override fun accept(aBoolean: Boolean?) {
                        if (aBoolean == null) {
                            throw NullPointerException()
                        } else if (aBoolean) {
                            // The picker's cache directory is emptied before each new capture.
                            // Photos already uploaded are kept in imgList as urls, not as local
                            // files.
                            PictureFileUtils.deleteAllCacheDirFile(this@FeebackActivity)
                            PictureSelector.create(this@FeebackActivity)
                                    .openCamera(SelectMimeType.ofImage())
                                    .setCompressEngine(ImageFileCompressEngine())
                                    .setSandboxFileEngine(MeSandboxFileEngine())
                                    .isOriginalControl(false)
                                    .forResultActivity(188)
                        } else {
                            ToastUtils.showShort("读取内存卡权限被拒绝")
                        }
                    }
                })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed capture returns here without touching selectImage or imgList.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 188) {

            var list = (PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>)
            if(!list.isNullOrEmpty() && list.size > 0) {
                // The new batch replaces the previous one, and uploading always starts again at
                // index 0.
                selectImage.clear()
                selectImage.addAll(list)

                uploadImageData(0, selectImage[0].availablePath)
            }
        }

    }


    /**
     * Uploads selectImage[position], then calls itself for the next index once the server answers.
     * For a batch of 3, it uploads 0, 1 and then 2; at position 2 the test 3 > 3 fails, so the
     * chain stops. A missing file or a failed upload also ends the chain, and later photos in the
     * batch are not uploaded.
     */
    private fun uploadImageData(position: Int, imagePath: String) {
        val file = File(imagePath)
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }

        CommonService.uploadImage(file).compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Map<String, String>>() {
                    override fun onSucceed(t: Map<String, String>?) {
                        t?.let {
                            var bean = UploadImageBean()
                            // path and url both take the server's "url" value, and fileId falls
                            // back to an empty string when the map has no "fileId".
                            bean.path = it["url"]
                            bean.url = it["url"]
                            bean.fileId = it["fileId"] ?: ""
                            imgList.add(bean)
                            imgAdapter?.notifyDataSetChanged()

                            // upload the selected images one after another
                            if (selectImage.size > position + 1) {
                                uploadImageData(position + 1, selectImage[position + 1].availablePath)
                            }
                        }
                    }

                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        ToastUtils.showShort("上传失败")
                    }

                    // Supplies this activity as the Context that HttpObserver's showProgressDialog
                    // asks for.
                    override fun showProgressDialog(): Context {
                        return this@FeebackActivity
                    }

                })
    }


    companion object {
        /**
         * The caller receives RESULT_OK under request code 0x00a3 only after a successful submit.
         */
        fun start(activity: Activity, info: InspectionEntityX) {
            var intent = Intent(activity, FeebackActivity::class.java)
            intent.putExtra("info", info)
            activity.startActivityForResult(intent, 0x00a3)
        }
    }


}
