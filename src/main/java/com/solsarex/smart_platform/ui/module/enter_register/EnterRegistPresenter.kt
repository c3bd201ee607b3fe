/*
 * Connects the entry-registration screen to the upload, vehicle and fee services, and sends each
 * result back through a callback method on the activity. Image uploads check that the file exists
 * before sending it. Picking a picture asks for storage and camera permission, shows a dialog to
 * choose the camera or the gallery, then starts the picture selector. Order details are loaded by
 * order number. The fee estimate first fills in batch numbers on the detail and then sends it.
 * Every request is composed with activity.bindUntilDestroy(), which ties it to the activity's
 * lifecycle.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.Manifest

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.ToastUtils

import com.tbruyelle.rxpermissions2.RxPermissions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.utils.PictureFileUtils
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.FeeService
import com.solsarex.smart_platform.service.VehicleService
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.engine.GlideEngine

import java.io.File

class EnterRegistPresenter(val activity: EnterRegistActivity) {

    /**
     * Uploads the file and returns the server's string map together with the caller's position, so
     * the activity knows which image slot the result belongs to.
     */
    fun uploadImageData(position: Int, imagePath: String) {
        val file = File(imagePath)
        // If the file is missing, the method shows a toast and returns without sending any
        // request.
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        CommonService.uploadImage(file)
            .compose(ResponseTransformer.transform())
            .compose(activity.bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>>() {

                override fun onBefore() {
                    super.onBefore()
                    ToastUtils.showShort("正在上传...")
                }

                override fun onSucceed(t: Map<String, String>?) {
                    ToastUtils.showShort("上传成功")
                    // A successful response with a null body still shows the success toast, but
                    // the activity is not called back.
                    if (t != null) {
                        activity.returnUploadImageResult(position, t)
                    }
                }

                override fun onFailed(e: Throwable, errMsg: String) {
                    ToastUtils.showShort("上传失败")
                }
            })
    }

    /**
     * Uses the same upload flow as uploadImageData but takes no position, and the result goes to
     * returnUploadImageResult2.
     */
    fun uploadImageData2(imagePath: String) {
        val file = File(imagePath)
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        CommonService.uploadImage(file)
            .compose(ResponseTransformer.transform())
            .compose(activity.bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>>() {

                override fun onBefore() {
                    super.onBefore()
                    ToastUtils.showShort("正在上传...")
                }

                override fun onSucceed(t: Map<String, String>?) {
                    ToastUtils.showShort("上传成功")
                    if (t != null) {
                        activity.returnUploadImageResult2(t)
                    }
                }

                override fun onFailed(e: Throwable, errMsg: String) {
                    ToastUtils.showShort("上传失败")
                }
            })
    }

    fun judgePermission(uploadImageList: ArrayList<UploadImageBean>) {
        if (uploadImageList.isNotEmpty() && uploadImageList.size > 0) {
            uploadImageList.size
        }
        // The two permissions are requested together, and RxPermissions emits true only when all
        // of them are granted. If either one is refused, the code takes the else branch and shows
        // the denial toast.
        RxPermissions(activity).request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
            .subscribe { b ->
                if (b) {
                    val dialog = SelectPicModeDialog(activity)
                    dialog.setListener(object : SelectPicModeDialog.Listener{
                        override fun onSelect(type: Int) {
                            // Clears the picture selector's cache directory before every new pick,
                            // so files left from an earlier selection are removed.
                            PictureFileUtils.deleteAllCacheDirFile(activity)
                            // A type of 1 opens the camera and any other value opens the gallery.
                            // Both paths use request code 188, so the activity gets camera and
                            // gallery results under the same code.
                            if (type == 1) {
                                //拍照
                                PictureSelector.create(activity)
                                    .openCamera(SelectMimeType.ofImage())
                                    .setCompressEngine(ImageFileCompressEngine())
                                    .setSandboxFileEngine(MeSandboxFileEngine())
                                    .isOriginalControl(false)
                                    .forResultActivity(188)
                            } else {
                                //相册
                                PictureSelector.create(activity)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .setCompressEngine(ImageFileCompressEngine())
                                    .setSandboxFileEngine(MeSandboxFileEngine())
                                    .isOriginalControl(false)
                                    .forResult(188)
                            }
                        }
                    })
                    dialog.show()
                } else {
                    ToastUtils.showShort("读取内存卡权限被拒绝")
                }
            }
    }

    /**
     * 根据订单编号获取订单内容
     * */
    fun getDetail(orderNo: String?) {
        VehicleService.getVehicleEntryDetailByOrderNo(orderNo)
            .compose(ResponseTransformer.transform())
            .compose(activity.bindUntilDestroy())
            .subscribe(object : HttpObserver<VehicleDetail>() {
                override fun onSucceed(t: VehicleDetail?) {
                    // A null detail is ignored, and the screen keeps whatever it showed before.
                    if (t != null) {
                        activity.refreshUi(t, true)
                    }
                }
            })
    }

    /**
     * 测算费用
     * */
    fun calculateCost(detail: VehicleDetail?) {
        if (detail != null) {
            // The request is sent only when activity.mType is 2 or 3. For any other type, or a
            // null detail, nothing happens.
            if (activity.mType == 2 || activity.mType == 3) {
                // Fills in batch numbers on the detail itself before it is sent. A batch with no
                // number gets its 1-based position; for example, the second batch with an empty
                // batchNum becomes "2". Each product under a batch then copies that batch's
                // number. Because the object is changed in place, the caller's detail holds these
                // numbers afterwards.
                detail.batchVos?.forEachIndexed { index, batch ->
                    if (batch.batchNum.isNullOrEmpty()) {
                        batch.batchNum = (index + 1).toString()
                    }
                    batch.productDetailVos?.forEach { product ->
                        product.batchNum = batch.batchNum
                    }
                }
                FeeService.calculateCost(detail)
                    .compose(ResponseTransformer.transform())
                    .compose(activity.bindUntilDestroy())
                    .subscribe(object : HttpObserver<FeeCalculateResult>() {
                        override fun onSucceed(t: FeeCalculateResult?) {
                            // The result is passed on even when it is null, together with the
                            // fixed value "1".
                            activity.refreshCost(t, "1")
                        }
                    })
            }
        }
    }
}
