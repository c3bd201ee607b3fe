/*
 * Full-screen QR code scanner that returns the decoded text to the calling activity. The camera
 * follows the visible lifecycle: onStart asks for camera permission and, if it is granted, starts
 * preview and recognition. onStop stops the camera and onDestroy releases the scanning view. A
 * successful scan finishes with RESULT_OK and the text under "result"; the back view finishes
 * without setting a result.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.StatusBarUtils
import com.blankj.utilcode.util.LogUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R

class Scan2Activity: BaseActivity(), QRCodeView.Delegate  {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan2)
        StatusBarUtils.translucentStatusBar(this, true)
        findViewById<RelativeLayout>(R.id.view_back).setOnClickListener { finish() }
        //初始化二维码
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the foreground because onStop turned the camera off; if
        // permission is denied, nothing starts and no preview is shown.
        judgePermission()
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.zxingview).stopCamera() // 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }


    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxingview).onDestroy() // 销毁二维码扫描控件
        super.onDestroy()
    }

    /**
     * The decoded text is returned and the activity finishes at once, so scanning ends with this
     * call.
     */
    override fun onScanQRCodeSuccess(result: String) {
        LogUtils.i("qr_result:-------$result")
        val intent = Intent()
        intent.putExtra("result", result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    /**
     * A camera open failure is only logged; the screen stays open.
     */
    override fun onScanQRCodeOpenCameraError() {
        Log.e("javaClass", "打开相机出错")
    }




    fun judgePermission() {
        RxPermissions(activity!!)
                .request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (granted) {
                        findViewById<ZXingView>(R.id.zxingview).startCamera() // 打开后置摄像头开始预览，但是并未开始识别
                        findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect() // 显示扫描框，并开始识别
                    }

                }
    }

    /**
     * Activity启动相关
     */
    companion object {

        /**
         * The caller receives the scan text in onActivityResult under request code 113.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, Scan2Activity::class.java)
            activity.startActivityForResult(intent, 113)
        }

    }
}
