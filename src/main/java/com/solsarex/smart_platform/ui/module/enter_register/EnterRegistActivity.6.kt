package com.solsarex.smart_platform.ui.module.enter_register

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import com.luck.picture.lib.entity.LocalMedia
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.ui.view.dialog.ProductInfoDialog
import com.solsarex.smart_platform.ui.widget.UploadImageAdapter

class EnterRegistActivity : ToolbarActivity() {

    private var mProductDialog : ProductInfoDialog? = null
    private var uploadImageAdapter: UploadImageAdapter? = null
    private lateinit var uploadImageList: ArrayList<UploadImageBean>
    private lateinit var selectImage: ArrayList<LocalMedia>

    private fun getImagePrimaryPath(position: Int): String {
        return selectImage[position].path
    }

    // Picks the cropped, compressed or original path of the selected image
    private fun getImagePath(position: Int): String {

        return if (selectImage[position].isCut && !selectImage[position].isCompressed)
            selectImage[position].cutPath
        else if (!selectImage[position].isCompressed) {
            if (selectImage[position].isCut) {
                if (selectImage[position].isCompressed) {
                    selectImage[position].compressPath
                } else {
                    selectImage[position].path
                }
            } else {
                selectImage[position].path
            }

        } else {
            // Compression wins over cropping, so a cropped and compressed image uses compressPath.
            selectImage[position].compressPath

        }


    }

    private fun getImagePath(localMedia: LocalMedia): String {
        return localMedia.availablePath
    }

    // Stores the uploaded image and starts uploading the next selected one, if any
    fun returnUploadImageResult(position: Int, t: MutableMap<String, String>) {
        val bean = UploadImageBean()
        bean.path = t["url"]
        bean.url = t["url"]
        // Keeps the original local path even when a cropped or compressed copy was uploaded.
        bean.filePath = getImagePrimaryPath(position)
        val s = t["fileId"]
        // A missing fileId is stored as an empty string.
        bean.fileId = s ?: ""
        uploadImageList.add(bean)
        uploadImageAdapter?.notifyDataSetChanged()
        // Uploads run one at a time. With 3 selected images, result 0 starts 1, result 1 starts 2,
        // and result 2 ends the chain.
        if (selectImage.size > position + 1) {
            presenter.uploadImageData(position + 1, getImagePath(position + 1))
        }
    }

    /**
     * Single-image result for the product dialog. It is not added to uploadImageList and is
     * dropped when no dialog exists.
     */
    fun returnUploadImageResult2(t: MutableMap<String, String>) {
        val bean = UploadImageBean()
        bean.path = t["url"]
        bean.url = t["url"]
        val s = t["fileId"]
        bean.fileId = s ?: ""
        if (mProductDialog != null){
            mProductDialog?.refreshImg(bean)
        }
    }

}
