package com.solsarex.smart_platform.utils.download

/**
 * 下载中途回调
 */
interface DownloadListener {

    /**
     * 开始下载
     */
    fun onStartDownload()

    /**
     * 下载进度
     */
    fun onProgress(progress: Int)

    /**
     * 下载完成
     */
    fun onFinishDownload()

    /**
     * 下载失败
     */
    fun onFail(errorInfo: String)
}
