/*
 * Declares the Retrofit endpoints for door-to-door subsidy work: unit price, rates and caps,
 * purchase-order registration, vehicle and weight lookups, issuing, auditing, listing and revoking
 * payouts, market binding and push settings, and payment codes. Every method returns a cold RxJava
 * Flowable of ResponseData, so nothing is sent until it is subscribed, and each subscription
 * repeats the call. Paths start with a slash, so Retrofit resolves them against the base URL's
 * host and drops any path the base URL carries. The two bingBw overloads hit different endpoints
 * and are told apart by argument type: a RequestBody registers a purchase order, while a String id
 * links a market.
 */
package com.solsarex.smart_platform.service

import com.google.gson.JsonObject
import com.solsarex.smart_platform.entity.AllowanceDetailEntity
import com.solsarex.smart_platform.entity.AllowanceEntity
import com.solsarex.smart_platform.entity.AllowanceReceive
import com.solsarex.smart_platform.entity.AllowanceReceiveDetail
import com.solsarex.smart_platform.entity.AllowanceUnit
import com.solsarex.smart_platform.entity.BridgeEntity
import com.solsarex.smart_platform.entity.CarInfoEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.RateEntity
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.SubsidyReceivedResult

import io.reactivex.rxjava3.core.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

//上门补贴
interface AllowanceApi {
    /**
     * A GET with no parameters; the unit price comes back as AllowanceUnit.
     */
    @GET("/zmd-vehicle/baseInfo/getAllowanceUprice")
    fun getAllowanceUprice(): Flowable<ResponseData<AllowanceUnit>>

    @POST("/zmd-vehicle/buyUserEntrance/getAllowancePercentage")
    fun getAllowancePercentage(): Flowable<ResponseData<ArrayList<RateEntity>>>

    /**
     * The highest subsidy amount comes back as a plain Int inside ResponseData.
     */
    @POST("/zmd-vehicle/buyUserEntrance/getHighAllowanceAmount")
    fun getHighAllowanceAmount(): Flowable<ResponseData<Int>>

    /**
     * Form-encoded, so phone travels as a form field; a null phone is left out of the form rather
     * than sent empty.
     */
    @FormUrlEncoded
    @POST("/zmd-vehicle/buyUserEntrance/getPaymentCode")
    fun getPaymentCode(@Field("phone") phone: String?): Flowable<ResponseData<Any>>

    /**
     * The RequestBody is sent exactly as the caller built it, so its content type and encoding are
     * decided there.
     */
    @POST("/zmd-vehicle/buyUserEntrance/recordImg")
    fun recordImg(@Body req: RequestBody): Flowable<ResponseData<Any>>

    /**
     * Answers with a full AllowanceDetailEntity, the same type that getDetail and the RequestBody
     * bingBw return.
     */
    @POST("/zmd-vehicle/buyUserEntrance/smallSubmit")
    fun smallSubmit(@Body req: RequestBody): Flowable<ResponseData<AllowanceDetailEntity>>

    @GET("/zmd-vehicle/buyUserEntrance/getDetail")
    fun getDetail(
        @Query("id") id: String?,
        @Query("orderNo") orderNo: String?
    ): Flowable<ResponseData<AllowanceDetailEntity>>

    //提交采购单
    @POST("/zmd-vehicle/buyUserEntrance/register")
    fun bingBw(@Body req: RequestBody): Flowable<ResponseData<AllowanceDetailEntity>>

    //查询补贴
    @GET("/zmd-vehicle/buyUserEntrance/querySubsidy")
    fun querySubsidy(@Query("orderNo") orderNo: String?): Flowable<ResponseData<AllowanceEntity>>

    //查询采购单
    @GET("/zmd-vehicle/buyUserEntrance/queryPurchaseInfo")
    fun queryPurchaseInfo(@Query("orderNo") orderNo: String?): Flowable<ResponseData<AllowanceEntity>>

    //查询车辆信息
    @GET("/zmd-vehicle/buyUserEntrance/getCarInfo/{id}")
    fun getCarInfo(@Path("id") id: String?): Flowable<ResponseData<CarInfoEntity>>

    //查询车辆重量
    @POST("/zmd-vehicle/buyUserEntrance/getCarWeight")
    fun getCarWeight(@Body req: RequestBody): Flowable<ResponseData<CarInfoEntity>>

    //新增补贴发放
    @POST("/zmd-vehicle/buyUserEntrance/addReceive")
    fun addReceive(@Body req: RequestBody): Flowable<ResponseData<AllowanceReceive>>

    //补贴审核
    @PUT("/zmd-vehicle/buyUserEntrance/audit")
    fun audit(@Body req: RequestBody): Flowable<ResponseData<Any>>

    //补贴发放列表
    @POST("/zmd-vehicle/buyUserEntrance/getReceiveList")
    fun getReceiveList(@Body req: RequestBody): Flowable<ResponseData<ListData<AllowanceReceive>>>

    //补贴发放详情
    @GET("/zmd-vehicle/buyUserEntrance/getReceiveDetail")
    fun getReceiveDetail(@Query("receiveNo") receiveNo: String?): Flowable<ResponseData<AllowanceReceiveDetail>>

    //获取菜市场
    @GET("/zmd-vehicle/baseInfo/getBws")
    fun getBws(): Flowable<ResponseData<ArrayList<BridgeEntity>>>

    //获取当前菜市场
    @GET("/zmd-vehicle/baseInfo/getCurrentBw")
    fun getCurrentBw(): Flowable<ResponseData<BridgeEntity>>

    //绑定买家
    @POST("/zmd-vehicle/buyUserEntrance/bindBuyUser")
    fun bindBuyUser(@Query("id") id: String?, @Query("phone") phone: String?): Flowable<ResponseData<Any>>

    //查询补贴发放情况
    @POST("/zmd-vehicle/buyUserEntrance/querySubsidyReceived")
    fun querySubsidyReceived(@Body req: RequestBody): Flowable<ResponseData<SubsidyReceivedResult>>

    //关联菜市场
    @POST("/zmd-vehicle/baseInfo/bingBw/{id}")
    fun bingBw(@Path("id") bwId: String?): Flowable<ResponseData<Any>>

    //获取菜市场推送
    @POST("/zmd-vehicle/baseInfo/getBwPush")
    fun getBwPush(): Flowable<ResponseData<JsonObject>>

    //修改菜市场推送
    @POST("/zmd-vehicle/baseInfo/editBwPush")
    fun editBwPush(@Body req: RequestBody): Flowable<ResponseData<Any>>

    //撤销补贴
    @PUT("/zmd-vehicle/buyUserEntrance/revokeReceive")
    fun revokeReceive(@Query("receiveNo") receiveNo: String?): Flowable<ResponseData<Any>>

    //搜索订单号
    @POST("/zmd-vehicle/buyUserEntrance/getReceiveNo")
    fun searchOrderNo(@Body req: RequestBody): Flowable<ResponseData<ListData<AllowanceEntity>>>

    //获取补贴订单列表
    @POST("/zmd-vehicle/buyUserEntrance/getList")
    fun getList(@Body req: RequestBody): Flowable<ResponseData<ListData<AllowanceEntity>>>

    //验证缴费码
    @POST("/zmd-vehicle/buyUserEntrance/verifyPaymentCode")
    fun verifyPaymentCode(@Body req: RequestBody): Flowable<ResponseData<Any>>

    //获取打印链接前缀
    @POST("/zmd-vehicle/buyUserEntrance/getPrintUrlPrefix")
    fun getPrintUrlPrefix(): Flowable<ResponseData<JsonObject>>
}
