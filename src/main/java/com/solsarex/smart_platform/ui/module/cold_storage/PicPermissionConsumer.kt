/*
 * Runs after a storage-permission request. If permission was granted, it asks the user to choose a
 * picture source; otherwise it shows a short toast saying the permission was denied. Choice type 1
 * opens the camera for one image, and any other type opens the gallery for between one and maxNum
 * images. Both paths apply the same compress and sandbox engines, turn off the original-image
 * option and use request code 188, so the activity receives either result under that one code.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import cn.solsarex.android.common.util.ToastUtils

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.utils.PictureFileUtils
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.engine.GlideEngine

import io.reactivex.functions.Consumer

internal class PicPermissionConsumer(private val activity: RegistActivity, private val maxNum: Int) : Consumer<Boolean> {
    override fun accept(aBoolean: Boolean) {
        if (aBoolean) {
            val dialog = SelectPicModeDialog(activity)
            dialog.setListener(object : SelectPicModeDialog.Listener {
                override fun onSelect(type: Int) {
                    // Cached files from earlier picks are deleted before every new selection,
                    // whichever source is chosen.
                    PictureFileUtils.deleteAllCacheDirFile(activity)
                    if (type == 1) {
                        PictureSelector.create(activity)
                                .openCamera(SelectMimeType.ofImage())//相机模式
                                .setCompressEngine(ImageFileCompressEngine())
                                .setSandboxFileEngine(MeSandboxFileEngine())
                                .isOriginalControl(false)
                                .forResultActivity(188)
                    } else {
                        // Only the gallery path sets an image engine, here Glide, which the picker
                        // uses to load images into its grid.
                        PictureSelector.create(activity)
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
}
