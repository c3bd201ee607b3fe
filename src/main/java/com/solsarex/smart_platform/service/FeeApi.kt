/*
 * Declares the Retrofit endpoints for vehicle fees, extra tolls, payment QR codes and refunds,
 * each returning a Flowable of ResponseData. calculateCost and editCost take entity objects that
 * the Retrofit instance's converter serializes. The other POST bodies are prebuilt RequestBody
 * values passed through unchanged, so callers must build their JSON themselves. Every path starts
 * with "/", so Retrofit resolves it against the root of the base URL's host.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.entity.FeeModifyRecord
import com.solsarex.smart_platform.entity.FeeType
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.PayCodeResult
import com.solsarex.smart_platform.entity.RefundDataEntity
import com.solsarex.smart_platform.entity.RefundDetail
import com.solsarex.smart_platform.entity.RefundRecord
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.VehicleDetail

import io.reactivex.rxjava3.core.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FeeApi {

    /**
     * editCost takes the same FeeCalculateResult type that this call returns.
     */
    @POST("/zmd-vehicle/vehicleEntry/calculateCost")
    fun calculateCost(@Body body: VehicleDetail): Flowable<ResponseData<FeeCalculateResult>>

    @POST("/zmd-vehicle/vehicleEntry/editCost")
    fun editCost(@Body body: FeeCalculateResult): Flowable<ResponseData<Any>>

    @GET("/zmd-vehicle/baseInfo/getOtherToll")
    fun getOtherToll(@Query("keyword") keyword: String?): Flowable<ResponseData<List<FeeType>>>

    @POST("/zmd-vehicle/vehicleEntry/addOtherToll2")
    fun addOtherToll(@Body requestBody: RequestBody): Flowable<ResponseData<List<FeeItem>>>

    @GET("/zmd-vehicle/baseInfo/getAllToll")
    fun getAllToll(@Query("keyword") keyword: String?): Flowable<ResponseData<List<FeeType>>>

    @GET("/zmd-vehicle/wisPrepareBudget/list")
    fun getFeeModifyList(@Query("orderNo") orderNo: String?): Flowable<ResponseData<List<FeeModifyRecord>>>

    @GET("/zmd-vehicle/vehicleEntry/getRefundPreData")
    fun getRefundPreData(@Query("orderNo") orderNo: String?): Flowable<ResponseData<RefundDataEntity>>

    @POST("/zmd-vehicle/vehicleEntry/payOrder")
    fun payOrder(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    /**
     * getQrcCode and getPayResult both decode the response as PayCodeResult.
     */
    @POST("/zmd-order/wis-bill/NHPayQRCode")
    fun getQrcCode(@Body requestBody: RequestBody): Flowable<ResponseData<PayCodeResult>>

    @POST("/zmd-order/payment/NHConfirmTrace")
    fun getPayResult(@Body requestBody: RequestBody): Flowable<ResponseData<PayCodeResult>>

    @POST("/zmd-vehicle/vehicleEntry/refund")
    fun refund(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    /**
     * Results arrive wrapped in ListData, and any paging fields must be included in the caller's
     * body.
     */
    @POST("/zmd-vehicle/vehicleEntry/refundList")
    fun getRefundList(@Body body: RequestBody): Flowable<ResponseData<ListData<RefundRecord>>>

    @GET("/zmd-vehicle/vehicleEntry/refundDetails")
    fun getRefundDetail(@Query("refundId") refundId: String?): Flowable<ResponseData<RefundDetail>>




    @FormUrlEncoded
    @POST("/zmd-vehicle/vehicleEntry/cancelRefund")
    fun cancelRefund(@Field("refundId") refundId: String?): Flowable<ResponseData<Any>>


}
