/*
 * Plugs Luban into the picture selector's CompressFileEngine. Each source Uri is compressed and
 * given a new name with the CMP_ prefix. Each result is reported to the callback, keyed by its
 * source path: the compressed file's path on success, or null on failure. Images within the
 * ignoreBy(100) threshold are left to Luban's own handling.
 */
package com.solsarex.smart_platform.utils

import android.content.Context
import android.net.Uri
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.utils.DateUtils
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener
import java.io.File

/**
 * 自定义压缩协议
 */
class ImageFileCompressEngine : CompressFileEngine {
    override fun onStartCompress(context: Context?, source: ArrayList<Uri>?, call: OnKeyValueResultCallbackListener?
    ) {
        // A null list returns before Luban runs, so the callback is never called.
        if (source == null) return
        Luban.with(context).load(source).ignoreBy(100)
            .setRenameListener { filePath ->
                val indexOf = filePath.lastIndexOf(".")
                // The extension is taken from the last dot, for example "photo.png" gives ".png".
                // A path with no dot falls back to ".jpg".
                val postfix = if (indexOf != -1) filePath.substring(indexOf) else ".jpg"
                DateUtils.getCreateFileName("CMP_") + postfix
            }
            .setCompressListener(object : OnNewCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(source: String, compressFile: File) {
                    call?.onCallback(source, compressFile.absolutePath)

                }

                override fun onError(source: String, e: Throwable) {
                    // A null result path tells the caller that this source was not compressed.
                    call?.onCallback(source, null)
                }
            }).launch()
    }
}
