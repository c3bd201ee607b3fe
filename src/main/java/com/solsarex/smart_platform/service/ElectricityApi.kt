/*
 * Declares the Retrofit endpoints for meter reading: devices that can be read, a paged log of past
 * readings, reading counts, and saving a reading that also generates a bill. Every call is a POST
 * whose body the caller builds as a RequestBody.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.ElectricityDeviceEntity
import com.solsarex.smart_platform.entity.ElectricityRecordEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.MeterCountEntity
import com.solsarex.smart_platform.entity.ResponseData

import io.reactivex.rxjava3.core.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Each path starts with "/", so Retrofit resolves it from the host root and ignores any path in
 * the base URL. No schedulers are set here, so callers choose the threads.
 */
interface ElectricityApi {

    /**
     * 可抄表设备
     */
    @POST("/zmd-admin/meter/availableDevices")
    fun availableDevices(@Body requestBody: RequestBody): Flowable<ResponseData<ArrayList<ElectricityDeviceEntity>>>

    /**
     * 抄表记录
     */
    @POST("/zmd-admin/meter/readLogList")
    fun readLogList(@Body requestBody: RequestBody): Flowable<ResponseData<ListData<ElectricityRecordEntity>>>

    /**
     * 保存电表读数，并根据读数生成账单
     */
    @POST("/zmd-admin/meter/saveAndGenerateBill")
    fun saveAndGenerateBill(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    /**
     *抄表相关数量
     */
    @POST("/zmd-admin/meter/meterCount")
    fun meterCount( @Body requestBody: RequestBody): Flowable<ResponseData<MeterCountEntity>>

}
