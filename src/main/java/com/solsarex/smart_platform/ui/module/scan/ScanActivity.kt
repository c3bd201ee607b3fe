/*
 * Lets the user read an entry code with the camera or type it in, then opens the screen that
 * matches the code's prefix and closes itself. onCreate sets up the title bar, makes this activity
 * the ZXingView delegate, asks for the camera and wires the buttons. mType2 records the chosen
 * tab, and refreshUi shows either the camera view or the input panel. A typed code is passed to
 * onScanQRCodeSuccess, just like a scanned one, so both take the same dispatch path. The camera is
 * stopped in onStop and started again in onRestart, but only while the camera tab is active.
 */
package com.solsarex.smart_platform.ui.module.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.common.util.ToastUtils

import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.InspectionEntity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceDetailActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class ScanActivity : BaseActivity(), QRCodeView.Delegate {
    /**
     * Holds the Intent action given to start; it is passed on to VehicleDetailActivity when the
     * code starts with JC.
     */
    private var action: String? = null
    // 1: camera scan, 2: manual input
    private var mType2 = 1

    companion object {
        /**
         * Starts this screen with request code 113 and carries the optional action string as the
         * Intent action; the default is an empty string.
         */
        fun start(activity: Activity, action: String = "") {
            val intent = Intent(activity, ScanActivity::class.java)
            intent.action = action
            activity.startActivityForResult(intent, 113)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        StatusBarUtils.translucentStatusBar(this, true)
        // The status bar is translucent, so content draws under it; the title bar is pushed down
        // by exactly the status bar height so the two do not overlap.
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(this)
        val viewTitle = findViewById<RelativeLayout>(R.id.view_title)
        val layoutParams = viewTitle.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight
        viewTitle.layoutParams = layoutParams
        action = intent.action
        // Registering the delegate sends decoded results to onScanQRCodeSuccess and camera
        // failures to onScanQRCodeOpenCameraError.
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
        judgePermission() // 先判断权限
        initEvent()
    }

    /**
     * A tab click does nothing if that tab is already selected. Otherwise the selected tab gets a
     * translucent white background with dark text, and the other tab gets a transparent background
     * with white text.
     */
    private fun initEvent() {
        findViewById<RelativeLayout>(R.id.view_back).setOnClickListener { finish() }
        findViewById<RoundTextView>(R.id.tv_tab_take).setOnClickListener {
            if (mType2 != 1) {
                mType2 = 1
                findViewById<RoundTextView>(R.id.tv_tab_take).setRvBackgroundColor(Color.parseColor("#99ffffff"), -1)
                findViewById<RoundTextView>(R.id.tv_tab_take).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<RoundTextView>(R.id.tv_tab_input).setRvBackgroundColor(0, -1)
                findViewById<RoundTextView>(R.id.tv_tab_input).setTextColor(Color.WHITE)
                refreshUi()
            }
        }
        findViewById<RoundTextView>(R.id.tv_tab_input).setOnClickListener {
            if (mType2 != 2) {
                mType2 = 2
                findViewById<RoundTextView>(R.id.tv_tab_input).setRvBackgroundColor(Color.parseColor("#99ffffff"), -1)
                findViewById<RoundTextView>(R.id.tv_tab_input).setTextColor(Color.parseColor("#2f2f2f"))
                findViewById<RoundTextView>(R.id.tv_tab_take).setRvBackgroundColor(0, -1)
                findViewById<RoundTextView>(R.id.tv_tab_take).setTextColor(Color.WHITE)
                refreshUi()
            }
        }
        // An empty entry only shows a toast and leaves the screen open. Any other text is routed
        // through the same prefix dispatch as a scanned result.
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            val inputCode = findViewById<EditText>(R.id.etv_code).text.toString()
            if (inputCode.isEmpty()) {
                ToastUtils.show("请输入进场编号")
            } else {
                onScanQRCodeSuccess(inputCode)
            }
        }
    }

    /**
     * Both panels are hidden first, so exactly one ends up visible. Returning to the camera tab
     * requests permission again, and that call is what starts the camera and the scanning.
     */
    private fun refreshUi() {
        findViewById<ZXingView>(R.id.zxingview).visibility = View.GONE
        findViewById<LinearLayout>(R.id.view_4).visibility = View.GONE
        if (mType2 == 1) {
            findViewById<ZXingView>(R.id.zxingview).visibility = View.VISIBLE
            judgePermission()
        } else {
            findViewById<LinearLayout>(R.id.view_4).visibility = View.VISIBLE
        }
    }

    /**
     * A null result returns early, and the screen stays open. The prefix test runs on an
     * upper-cased copy, but the original text is passed on; for example, "jc123" matches JC and
     * VehicleDetailActivity receives "jc123".
     */
    override fun onScanQRCodeSuccess(result: String?) {
        result ?: return
        when {
            result.uppercase().startsWith("CG") -> {
                AllowanceDetailActivity.startByOrderNo(this, result)
            }
            result.uppercase().startsWith("XJ") -> {
                val inspectionEntity = InspectionEntity()
                inspectionEntity.state = "0"
                inspectionEntity.orderNo = "XJ20221021001"
                inspectionEntity.name = "设施设备巡检"
                inspectionEntity.address = "A区"
                inspectionEntity.region = "水果区A1"
                inspectionEntity.type = "设施设备"
                inspectionEntity.planTime = "2022-04-06"
            }
            result.uppercase().startsWith("JC") -> {
                VehicleDetailActivity.start(this, result, action)
            }
            else -> {
                ToastUtils.show("请扫描正确的单号！")
            }
        }
        // Runs for every non-null result, including unrecognised ones, so after the error toast
        // the user lands back on the calling screen.
        finish()
    }

    /**
     * A camera failure is only logged; the user is shown nothing.
     */
    override fun onScanQRCodeOpenCameraError() {
        Log.e("javaClass", "打开相机出错")
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    /**
     * Asks for the CAMERA permission on every call. If it is granted, the camera starts and
     * scanning begins with the frame shown. If it is refused, nothing happens and the preview
     * stays off.
     */
    fun judgePermission() {
        RxPermissions(activity!!).request(Manifest.permission.CAMERA)
            .subscribe { granted ->
                if (granted) {
                    findViewById<ZXingView>(R.id.zxingview).startCamera()
                    findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect()
                }
            }
    }

    /**
     * onStop turns the camera off, so coming back to the camera tab needs the permission check
     * again to restart it; the input tab leaves the camera off.
     */
    override fun onRestart() {
        super.onRestart()
        if (mType2 == 1) {
            judgePermission()
        }
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.zxingview).stopCamera()
        super.onStop()
    }

    /**
     * Releases the ZXingView before the activity itself is torn down.
     */
    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxingview).onDestroy()
        super.onDestroy()
    }
}
