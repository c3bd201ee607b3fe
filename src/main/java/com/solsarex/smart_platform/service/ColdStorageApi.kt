/*
 * Declares the Retrofit endpoints for the cold-storage module. They cover warehouses and storage
 * sites, package types, couriers, the home to-do summary and order lists, order detail, creation
 * and update, fee calculation, frequently bought products, order assignment and outbound products.
 * Each call returns a cold Flowable wrapping ResponseData and runs only when subscribed.
 * Parameters take three forms: form fields for keyword filters, raw RequestBody objects built by
 * the caller, and OrderEntity objects that Retrofit serializes with whatever converter its
 * instance is built with.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.entity.cold_storage.FeeResult
import com.solsarex.smart_platform.entity.cold_storage.HomeData
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.entity.cold_storage.PackageType
import com.solsarex.smart_platform.entity.cold_storage.ProductFee
import com.solsarex.smart_platform.entity.cold_storage.StatisticsData
import com.solsarex.smart_platform.entity.cold_storage.Warehouse
import com.solsarex.smart_platform.entity.cold_storage.WarehouseTop

import io.reactivex.rxjava3.core.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ColdStorageApi {
    /**
     * app端 查看所有门店与库区信息
     */
    @GET("/zmd-admin/warehouse/allWarehouses")
    fun allWarehouses(): Flowable<ResponseData<List<WarehouseTop>>>

    /**
     * app端 查看所有包装类型
     */
    @FormUrlEncoded
    @POST("/zmd-admin/packagesType/allPackagesTypeList")
    fun allPackagesTypeList(@Field("keyword") keyword:String?): Flowable<ResponseData<List<PackageType>>>

    /**
     * app端 获取配送人员列表
     * @param keyword
     */
    @FormUrlEncoded
    @POST("/zmd-admin/pc/records/deliverList")
    fun deliverList(@Field("keyword") keyword: String?): Flowable<ResponseData<List<UserInfo>>>

    /**
     * app端 当前我的待办事项
     */
    @POST("/zmd-admin/app/records/homeMyToDoList")
    fun homeMyToDoList(): Flowable<ResponseData<HomeData>>

    /**
     * app端 用户下所有订单列表
     */
    @POST("/zmd-admin/app/records/recordsList")
    fun recordsList(@Body req: RequestBody): Flowable<ResponseData<ListData<OrderEntity>>>

    /**
     * app端 首页订单列表
     */
    @POST("/zmd-admin/app/records/homeRecordsList")
    fun homeRecordsList(@Body req:RequestBody): Flowable<ResponseData<ListData<OrderEntity>>>

    /**
     * Posts the caller's filter body and returns courier fee statistics as StatisticsData.
     */
    @POST("/zmd-admin/app/records/courierFeeStat")
    fun courierFeeStat(@Body req: RequestBody): Flowable<ResponseData<StatisticsData>>

    /**
     * app端 订单详情
     */
    @POST("/zmd-admin/app/records/recordsDetail")
    fun recordsDetail(@Body req:RequestBody): Flowable<ResponseData<OrderEntity>>

    /**
     * app端 采购入贷
     */
    @POST("/zmd-admin/app/records/registerRecords")
    fun registerRecords(@Body orderEntity: OrderEntity): Flowable<ResponseData<Any>>

    /**
     *  app端 修改订单
     */
    @POST("/zmd-admin/app/records/updateRecords")
    fun updateRecords(@Body orderEntity: OrderEntity): Flowable<ResponseData<Any>>

    /**
     * app 获取当前用户所拥有的库区
     */
    @GET("/zmd-admin/warehouse/getWarehouses")
    fun getWarehouses(@Query("id") id: String?, @Query("isCat") isCat: Boolean): Flowable<ResponseData<List<Warehouse>>>

    /**
     * app端 预计算费用
     */
    @POST("/zmd-admin/coldStorageChargeStandard/calculateCost")
    fun calculateCost(@Body req:RequestBody): Flowable<ResponseData<ProductFee>>

    /**
     * app 库区搜索
     * @param keyword
     */
    @GET("/zmd-admin/warehouse/warehouseSiteList")
    fun warehouseSiteList(@Query("keyword") keyword:String?): Flowable<ResponseData<List<Warehouse.Site>>>

    /**
     * 常购商品列表
     */
    @POST("/zmd-admin/app/records/commonProductsList")
    fun commonProductsList(): Flowable<ResponseData<List<OrderEntity.Product>>>

    //统一商品计费
    @POST("/zmd-admin/coldStorageChargeStandard/coldCalculateCostBatch")
    fun coldCalculateCostBatch(@Body req: RequestBody): Flowable<ResponseData<FeeResult>>

    /**
     * Assigns the orders described in the caller's body; the payload is typed Any, so no result
     * fields are modelled.
     */
    @POST("/zmd-admin/app/records/assignRecords")
    fun assignRecords(@Body req: RequestBody): Flowable<ResponseData<Any>>

    /**
     * Undoes an assignment; like assignRecords, it takes a caller-built body and models no result
     * fields.
     */
    @POST("/zmd-admin/app/records/cancelAssignRecords")
    fun cancelAssignRecords(@Body req: RequestBody): Flowable<ResponseData<Any>>

    /**
     * app端 出库商品列表
     */
    @POST("/zmd-admin/app/records/outboundProductsList")
    fun outboundProductsList(@Body req: RequestBody): Flowable<ResponseData<ListData<OrderEntity.Product>>>
}
