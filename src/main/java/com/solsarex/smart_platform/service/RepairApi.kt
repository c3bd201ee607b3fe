/*
 * Declares the Retrofit endpoints for repair orders: paged listing, fetching, adding, editing,
 * cancelling, assigning, handling, listing repairers and reading comments. Every endpoint is a
 * POST. Some take a body, and others pass only URL query parameters, so callers must supply data
 * in the form each one declares. ResponseData<Any> marks calls with no typed payload.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.CommentEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.RepairEnity
import com.solsarex.smart_platform.entity.RepairParams
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.UserInfo

import io.reactivex.rxjava3.core.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface RepairApi {
    /**
     * Both paging endpoints share the request and result types and differ only in path.
     */
    @POST("/zmd-admin/repair/queryOrderPage")
    fun queryOrderPage(@Body body: RequestBody): Flowable<ResponseData<ListData<RepairEnity>>>

    @POST("/zmd-admin/repair/queryOrderPageForRepairer")
    fun queryOrderPageForRepairer(@Body body: RequestBody): Flowable<ResponseData<ListData<RepairEnity>>>

    @POST("/zmd-admin/repair/getRepairOrder")
    fun getRepairOrder(@Query("repairId") repairId: String?): Flowable<ResponseData<RepairEnity>>

    /**
     * RepairParams is passed as an object, so the converter on the Retrofit instance from
     * HttpUtils produces the body, unlike the raw RequestBody endpoints.
     */
    @POST("/zmd-admin/repair/addRepairOrder")
    fun addRepairOrder(@Body params: RepairParams): Flowable<ResponseData<Any>>

    @POST("/zmd-admin/repair/cancelRepairOrder")
    fun cancelRepairOrder(@Query("repairOrderId") repairOrderId: String?): Flowable<ResponseData<Any>>

    @POST("/zmd-admin/repair/assignRepairOrder")
    fun assignRepairOrder(@Body body: RequestBody): Flowable<ResponseData<Any>>

    @POST("/zmd-admin/repair/editRepairOrder")
    fun editRepairOrder(@Body params: RepairParams): Flowable<ResponseData<Any>>

    @POST("/zmd-admin/repair/queryRepairerList")
    fun queryRepairerList(@Query("keyword") keyword: String?): Flowable<ResponseData<List<UserInfo>>>

    @POST("/zmd-admin/repair/doOrderHandle")
    fun doOrderHandle(@Body body: RequestBody): Flowable<ResponseData<Any>>

    /**
     * repairId is a non-null String here, so unlike getRepairOrder the parameter is always
     * present.
     */
    @POST("/zmd-admin/repair/getComment")
    fun getComment(@Query("repairId") repairId: String): Flowable<ResponseData<CommentEntity>>
}
