/*
 * Serves as the app's Application class: it holds a process-wide instance, caches the logged-in
 * user and a list of home buttons, and resolves the server base URL. onCreate stores the instance
 * through a delegate that accepts one assignment only, initializes the utility libraries and
 * SpUtils, binds the print service, then calls postInitApplication. That method starts the Umeng
 * and JPush SDKs only when the "sp_private_agree" preference is true, and a volatile flag makes
 * later calls return early once they have started.
 */
package com.solsarex.smart_platform

import android.app.Application
import cn.jpush.android.api.JPushInterface
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.CommonUtils
import cn.solsarex.android.common.util.SpUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.commonsdk.UMConfigure
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.print.EsumPrintUtils
import com.solsarex.smart_platform.utils.Constant
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class MyApplication : Application() {
    var userInfo: UserInfo? = null
    var listBtns: ArrayList<HomeItemEntity>? = null
    /**
     * Parses the "userOperateBtn" preference JSON into listBtns on the first read and reuses that
     * list afterwards; if parsing yields null, the !! on return throws NullPointerException.
     */
    val listBtnsOther:ArrayList<HomeItemEntity>
        get() {
            if (listBtns == null) {
                val userOperateBtn = SpUtils.getString("userOperateBtn")
                listBtns = Gson().fromJson(userOperateBtn, object : TypeToken<ArrayList<HomeItemEntity>>() {}.type)
            }
            return listBtns!!
        }

    companion object {
        // Falls back to the stored URL, then to the default one, when not set yet
        @JvmStatic
        var BASE_URL: String? = null
            get() {
                // Writing the default back means later reads find it in preferences; setting
                // BASE_URL to null or empty makes the next read resolve it again.
                if (field.isNullOrEmpty()) {
                    var url = SpUtils.getString("sp_base_url")
                    if (url.isNullOrEmpty()) {
                        SpUtils.put("sp_base_url", Constant.BASE_URL)
                        url = Constant.BASE_URL
                    }
                    field = url
                }
                return field
            }
        @Volatile
        private var applicationInited = false
        /**
         * Reading this before onCreate assigns it, or assigning it twice, throws
         * IllegalStateException.
         */
        private var instance: MyApplication by NotNullSingleValueVar()

        fun instance(): MyApplication = instance

        fun postInitApplication() {
            // The flag is set only after the SDKs start, so calls made before consent leave it
            // false and a later call can still start them.
            if (applicationInited) return
            if (SpUtils.getBoolean("sp_private_agree", false)) {
                UMConfigure.init(instance, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
                UMConfigure.setLogEnabled(false)
                JPushInterface.setDebugMode(false)
                JPushInterface.init(instance)
                LogUtils.getConfig().setLogSwitch(false)
                LogUtils.i("jp-----RegistrationID:" + JPushInterface.getRegistrationID(instance))
                applicationInited = true
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because postInitApplication passes this instance to the SDKs.
        instance = this
        Utils.init(this)
        CommonUtils.init(this)
        // SpUtils must be ready before postInitApplication, BASE_URL or listBtnsOther read
        // preferences.
        SpUtils.init(AppUtils.getName())
        EsumPrintUtils.bindService()
        postInitApplication()
    }

    private class NotNullSingleValueVar<T>() : ReadWriteProperty<Any?, T> {
        private var value: T? = null

        public override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return value ?: throw IllegalStateException("application not initialized")
        }

        public override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            if (this.value == null) this.value = value
            else throw IllegalStateException("application already initialized")
        }
    }
}
