/*
 * Runs as a foreground service. For each start request that carries an order as JSON, it plays an
 * alert sound twice. Where overlay permission allows, it also lays a full-screen window over other
 * apps showing the order's title, content and arrival time. onCreate runs first: it posts the
 * foreground notification and gets the WindowManager that onStartCommand and the click listeners
 * use. Tapping the order card opens its detail screen; tapping elsewhere only dismisses; either
 * way the window is removed and the whole service stops.
 */
package com.solsarex.smart_platform.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageDetailActivity

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

/**
 * 功能描述：弹窗
 */
class AlertWindowService : Service() {
    var isStarted = false

    /**
     * Assigned in onCreate, which the system calls before any onStartCommand, so this lateinit is
     * set by the time onStartCommand and the click listeners read it.
     */
    private lateinit var windowManager: WindowManager
    private lateinit var layoutParams: WindowManager.LayoutParams
    private var rootView: View? = null
    private var title: String? = null
    private var orderId: String? = null
    private var button: TextView? = null
    /**
     * A Handler built with no looper binds to the thread that creates the service (the main
     * thread), so the delayed replay of the sound runs there.
     */
    private var mHandler = Handler()

    /**
     * Enters the foreground at once with notification id 1. On API 26+ a notification needs a
     * channel, so a low-importance channel is created first; below 26 an empty Notification is
     * used.
     */
    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= 26) {
            //创建通知渠道
            val channel = NotificationChannel(
                "com.solsarex.smart_platform.low",
                "弹窗通知",
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
            val builder =
                Notification.Builder(this, "com.solsarex.smart_platform.low").build()
            //设置前台服务
            startForeground(1, builder)
        } else {
            startForeground(1, Notification())
        }
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        layoutParams = WindowManager.LayoutParams()
        // TYPE_APPLICATION_OVERLAY is the overlay window type from API 26 on; older releases take
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.gravity = Gravity.LEFT or Gravity.TOP
        // FLAG_NOT_FOCUSABLE keeps key input away from the window, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside its bounds reach the windows below.
        layoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.x = 0
        layoutParams.y = 0
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.d("onStartCommand")
        // A missing extra and a null intent both fall back to type 1, which picks the new-order
        // sound.
        val type = intent?.getIntExtra("type", 1) ?: 1
        // Without orderInfo there is nothing to show, so it returns the base result and calls
        // stopSelf(startId), which stops the service only if no newer start has arrived.
        val orderInfo = intent?.getStringExtra("orderInfo")
            ?: return super.onStartCommand(intent, flags, startId).also { stopSelf(startId) }
        // JSONObject throws JSONException when orderInfo is not valid JSON, which happens before
        // any sound plays or window is shown.
        val orderJson = JSONObject(orderInfo)
        // The sound plays now and again 5000 ms later, each time through its own MediaPlayer, so
        // one order is announced twice.
        coldStorageOrderRadio(this, type)
        mHandler.postDelayed({
            coldStorageOrderRadio(this, type)
        }, 5000)
        // Below API 23, and on 23+ without overlay permission, no window is added and only the
        // sounds play.
        if (Build.VERSION.SDK_INT >= 23) { //6.0才用动态权限
            if (Settings.canDrawOverlays(this)) {
                val inflater = LayoutInflater.from(this)
                //获取浮动窗口视图所在布局
                val rootView = inflater.inflate(R.layout.dialog_cold_storage_receive_order, null)
                // A local set of parameters is built here with full width, full height and TOP
                // gravity, so the window covers the screen.
                val layoutParams = WindowManager.LayoutParams()
                if (Build.VERSION.SDK_INT >= 26) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
                layoutParams.format = PixelFormat.RGBA_8888
                layoutParams.gravity = Gravity.TOP
                layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.x = 0
                layoutParams.y = 0
                // The view is attached before its texts are filled in. Each start command adds a
                // separate window, so several orders stack on top of each other.
                windowManager.addView(rootView, layoutParams)
                val orderTitle = rootView.findViewById<TextView>(R.id.tv_title)
                val orderContent = rootView.findViewById<TextView>(R.id.tv_content)
                val orderTime = rootView.findViewById<TextView>(R.id.tv_time)
                // title, content and docNo must all be present, since JSONObject.getString throws
                // JSONException on a missing key.
                val titleStr: String = orderJson.getString("title") ?: ""
                val content: String = orderJson.getString("content") ?: ""

                orderTitle.text = titleStr
                orderContent.text = content
                val c = Calendar.getInstance()
                // The time shown is the moment the device handled the start, not a field of the
                // order; a start at 2:05 pm shows 14:05.
                val format = SimpleDateFormat("HH:mm")
                orderTime.text = format.format(c.time)
                // docNo is handed to the detail screen under the extra name orderNo.
                val orderNo = orderJson.getString("docNo")

                rootView.findViewById<View>(R.id.ll_content).setOnClickListener {
                    val it1 = Intent(this, ColdStorageDetailActivity::class.java)
                    it1.putExtra("orderNo", orderNo)
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    it1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(it1)
                    if (windowManager != null && rootView != null) windowManager.removeView(
                        rootView
                    )
                    // stopSelf() with no id stops the service even if later starts arrived, and
                    // that also ends the foreground state.
                    stopSelf()
                }
                // Tapping ll_root removes the window and stops the service without opening the
                // detail screen.
                rootView.findViewById<View>(R.id.ll_root).setOnClickListener {
                    if (windowManager != null && rootView != null) windowManager.removeView(
                        rootView
                    )
                    stopSelf()
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Type 1 picks the new-order sound and any other value picks the appointed-order sound. Each
     * player releases itself when playback completes, so repeated calls do not keep players alive.
     */
    private fun coldStorageOrderRadio(context: Context, type: Int) {
        val mMediaPlayer = MediaPlayer.create(
            context,
            if (type == 1) R.raw.cold_storage_new_order else R.raw.cold_storage_appoint_order
        )
        mMediaPlayer.setOnCompletionListener { it.release() }
        mMediaPlayer.start()
    }
}
