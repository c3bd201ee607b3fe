/*
 * Declares the Retrofit endpoints for product reference data (units, pack types, category trees)
 * and for product creation, each returning a Flowable of ResponseData. The paths begin with "/",
 * so Retrofit resolves them against the host of the base URL and drops any path the base URL
 * carries.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.PackType
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.entity.ProductCategory
import com.solsarex.smart_platform.entity.ProductCategoryTop
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.Unit

import io.reactivex.rxjava3.core.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ProductApi {
    @GET("/zmd-service-base/other/units")
    fun getUnitList(): Flowable<ResponseData<List<Unit>>>

    /**
     * A null keyword drops the query parameter, so the request carries no keyword filter.
     */
    @GET("/zmd-service-base/base/queryPackTypeList")
    fun getPackTypeList(
        @Query("keyword") keyword: String?
    ): Flowable<ResponseData<List<PackType>>>

    @GET("/zmd-service-base/base/catTypes")
    fun getProductCategory(): Flowable<ResponseData<List<ProductCategoryTop>>>

    /**
     * isCat is always sent as true or false, while a null id is left off the URL.
     */
    @GET("/zmd-service-base/base/getCatTypes")
    fun getCatTypes(
        @Query("id") id: String?,
        @Query("isCat") isCat: Boolean
    ): Flowable<ResponseData<List<ProductCategory>>>

    /**
     * The body is built by ProductService.addProduct.
     */
    @POST("/zmd-admin/goods")
    fun addProduct(@Body requestBody: RequestBody): Flowable<ResponseData<Product>>
}
