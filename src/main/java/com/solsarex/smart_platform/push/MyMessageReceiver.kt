/*
 * Reacts to JPush pushes according to the user type stored under "sp_user_type". Custom messages
 * carry a JSON extra with a type code and a nested orderInfo JSON string. onMessage dispatches
 * that code to one of three paths: an accept-order dialog with a seconds countdown, a top banner
 * dialog, or AlertWindowService, and it posts EventBus events so open screens can reload. Dialogs
 * go on the last activity in BaseActivity.activities. The handler, countdown runnable, mCount,
 * mTvSec, mDialog and mOrderId are shared between the dialog builders, click listeners and
 * refreshCount. Notification callbacks parse a nested "msg" JSON from the extras to post an
 * allowance event, or to open a home screen and mark the message read.
 */
package com.solsarex.smart_platform.push

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceDetailEntity
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.service.AlertWindowService
import com.solsarex.smart_platform.service.LoadHomeService
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.MainLoadActivity
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageMainActivity
import com.solsarex.smart_platform.ui.module.load.LoadDetailActivity
import com.solsarex.smart_platform.utils.HttpObserver
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MyMessageReceiver : JPushMessageReceiver() {

    /**
     * Handler() binds to the Looper of the thread that constructs the receiver. The same instance
     * schedules the countdown ticks and the sound that repeats after 5000 ms.
     */
    internal var mHandler = Handler()
    /**
     * One shared Runnable instance, so removeCallbacks(mRunnable) can cancel any pending tick by
     * identity.
     */
    internal var mRunnable = Runnable { refreshCount() }

    /**
     * Seconds left on the accept dialog. TOS1 only opens a new dialog while this equals 0, its
     * initial value.
     */
    internal var mCount: Int = 0
    internal var mTvSec: TextView? = null

    internal var mDialog: AlertDialog? = null
    internal var mOrderId: String? = null

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        LogUtils.i("onMessage---:" + customMessage)

        // A null message, an invalid extra or a missing "type"/"orderInfo" key throws here.
        // Nothing in onMessage catches it, so handling stops.
        val orderInfo = JSONObject(customMessage!!.extra)

        val type = orderInfo.getString("type")
        // orderInfo is itself a JSON string. It is parsed again into info, and the raw string is
        // forwarded unchanged to AlertWindowService.
        val orderInfoString = orderInfo.getString("orderInfo")
        val info = JSONObject(orderInfoString)

        // The branches below act only for their own user type: "3" for TOS1, "2" for ZX01/ZX02 and
        // "5" for LKPSY01/LKPSY02.
        val userType = SpUtils.getString("sp_user_type")

        when (type) {
            "TOS1" -> {
                // The last entry of BaseActivity.activities is treated as the foreground activity
                // that hosts the dialog.
                if (!BaseActivity.activities.isNullOrEmpty() && userType == "3" && mCount == 0) {
                    showReceiveDialog(BaseActivity.activities[BaseActivity.activities.size - 1] as BaseActivity, info)
                }
            }
            "ZX01" -> {// 装卸通知
                // ZX01 and ZX02 both post LoadEntity first. They differ only in the type argument:
                // 1 shows a silent banner, 2 plays a sound and changes the title.
                if (!BaseActivity.activities.isNullOrEmpty() && userType == "2") {
                    EventBus.getDefault().post(LoadEntity())
                    showNewOrderDialog(BaseActivity.activities[BaseActivity.activities.size - 1] as BaseActivity, info, 1)
                }
            }
            "ZX02" -> {// 装卸提示
                if (!BaseActivity.activities.isNullOrEmpty() && userType == "2") {
                    EventBus.getDefault().post(LoadEntity())
                    showNewOrderDialog(BaseActivity.activities[BaseActivity.activities.size - 1] as BaseActivity, info, 2)
                }
            }
            "LKPSY01" -> {
                // LKPSY01 and LKPSY02 differ only in the "type" extra, 1 or 2, that the service
                // receives with the order JSON.
                if (userType == "5") {
                    EventBus.getDefault().post(OrderEntity())
                    if (context != null) {
                        val i = Intent(context, AlertWindowService::class.java)
                        i.putExtra("type", 1)
                        i.putExtra("orderInfo", orderInfoString)
                        // SDK_INT > 25 means API 26 and later, where a service started while the
                        // app may be in the background has to go through startForegroundService.
                        if (Build.VERSION.SDK_INT > 25) {
                            context.startForegroundService(i)
                        } else {
                            context.startService(i)
                        }
                    }
                }
            }
            "LKPSY02" -> {
                if (userType == "5") {
                    EventBus.getDefault().post(OrderEntity())
                    if (context != null) {
                        val i = Intent(context, AlertWindowService::class.java)
                        i.putExtra("type", 2)
                        i.putExtra("orderInfo", orderInfoString)
                        if (Build.VERSION.SDK_INT > 25) {
                            context.startForegroundService(i)
                        } else {
                            context.startService(i)
                        }
                    }
                }
            }
        }
    }

    private fun showNewOrderDialog(activity: BaseActivity, orderInfo: JSONObject, type: Int) {

        // Only type 2 plays the sound, once now and once more 5000 ms later through mHandler.
        if (type == 2) {
            preZhuangxieOrderRadio(activity)
            mHandler.postDelayed({ preZhuangxieOrderRadio(activity) }, 5000)
        }

        try {
            // When the caller is already on the UI thread, runOnUiThread runs the block at once
            // and the catch below sees its exceptions. Otherwise the block is posted, and its
            // exceptions are thrown outside this try.
            activity.runOnUiThread {
                val contentView = activity.layoutInflater.inflate(R.layout.dialog_zhuangxie_new_order, null)

                // The new dialog replaces mDialog, which refreshCount and the click listeners read
                // later.
                mDialog = AlertDialog.Builder(activity).create()
                mDialog?.setView(contentView)
                mDialog?.setCancelable(true)
                mDialog?.setCanceledOnTouchOutside(true)
                mDialog?.show()
                // A transparent window, full width and top gravity make the layout appear as a
                // full-width banner at the top of the screen.
                mDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mDialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                mDialog?.window?.setGravity(Gravity.TOP)

                val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
                val tvMarket = contentView.findViewById<TextView>(R.id.tv_shop)
                val tvTime = contentView.findViewById<TextView>(R.id.tv_time)

                var contactName = orderInfo.getString("contactName")
                var stallArea = orderInfo.getString("stallArea")
                contactName = if (TextUtils.isEmpty(contactName)) "" else contactName
                stallArea = if (TextUtils.isEmpty(stallArea)) "" else stallArea

                if (type == 2) {
                    tvTitle.text = "您有一笔预约装卸单已入场，请及时处理"
                }
                tvMarket.text = "地点: $stallArea $contactName"
                tvTime.text = orderInfo.getString("placeOrderTime")

                // Stored on the receiver rather than captured locally, so a later push that
                // overwrites mOrderId changes which order this button opens.
                mOrderId = orderInfo.getString("orderId")


                contentView.findViewById<TextView>(R.id.tv_see_detail).setOnClickListener {
                    mDialog?.dismiss()

                    LoadDetailActivity.start(activity, mOrderId)
                }
            }
        } catch (e: Exception) {
            LogUtils.d("exception:" + e.message)
        }
    }

    private fun coldStorageOrderRadio(context: Context, type: Int) {
        val mp = MediaPlayer.create(context, if (type == 1) R.raw.cold_storage_new_order else R.raw.cold_storage_appoint_order)
        mp.start()
    }

    private fun preZhuangxieOrderRadio(context: Context) {
        val mp = MediaPlayer.create(context, R.raw.new_order)
        mp.setOnCompletionListener { it.release() }
        mp.start()
    }

    /**
     * The dialog is non-cancelable. It closes only through accept or when refreshCount runs the
     * count out, and the sound repeats once after 5000 ms.
     */
    private fun showReceiveDialog(activity: BaseActivity, orderInfo: JSONObject) {

        newOrderRadio(activity)
        mHandler.postDelayed({ newOrderRadio(activity) }, 5000)
        try {
            activity.runOnUiThread {
                val contentView = activity.layoutInflater.inflate(R.layout.dialog_load_tip, null)

                mDialog = AlertDialog.Builder(activity).create()
                mDialog?.setView(contentView)
                mDialog?.setCancelable(false)
                mDialog?.setCanceledOnTouchOutside(false)
                mDialog?.show()
                mDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mDialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

                val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)

                tvTitle.text = "您有一笔待接" + getTypeName() + "单，请在有效时间内接单，逾期将重新分配！"

                val tvMerchantName = contentView.findViewById<TextView>(R.id.tv_merchant_name)
                val tvArea = contentView.findViewById<TextView>(R.id.tv_area)
                val tvCarNumber = contentView.findViewById<TextView>(R.id.tv_car_number)

                try {
                    // stallArea is optional: a missing key is swallowed and the view keeps its
                    // layout text. The getString calls after this block are required and abort the
                    // dialog if absent.
                    tvArea.text = orderInfo.getString("stallArea")

                } catch (e: Exception) {
                }

                tvMerchantName.text = orderInfo.getString("contactName")
                tvCarNumber.text = orderInfo.getString("licensePlate")

                mOrderId = orderInfo.getString("orderId")

                val time = orderInfo.getLong("takeOrderStopTime")
                // takeOrderStopTime is epoch milliseconds. A stop time 30,500 ms ahead gives 30
                // after integer division. A time already past gives a negative count, and the
                // first refreshCount then dismisses the dialog.
                mCount = ((time - System.currentTimeMillis()) / 1000).toInt()

                contentView.findViewById<TextView>(R.id.tv_accept).setOnClickListener {
                    mDialog?.dismiss()
                    // The countdown stops before the network call, so expiry cannot dismiss
                    // anything while the accept request runs.
                    mHandler.removeCallbacks(mRunnable)
                    receiveOrder(activity)
                }

                mTvSec = contentView.findViewById(R.id.tv_second)

                // Whether the dialog closes by accept or by expiry, pending ticks are removed.
                mDialog?.setOnDismissListener { mHandler.removeCallbacks(mRunnable) }

                // The first tick runs synchronously to show the starting value and schedule the
                // next one.
                refreshCount()

            }
        } catch (e: Exception) {
            LogUtils.d("exception:" + e.message)
        }
    }

    /**
     * Reads the user type at call time: "2" selects the first label, and any other value selects
     * the second.
     */
    internal fun getTypeName(): String {
        return if (SpUtils.getString("sp_user_type") == "2") "装卸" else "短运"
    }

    private fun newOrderRadio(context: Context) {
        val mp = MediaPlayer.create(context, R.raw.new_order)
        mp.setOnCompletionListener { it.release() }
        mp.start()
    }

    internal fun receiveOrder(activity: BaseActivity) {
        // Accepts the order in mOrderId. bindUntilDestroy ties the request to the activity's
        // lifecycle. On success it opens the detail screen and posts LoadEntity so load lists
        // reload.
        LoadHomeService.receiveOrders(mOrderId)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(data: Any?) {
                        ToastUtils.show("接单成功")

                        LoadDetailActivity.start(activity, mOrderId)

                        EventBus.getDefault().post(LoadEntity())
                    }
                })
    }

    internal fun refreshCount() {
        if (mTvSec != null) {
            // Pads single digits: 7 becomes "00:07" and 42 becomes "00:42". Values of 60 or more
            // are shown as they are, for example "00:75".
            mTvSec?.text = "00:" + if (mCount >= 10) """$mCount""" else "0$mCount"
        }

        // Decrementing after display means a start of 3 shows 3, 2, 1, 0 about one second apart.
        // The count then reaches -1 and the dialog is dismissed roughly 3 s after it opened.
        mCount--

        if (mCount >= 0) {
            mHandler.postDelayed(mRunnable, 1000)
        } else {
            // Reaching below zero both closes the dialog and clears any queued tick.
            if (mDialog != null && mDialog!!.isShowing) mDialog?.dismiss()
            mHandler.removeCallbacks(mRunnable)
        }
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        LogUtils.i("onNotifyMessageArrived---:" + message)
        // Arrival only forwards to messageArrived, which can post an EventBus event.
        messageArrived(context, message)
    }

    /**
     * 用户点击通知后的回调
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        toOpen(context, message)
    }

    fun messageArrived(context: Context?, message: NotificationMessage?) {
        // Returns early when the message or its extras are null.
        var notificationExtras: String? = message?.notificationExtras ?: return
        if (notificationExtras!!.isEmpty() || notificationExtras.isEmpty()) {
            return
        }
        try {
            // The extras hold a "msg" field that is itself JSON text. optString gives "" when it
            // is absent, JSONObject("") then throws, and the catch below swallows that.
            val msgJson = JSONObject(notificationExtras).optString("msg")
            val jsonObject = JSONObject(msgJson)
            val type = jsonObject.optString("type")
            val remark = jsonObject.optString("content")
            val id = jsonObject.optString("docNo")
            // Only type "5" acts: docNo becomes the entity id and content is carried in carNumber.
            if ("5" == type) {
                var bean = AllowanceDetailEntity()
                bean.id = id
                bean.carNumber = remark
                EventBus.getDefault().post(bean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun toOpen(context: Context?, message: NotificationMessage?) {
        LogUtils.i("onNotifyMessageOpened:---" + message)
        var notificationExtras = message?.notificationExtras ?: return
        if (notificationExtras.isEmpty() || notificationExtras.isEmpty()) {
            return
        }
        try {
            val msgJson = JSONObject(notificationExtras).optString("msg")
            val jsonObject = JSONObject(msgJson)
            val msgType = jsonObject.optString("type")
            val userType = SpUtils.getString("sp_user_type")
            // Routes by user type: 2 or 3 to MainLoadActivity, 5 to ColdStorageMainActivity,
            // anything else to MainActivity. Each receives the message type and docNo. A null
            // context throws at the !! and is caught below, so nothing opens and the message is
            // not marked read.
            if (userType == "2" || userType == "3") {
                //装卸 短运 消息
                val docNo = jsonObject.optString("docNo")
                MainLoadActivity.startNewTask(context!!, msgType, docNo)
            } else if (userType == "5") {
                val docNo = jsonObject.optString("docNo")
                ColdStorageMainActivity.startNewTask(context!!, msgType, docNo)
            } else {
                val docNo = jsonObject.optString("docNo")
                MainActivity.startNewTask(context!!, msgType, docNo)
            }

            // The message is marked read only when it carries an "id". The request is not bound to
            // any lifecycle, and its result is ignored.
            val msgId = jsonObject.optString("id")
            if (!msgId.isNullOrEmpty()) {
                UserService.updateMsgState(msgId)
                        .compose(ResponseTransformer.transform<Any>())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun onSucceed(data: Any?) {
                            }

                            override fun showToast() = false
                        })
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
