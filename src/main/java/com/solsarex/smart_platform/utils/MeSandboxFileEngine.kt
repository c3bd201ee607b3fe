/*
 * Fulfils the picture selector's file-transform step by copying each path into the app sandbox
 * with SandboxTransformUtils. It then hands the source path and the copy's path to the callback.
 * The copy runs on the calling thread before the callback fires.
 */
package com.solsarex.smart_platform.utils

import android.content.Context
import com.luck.picture.lib.engine.UriToFileTransformEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.utils.SandboxTransformUtils

/**
 * 资源路径换沙盒路径工具
 */
class MeSandboxFileEngine : UriToFileTransformEngine {
    override fun onUriToFileAsyncTransform(
        context: Context, srcPath: String, mineType: String,
        call: OnKeyValueResultCallbackListener
    ) {
        call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
    }
}
