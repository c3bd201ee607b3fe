/*
 * Declares the Retrofit endpoints for unloading records, fee calculation, payment code creation
 * and record editing. Paths are relative to the base URL of the Retrofit instance that creates
 * this interface. POST methods take a ready JSON RequestBody, and GET methods pass ids as query
 * parameters. Each returns a Flowable of ResponseData holding the typed result, or Any where no
 * result type is declared.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.LoadFeeResult
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.entity.load.PayInfo
import io.reactivex.rxjava3.core.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoadApi {
    /**
     * 卸载记录列表
     */
    @POST("zmd-admin/app/stevedoresHistory/list")
    fun getLoadList(@Body requestBody: RequestBody): Flowable<ResponseData<ListData<LoadEntity>>>

    /**
     * 卸载记录
     */
    @GET("zmd-admin/app/stevedoresHistory/detail")
    fun getLoadDetail(@Query(value = "id") id: String?): Flowable<ResponseData<LoadEntity>>

    /**
     * orderId goes in the query string; Retrofit leaves a null query value out of the URL.
     */
    @GET("zmd-admin/wisOsHandlingHomeRecords/affirmComplete")
    fun affirmComplete(@Query("orderId") orderId: String?): Flowable<ResponseData<Any>>

    @POST("zmd-admin/wisSteveTransferCharge/countSteveTransferFee")
    fun countSteveTransferFee(@Body requestBody: RequestBody): Flowable<ResponseData<LoadFeeResult>>

    /**
     * Unlike the other endpoints, this path is under zmd-order rather than zmd-admin; the response
     * is parsed as PayInfo.
     */
    @POST("zmd-order/payment/createQrCodeConductPay")
    fun generatePayment3DCode(@Body requestBody: RequestBody): Flowable<ResponseData<PayInfo>>

    @POST("zmd-admin/app/stevedoresHistory/edit")
    fun edit(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

}
