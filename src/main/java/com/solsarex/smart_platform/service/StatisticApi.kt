/*
 * Declares the Retrofit endpoints for vehicle statistics. Each method is a POST to a path under
 * /zmd-admin and returns a Flowable of ResponseData wrapping the matching entity. Six of the seven
 * take a ready-made RequestBody, which is sent as the raw request body and which StatisticService
 * builds as JSON; vehicleDataStatisticsTop posts with no body.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.CarModelGrowData
import com.solsarex.smart_platform.entity.CarTypeStatisticData
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.VechicleStatisticsTop
import com.solsarex.smart_platform.entity.VehicleDataStatistics
import com.solsarex.smart_platform.entity.VehicleFlowData
import com.solsarex.smart_platform.entity.VehicleMerchantListData
import com.solsarex.smart_platform.entity.VehicleTotalData

import io.reactivex.rxjava3.core.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every path starts with "/", so Retrofit resolves it against the root of the base URL's host and
 * drops any path segment the base URL carries. Implementations come from Retrofit.create, as
 * StatisticService shows.
 */
interface StatisticApi {

    /**
     * 车型大屏统计车辆数
     */
    @POST("/zmd-admin/vehicleStatistics/countEntryCarsInCarModels")
    fun countEntryCarsInCarModels(@Body body: RequestBody): Flowable<ResponseData<List<VehicleFlowData>>>

    /**
     * 统计大屏车辆类型车辆数
     */
    @POST("/zmd-admin/vehicleStatistics/countEntryCarsInVehicleTypes")
    fun countEntryCarsInVehicleTypes(@Body body: RequestBody): Flowable<ResponseData<VehicleTotalData>>

    /**
     * 各车型数据统计
     */
    @POST("/zmd-admin/statistics/vehicleDataStatisticsForCarModel")
    fun vehicleDataStatisticsForCarModel(@Body body: RequestBody): Flowable<ResponseData<CarTypeStatisticData>>

    /**
     * 各车型数据增长统计
     */
    @POST("/zmd-admin/statistics/vehicleDataStatisticsForCarModelGrow")
    fun vehicleDataStatisticsForCarModelGrow(@Body body: RequestBody): Flowable<ResponseData<CarModelGrowData>>

    /**
     * 各车型统计
     */
    @POST("/zmd-admin/statistics/vehicleDataStatisticsForCarType")
    fun vehicleDataStatisticsForCarType(@Body body: RequestBody): Flowable<ResponseData<VehicleDataStatistics>>

    /**
     * 统计数据最高车辆和商户
     */
    @POST("/zmd-admin/statistics/vehicleDataStatisticsTop")
    fun vehicleDataStatisticsTop(): Flowable<ResponseData<VechicleStatisticsTop>>

    /**
     * 车辆进场数据统计
     */
    @POST("/zmd-admin/statistics/vehicleEntryStatisticsForShop")
    fun vehicleEntryStatisticsForShop(@Body body: RequestBody): Flowable<ResponseData<VehicleMerchantListData>>
}
