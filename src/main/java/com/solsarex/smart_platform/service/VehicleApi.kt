/*
 * Declares the Retrofit endpoints for vehicle entry records and seller prepare records. Retrofit
 * builds the implementation, and VehicleService creates it, shapes the arguments and sets the
 * threads. The list, revoke, explain and prepare-edit calls take a prebuilt JSON RequestBody. The
 * reservation calls take a VehicleDetail that the Retrofit converter serializes, and the lookups
 * pass query parameters. Each method returns a cold Flowable wrapping ResponseData, so no request
 * goes out until something subscribes.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.entity.VehicleItem
import io.reactivex.rxjava3.core.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface VehicleApi {
    /**
     * Every path here begins with a slash, so Retrofit resolves it from the host root of the base
     * URL and drops any path segment the base URL carries.
     */
    @POST("/zmd-vehicle/vehicleEntry/list")
    fun getVehicleEntryList(@Body body: RequestBody): Flowable<ResponseData<ListData<VehicleItem>>>

    @POST("/zmd-vehicle/vehicleEntry/paymentList")
    fun getPaymentList(@Body body: RequestBody): Flowable<ResponseData<ListData<VehicleItem>>>

    /**
     * When id is null, Retrofit leaves the parameter out of the query string instead of sending an
     * empty value.
     */
    @GET("/zmd-vehicle/vehicleEntry/getEntryInfo")
    fun getVehicleEntryDetail(@Query("id") id: String?): Flowable<ResponseData<VehicleDetail>>

    @GET("/zmd-vehicle/vehicleEntry/getEntryInfoByOrderNo")
    fun getVehicleEntryDetailByOrderNo(@Query("orderNo") orderNo: String?): Flowable<ResponseData<VehicleDetail>>

    @POST("/zmd-vehicle/vehicleEntry/reserveBatch")
    fun reserveBatch(@Body body: VehicleDetail): Flowable<ResponseData<Any>>

    @POST("/zmd-vehicle/vehicleEntry/reserveAudit")
    fun reserveAudit(@Body body: VehicleDetail): Flowable<ResponseData<Any>>

    @POST("/zmd-vehicle/vehicleEntry/reserveAuditVegetable")
    fun reserveAuditVegetable(@Body body: VehicleDetail): Flowable<ResponseData<Any>>

    @POST("/zmd-vehicle/vehicleEntry/reserveEdit")
    fun reserveEdit(@Body body: VehicleDetail): Flowable<ResponseData<Any>>

    @POST("/zmd-vehicle/vehicleEntry/reserveEditVegetable")
    fun reserveEditVegetable(@Body body: VehicleDetail): Flowable<ResponseData<Any>>

    @POST("/zmd-vehicle/vehicleEntry/revokeEntrance")
    fun revokeEntrance(@Body body: RequestBody): Flowable<ResponseData<Any>>

    @POST("/zmd-vehicle/vehicleEntry/saveWisBillsExplan")
    fun saveWisBillsExplain(@Body body: RequestBody): Flowable<ResponseData<Any>>

    /**
     * Either query value may be null. Retrofit omits null ones, so the server may receive only
     * orderNo, only id, or neither.
     */
    @GET("/zmd-vehicle/wisSellerPrepare/getSimplePrepare")
    fun getSimplePrepare(@Query("orderNo") orderNo: String?, @Query("id") id: String?): Flowable<ResponseData<VehicleItem>>

    @POST("/zmd-vehicle/wisSellerPrepare/editPrepareInfo")
    fun editPrepareInfo(@Body body: RequestBody): Flowable<ResponseData<Any>>
}
