/*
 * Creates Retrofit instances through RetrofitProvider, either with the shared header map or with
 * no headers at all. The header map is rebuilt on each call, so a token saved later is used by
 * instances created after that.
 */
package com.solsarex.smart_platform.utils

import cn.solsarex.android.common.http.RetrofitProvider
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.SpUtils
import com.blankj.utilcode.util.DeviceUtils
import retrofit2.Retrofit

object HttpUtils {
    fun retrofit(baseUrl: String?): Retrofit {
        return RetrofitProvider.newInstance(baseUrl, getHeadParams())
    }
    /**
     * Unlike retrofit(), this passes no header map and does not accept a null baseUrl.
     */
    fun retrofit2(baseUrl: String): Retrofit {
        return RetrofitProvider.newInstance(baseUrl)
    }

    fun getHeadParams(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            // The Authorization header is added only when a token is stored under sp_auth.
            // Otherwise requests go out without it.
            if (!SpUtils.getString("sp_auth").isNullOrEmpty()) {
                this["Authorization"] = "Bearer ${SpUtils.getString("sp_auth")}"
            }
            this["App-id"] = "3"
            this["Version"] = Constant.VERSION
            this["Client-Version"] = Constant.CLIENT_VERSION
            this["Client-id"] = DeviceUtils.getAndroidID()
            this["Client-Version"] = AppUtils.getVersionName()
        }
    }
}
