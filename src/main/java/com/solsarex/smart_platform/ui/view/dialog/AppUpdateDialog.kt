/*
 * Shows a non-cancelable update prompt built from VersionInfo and, on confirm, requests storage
 * write permission and downloads the APK into the app's external Downloads directory. While the
 * download runs, the message panel is swapped for a progress panel. DownloadUtil reports back
 * through a DownloadListener: progress and failure are posted to the UI thread, failure restores
 * the prompt, and finish launches the package installer with an ACTION_VIEW intent. A force_update
 * of "1" keeps the cancel button hidden throughout and, after the download, keeps the dialog open
 * with the prompt restored; any other value closes the dialog once the download finishes.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import cn.solsarex.android.common.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.VersionInfo
import com.solsarex.smart_platform.utils.download.DownloadListener
import com.solsarex.smart_platform.utils.download.DownloadUtil
import java.io.File

/**
 * activity hosts the permission request, runOnUiThread and the installer launch; versionInfo
 * supplies the shown version and text, the force_update flag and the download url.
 */
class AppUpdateDialog(var activity: Activity, var versionInfo: VersionInfo) :
    AlertDialog(activity, R.style.TransparentDialog) {

    private var llMessage: LinearLayout? = null
    private var llProgress: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var tvDownloadPercent: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvCancel: TextView? = null

    init {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.layout_update_version_dialog, null)
        val tvVersionName = dialogView.findViewById<TextView>(R.id.tv_version_name)
        llMessage = dialogView.findViewById(R.id.ll_message)
        val tvMessage = dialogView.findViewById<TextView>(R.id.tv_message)
        llProgress = dialogView.findViewById(R.id.ll_progress)
        progressBar = dialogView.findViewById(R.id.progress_bar)
        tvDownloadPercent = dialogView.findViewById(R.id.tv_download_percent)
        tvConfirm = dialogView.findViewById(R.id.tv_confirm)
        tvCancel = dialogView.findViewById(R.id.tv_cancel)
        // For example, a version of "2.1.0" is shown as "V2.1.0".
        tvVersionName.text = "V${versionInfo.version}"
        tvMessage.text = versionInfo.update_text
        // Only the exact string "1" hides cancel, leaving confirm as the sole way out; any other
        // value, including null, shows it.
        tvCancel?.visibility = if ("1" == versionInfo.force_update) View.GONE else View.VISIBLE
        tvCancel?.setOnClickListener {
            dismiss()
        }
        tvConfirm?.setOnClickListener {
            checkPermission()
        }
        setView(dialogView)
        // With both flags off, neither the back key nor a tap outside closes the dialog; only the
        // cancel button or the download callbacks dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }


    /**
     * The subscriber switches to the progress view and starts the download only when the request
     * emits a non-null result and url is non-null and non-empty; otherwise tapping confirm changes
     * nothing on screen.
     */
    private fun checkPermission() {
        RxPermissions(activity)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe {
                if (it != null) {
                    if (versionInfo.url != null && versionInfo.url?.isNotEmpty() == true) {
                        llMessage?.visibility = View.GONE
                        llProgress?.visibility = View.VISIBLE
                        // Both buttons are hidden so confirm cannot start a second download while
                        // one is running.
                        tvConfirm?.visibility = View.GONE
                        tvCancel?.visibility = View.GONE
                        downloadNewApp()
                    }
                }
            }
    }

    private fun downloadNewApp() {
        // This can be null when external storage is unavailable, and File(null, name) then yields
        // a bare relative name.
        val dir: File? = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // The same fixed path is used for every download and for the installer intent.
        val file = File(dir, "zhishangyun.apk")
        val downloadUtil = DownloadUtil(object : DownloadListener {
            override fun onStartDownload() {}
            override fun onProgress(progress: Int) {
                // Progress may arrive off the main thread, so view updates are posted to it; for
                // example, 42 shows as "42%".
                activity.runOnUiThread {
                    tvDownloadPercent?.text = "$progress%"
                    progressBar?.progress = progress
                }
            }

            override fun onFinishDownload() {
                // On a forced update, the progress display is reset and the prompt restored, so
                // the user can tap confirm again if installation does not go ahead.
                if ("1" == versionInfo.force_update) {
                    llMessage?.visibility = View.VISIBLE
                    llProgress?.visibility = View.GONE
                    progressBar?.progress = 0
                    tvDownloadPercent?.text = "0%"
                    tvConfirm?.visibility = View.VISIBLE
                    tvCancel?.visibility = View.GONE
                } else {
                    dismiss()
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val fileUri = FileProvider.getUriForFile(
                        activity,
                        "com.solsarex.smart_platform.fileProvider", file
                    )
                    // Without this grant, the installer cannot read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
                } else {
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.setDataAndType(
                        Uri.parse("file:" + file.absolutePath),
                        "application/vnd.android.package-archive"
                    )
                }
                activity.startActivity(intent)
            }

            // Restores the prompt and buttons so the user can retry, applying the same
            // force_update rule for cancel as in init.
            override fun onFail(errorInfo: String) {
                activity.runOnUiThread {
                    ToastUtils.show("下载失败")
                    llMessage?.visibility = View.VISIBLE
                    llProgress?.visibility = View.GONE
                    tvConfirm?.visibility = View.VISIBLE
                    tvCancel?.visibility = if ("1" == versionInfo.force_update) View.GONE else View.VISIBLE
                }
            }
        })
        val url = versionInfo.url
        downloadUtil.download(url, file)
    }

}
