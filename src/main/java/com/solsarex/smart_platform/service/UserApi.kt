/*
 * Declares the Retrofit HTTP endpoints for accounts, login, settings, regions, menus, home-screen
 * data, messages, SMS codes and shift duty. Each call returns an RxJava Flowable whose value is
 * the server reply wrapped in ResponseData. The methods keep no shared state and need no fixed
 * call order. With Retrofit's RxJava adapter, a request is sent only when the returned Flowable is
 * subscribed.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.ButtonDataEntity
import com.solsarex.smart_platform.entity.CheckRegion
import com.solsarex.smart_platform.entity.HomeData
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.entity.HomeStatistic
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.LoginResult
import com.solsarex.smart_platform.entity.MsgEntity
import com.solsarex.smart_platform.entity.PayAccountEntity
import com.solsarex.smart_platform.entity.Plan
import com.solsarex.smart_platform.entity.PrepareTabEntity
import com.solsarex.smart_platform.entity.PrintSettings
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.RootNodeEntity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.entity.VersionInfo

import io.reactivex.rxjava3.core.Flowable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path segment the base URL carries.
 */
interface UserApi {

    @GET("/zmd-user/adminUser/region")
    fun getCheckRegion(): Flowable<ResponseData<CheckRegion>>

    @GET("/zmd-user/adminUser/account")
    fun getMyAccounts(): Flowable<ResponseData<List<PayAccountEntity>>>

    /**
     * Posts an OAuth2 password grant as form fields: the value passed as mobile is sent as
     * username, and code is sent as password. jpushId comes after parameters that have defaults,
     * so a caller that leaves those defaults out must pass jpushId by name. Fields the caller does
     * not override are sent with their default values.
     */
    @FormUrlEncoded
    @POST("/zmd-auth/oauth/token")
    fun login(
            @Field("username") mobile: String?,
            @Field("password") code: String?,
            @Field("grant_type") grant_type: String = "password",
            @Field("client_id") client_id: String = "your-client-id",
            @Field("client_secret") client_secret: String = "your-client-secret",
            @Field("JpushId") jpushId: String?,
            @Field("mobile_type") mobile_type: String = "0"
    ): Flowable<ResponseData<LoginResult>>

    @GET("/zmd-admin/sys-app-menu/getAllUserMenu")
    fun getAllUserMenu(): Flowable<ResponseData<List<HomeItemEntity>>>

    @GET("/zmd-admin/sys-app-menu/userWorkbench")
    fun userWorkbench(): Flowable<ResponseData<List<HomeItemEntity>>>

    @GET("/zmd-user/setting/getPrintSettings")
    fun getPrintSettings(): Flowable<ResponseData<PrintSettings>>

    @POST("/zmd-user/setting/editPrintSetting")
    fun editPrintSetting(@Body body: RequestBody): Flowable<ResponseData<Any>>

    @GET("/zmd-user/adminUser/getAdminUser")
    fun getUserInfo(): Flowable<ResponseData<UserInfo>>

    @POST("/zmd-user/adminUser/editUserInfo")
    fun editUserInfo(@Body body: RequestBody): Flowable<ResponseData<Any>>

    @POST("/zmd-user/adminUser/resetPassword")
    fun resetPassword(@Body body: RequestBody): Flowable<ResponseData<Any>>

    /**
     * Although this is a POST, the phone number travels in the URL query string, not in a request
     * body.
     */
    @POST("/zmd-admin/admin/getPhotoVerificationCode")
    fun getPhotoVerificationCode(@Query("phone") phone: String): Flowable<ResponseData<String>>

    @POST("/zmd-admin/admin/sendCodeForCancel")
    fun sendCodeForCancel(): Flowable<ResponseData<Any>>

    /**
     * Both codes go in the query string of this POST rather than in a body.
     */
    @POST("/zmd-admin/admin/cancelUser")
    fun cancelUser(
            @Query("photoCode") photoCode: String,
            @Query("smsCode") smsCode: String
    ): Flowable<ResponseData<Any>>

    /**
     * The Int is written in decimal, so version 12 gives versionCode=12 in the query.
     */
    @GET("/zmd-admin/version-record/getEntrances")
    fun checkVersion(@Query("versionCode") version: Int): Flowable<ResponseData<VersionInfo>>

    @GET("/zmd-user/setting/getAccount")
    fun getAccounts(): Flowable<ResponseData<List<PayAccountEntity>>>

    /**
     * The Boolean is written with toString, so the query ends in used=true or used=false.
     */
    @PUT("/zmd-user/setting/editAccount")
    fun editAccount(
            @Query("id") id: String,
            @Query("used") used: Boolean
    ): Flowable<ResponseData<Any>>

    /**
     * getAll and getRegion return the same tree type from different services. editRegion sends its
     * change as a raw body.
     */
    @GET("/zmd-property/wis-region/getAll")
    fun getAll(): Flowable<ResponseData<List<RootNodeEntity>>>

    @GET("/zmd-user/setting/getRegion")
    fun getRegion(): Flowable<ResponseData<List<RootNodeEntity>>>

    @PUT("/zmd-user/setting/editRegion")
    fun editRegion(@Body body: RequestBody): Flowable<ResponseData<Any>>

    @POST("/zmd-vehicle/prepare/appIndexNe")
    fun appIndexNe(): Flowable<ResponseData<List<HomeStatistic>>>

    @GET("/zmd-vehicle/prepare/getButtonData")
    fun getButtonData(): Flowable<ResponseData<ButtonDataEntity>>

    @GET("/zmd-vehicle/prepare/appIndex")
    fun getHomeData(): Flowable<ResponseData<HomeData>>

    @GET("/zmd-vehicle/prepare/getPrepareTab")
    fun getPrepareTab(): Flowable<ResponseData<ArrayList<PrepareTabEntity>>>

    @POST("/zmd-vehicle/prepare/backlogMy")
    fun backlogMyList(): Flowable<ResponseData<List<Plan>>>

    @POST("/zmd-admin/message/list")
    fun getMessage(@Body body: RequestBody): Flowable<ResponseData<ListData<MsgEntity>>>

    @POST("/zmd-admin/message/updateState")
    fun updateMsgState(@Query("id") id: String): Flowable<ResponseData<Any>>

    @POST("/zmd-admin/sys-app-menu/updateUserWorkbench")
    fun updateUserWorkbench(@Body body: RequestBody): Flowable<ResponseData<Any>>

    @GET("/zmd-service-base/other/getSmsCodeByUser")
    fun getSmsCode(): Flowable<ResponseData<Any>>

    /**
     * If mobile is null, Retrofit leaves the mobile parameter out of the query instead of sending
     * an empty value.
     */
    @GET("/zmd-service-base/other/getSmsCode")
    fun getSmsCode2(@Query("mobile") mobile: String?): Flowable<ResponseData<Any>>

    @POST("/zmd-user/adminUser/updatePassword")
    fun updatePassword(@Body body: RequestBody): Flowable<ResponseData<Any>>

    /**
     * The work and offWork replies are typed as Any, so no typed payload is read from them.
     * Callers can inspect only the ResponseData wrapper.
     */
    @GET("/zmd-vehicle/shiftDuty/work")
    fun work(): Flowable<ResponseData<Any>>

    @POST("/zmd-vehicle/shiftDuty/offWork")
    fun offWork(): Flowable<ResponseData<Any>>

}
