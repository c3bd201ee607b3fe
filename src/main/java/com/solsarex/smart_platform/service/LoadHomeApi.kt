/*
 * Declares the Retrofit endpoints under wisOsHandlingHomeRecords: two header-info queries, work
 * sign-in, order receiving and the paged sign record list. Only getSignRecordList takes a body.
 * receiveOrders sends orderId as a query parameter, which Retrofit drops when null.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.load.LoadHomeData
import com.solsarex.smart_platform.entity.load.SignRecord
import io.reactivex.rxjava3.core.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoadHomeApi {

    @GET("zmd-admin/wisOsHandlingHomeRecords/headInfo")
    fun getHeadInfo(): Flowable<ResponseData<LoadHomeData>>

    @GET("zmd-admin/wisOsHandlingHomeRecords/handleHeadInfo")
    fun getHeadInfo2(): Flowable<ResponseData<LoadHomeData>>

    /**
     * A POST with no body parameter, so the request carries no payload from the caller.
     */
    @POST("zmd-admin/wisOsHandlingHomeRecords/signInWork")
    fun signInWork(): Flowable<ResponseData<Any>>

    @GET("zmd-admin/wisOsHandlingHomeRecords/receiveOrders")
    fun receiveOrders(@Query("orderId") orderId: String?): Flowable<ResponseData<Any>>

    @POST("zmd-admin/wisOsHandlingHomeRecords/signRecords")
    fun getSignRecordList(@Body requestBody: RequestBody): Flowable<ResponseData<ListData<SignRecord>>>
}
