package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.Address
import com.solsarex.smart_platform.entity.CarNumberOcr
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.Category
import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.LoadRate
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.entity.ProductCat
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.RegionTop
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.entity.UserInfo

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 通用接口: uploads, downloads, plate OCR and the shared pickers (car types, regions and stalls,
 * products, addresses, field configs, operator buttons, members).
 *
 * Paths start with "/", so Retrofit resolves them against the host root and drops any path segment
 * in the base URL. Nullable query parameters are left out of the URL when null.
 * getCarNumberInfo is the one call sent to the OCR host (CommonService builds its Retrofit with
 * HttpUtils.retrofit2), and download takes a full URL.
 */
interface CommonApi {

    /**
     * 通用download: the URL is used as given, and the body is streamed rather than buffered.
     */
    @Streaming
    @GET
    fun download(@Url url: String?): Observable<ResponseBody>

    /**
     * 图片上传: one multipart part (form field "file"); data holds "url" and "fileId".
     */
    @Multipart
    @POST("/zmd-service-base/file/upload")
    fun uploadImage(@Part image: MultipartBody.Part): Flowable<ResponseData<Map<String, String>>>

    /**
     * 车牌识别 on the OCR host. The body is {"image": base64, "configure": {...}}, and the reply
     * is not wrapped in ResponseData.
     */
    @POST("/rest/160601/ocr/ocr_vehicle_plate.json")
    fun getCarNumberInfo(@Body requestBody: RequestBody): Flowable<CarNumberOcr>

    /**
     * 车型列表
     */
    @GET("/zmd-vehicle/baseInfo/getCarModels")
    fun getCarTypeList(@Query("keyword") keyword: String?): Flowable<ResponseData<List<CarType>>>

    /**
     * 常用车型列表
     */
    @GET("/zmd-vehicle/baseInfo/getCommonCarModels")
    fun getCommonCarTypeList(): Flowable<ResponseData<List<CarType>>>

    /**
     * 区域列表
     */
    @GET("/zmd-property/public/getRegionList")
    fun getRegionList(): Flowable<ResponseData<List<Region>>>

    /**
     * 根据区域ID获取摊位列表
     */
    @GET("/zmd-property/public/getStallsByRegion")
    fun getStallListByRegion(@Query("regionId") id: String?): Flowable<ResponseData<List<Stall>>>

    /**
     * 常用摊位列表
     */
    @GET("/zmd-user/setting/getCommonStalls")
    fun getCommonStallList(): Flowable<ResponseData<List<Stall>>>

    /**
     * 摊位搜索
     */
    @GET("/zmd-property/public/searchStalls")
    fun getStallList(@Query("keyword") keyword: String?): Flowable<ResponseData<List<Stall>>>

    /**
     * 区域与摊位搜索: regions come back as Stall rows with id "0" and the region's id and name.
     */
    @GET("/zmd-property/public/queryRegionsAndStalls")
    fun queryRegionsAndStalls(@Query("keyword") keyword: String?): Flowable<ResponseData<List<Stall>>>

    /**
     * 商品大类项列表
     */
    @GET("/zmd-service-base/base/getProductCats")
    fun getProductCatList(
        @Query("ids") ids: String?,
        @Query("type") type: String?,
        @Query("keyword") keyword: String?
    ): Flowable<ResponseData<List<ProductCat>>>

    /**
     * 常购商品列表
     */
    @GET("/zmd-user/usuallyGoods/list")
    fun getUsuallyGoods(): Flowable<ResponseData<List<Product>>>

    /**
     * 清空常购商品
     */
    @POST("/zmd-user/usuallyGoods/delete")
    fun deleteUsuallyGoods(): Flowable<ResponseData<Any>>

    /**
     * 更新常购商品: {"goodsList":[{"productId","sort"}]}
     */
    @POST("/zmd-user/usuallyGoods/update")
    fun updateUsuallyGoods(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    /**
     * 商品搜索
     */
    @GET("/zmd-service-base/base/searchProduct")
    fun searchProduct(@Query("keyword") keyword: String?): Flowable<ResponseData<List<Product>>>

    /**
     * 装载率列表
     */
    @GET("/zmd-service-base/other/loadingRates")
    fun getLoadList(): Flowable<ResponseData<List<LoadRate>>>

    /**
     * 省列表
     */
    @GET("/zmd-service-base/area/provinces")
    fun getProvinceList(@Query("keyword") keyword: String?): Flowable<ResponseData<List<Address>>>

    /**
     * 市级
     */
    @GET("/zmd-service-base/area/cities")
    fun getCityList(
        @Query("id") id: String?,
        @Query("type") type: Int,
        @Query("keyword") keyword: String?
    ): Flowable<ResponseData<List<Address>>>

    /**
     * 区县级, paged
     */
    @GET("/zmd-service-base/area/countries")
    fun getCountries(
        @Query("keyword") keyword: String?,
        @Query("pageNum") pageNum: Int?,
        @Query("pageSize") pageSize: Int?
    ): Flowable<ResponseData<ListData<Address>>>

    /**
     * 自定义栏目配置 (type 1 or 2)
     */
    @GET("/zmd-admin/fieldConfig/getFieldConfig")
    fun getFieldConfig(@Query("type") type: Int): Flowable<ResponseData<List<FiledConfig>>>

    /**
     * 商品详情配置
     */
    @GET("/zmd-admin/fieldConfig/getProductConfig")
    fun getProductConfig(
        @Query("type") type: Int,
        @Query("proId") proId: String?
    ): Flowable<ResponseData<List<FiledConfig>>>

    /**
     * 区域列表 (top level, with their sub-regions)
     */
    @GET("/zmd-property/public/getRegion")
    fun getRegion(): Flowable<ResponseData<List<RegionTop>>>

    /**
     * 区域下的摊位; isCat goes out as "true" or "false".
     */
    @GET("/zmd-property/public/getStalls")
    fun getStalls(
        @Query("id") id: String?,
        @Query("isCat") isCat: Boolean
    ): Flowable<ResponseData<List<Region>>>

    /**
     * 操作员的按钮权限
     */
    @GET("/zmd-admin/sys-app-menu/userOperateBtn")
    fun userOperateBtn(): Flowable<ResponseData<List<HomeItemEntity>>>

    /**
     * 商铺名称 (用户的档案列表), paged
     */
    @GET("/zmd-user/public/getShopNameWithProperty")
    fun getShopNameWithProperty(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("keyword") keyword: String?
    ): Flowable<ResponseData<ListData<Stall>>>

    /**
     * 产品分类列表
     */
    @GET("/zmd-service-base/base/getAllItemCategory")
    fun getAllItemCategory(@Query("keyword") keyword: String?): Flowable<ResponseData<List<Category>>>

    /**
     * 人员模糊查询
     */
    @GET("/zmd-admin/common/blurryMembers")
    fun blurryMembers(@Query("keyword") keyword: String?): Flowable<ResponseData<ArrayList<UserInfo>>>
}
