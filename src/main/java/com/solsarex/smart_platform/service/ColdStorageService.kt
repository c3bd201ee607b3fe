/*
 * Wraps the cold-storage endpoints of ColdStorageApi for callers as RxJava Flowables. Every
 * function builds the API proxy with HttpUtils.retrofit(MyApplication.BASE_URL), calls one
 * endpoint and returns the result composed with RxHelper.ioMainThread(). Functions with several or
 * structured inputs first assemble an org.json JSONObject, serialize it and wrap it in a UTF-8
 * JSON RequestBody. The rest pass their arguments or entity straight to the API method. The object
 * holds no fields, so calls share no state and need no particular order.
 */
package com.solsarex.smart_platform.service

import cn.solsarex.android.common.http.flowable.RxHelper

import com.solsarex.smart_platform.MyApplication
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
import com.solsarex.smart_platform.ui.module.cold_storage.OrderListActivity
import com.solsarex.smart_platform.utils.HttpUtils

import io.reactivex.rxjava3.core.Flowable

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless singleton: a ColdStorageApi proxy is requested from HttpUtils.retrofit on every call
 * rather than stored here.
 */
object ColdStorageService {
    fun homeMyToDoList(): Flowable<ResponseData<HomeData>> {
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).homeMyToDoList()
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * All three paging and state fields are always sent; for example pageNum 1, pageSize 10, state
     * 0 serializes to {"pageNum":1,"pageSize":10,"state":0}.
     */
    fun homeRecordsList(pageNum: Int, pageSize: Int, state: Int): Flowable<ResponseData<ListData<OrderEntity>>> {
        val params = JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            put("state", state)
        }
        // The JSON text is sent as the raw request body with content type application/json and
        // charset utf-8; later functions repeat this same step.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())

        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).homeRecordsList(body)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * Builds a filter body in which state, keyword and productId are left out when null or empty,
     * and onlyAppointment is sent only when true, never as false. startDate, endDate and payState
     * are put without any check.
     */
    fun recordsList(pageNum: Int, pageSize: Int, state: String?, type: Int, keyword: String?, param: OrderListActivity.Search) : Flowable<ResponseData<ListData<OrderEntity>>> {
        val params =  JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            put("type", type)
            if(!state.isNullOrEmpty()) put("state", state)
            if(!keyword.isNullOrEmpty()) put("keyword", keyword)
            if(param.onlyAppointment) put("onlyAppointment", true)
            put("startDate", param.startDate)
            put("endDate", param.endDate)
            put("payState", param.payState)
            if(!param.productId.isNullOrEmpty()) put("productId", param.productId)
            // When regionId is non-null, its elements are copied in order into an array under the
            // plural key "regionIds", so two ids give a two-element array. An empty collection
            // still sends an empty array, while null omits the key.
            param.regionId?.let {
                put("regionIds", JSONArray().apply {
                    for (p in it) {
                        put(p)
                    }
                })
            }
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).recordsList(body)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * Android's org.json put removes the mapping when given a null value, so a null orderNo
     * produces the body {} rather than a null field.
     */
    fun recordsDetail(orderNo: String?): Flowable<ResponseData<OrderEntity>> {
        val params = JSONObject().apply {
            put("orderNo", orderNo)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).recordsDetail(body)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * keyword is forwarded unchanged to the API method, with no JSON body built.
     */
    fun deliverList(keyword: String?): Flowable<ResponseData<List<UserInfo>>> {
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).deliverList(keyword)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * couriersIds holds the id of each UserInfo in list order. Duplicates are kept, and an empty
     * list sends an empty array.
     */
    fun assignRecords(orderNo: String?, list: ArrayList<UserInfo>): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            put("orderNo",orderNo)
            put("couriersIds", JSONArray().apply {
                for (id in list) {
                    put(id.id)
                }
            })
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).assignRecords(body)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * Sends only orderNo; as in recordsDetail, a null orderNo leaves the body as {}.
     */
    fun cancelAssignRecords(orderNo: String?): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            put("orderNo", orderNo)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).cancelAssignRecords(body)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * The default of null lets callers omit the filter word entirely.
     */
    fun allPackagesTypeList(word: String? = null): Flowable<ResponseData<List<PackageType>>> {
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).allPackagesTypeList(word)
        return source.compose(RxHelper.ioMainThread())
    }

    fun allWarehouses(): Flowable<ResponseData<List<WarehouseTop>>> {
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).allWarehouses()
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * Both the id and the isCat flag are forwarded as separate arguments to getWarehouses.
     */
    fun getWarehouses(id: String?, isCat: Boolean): Flowable<ResponseData<List<Warehouse>>> {
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).getWarehouses(id, isCat)
        return source.compose(RxHelper.ioMainThread())
    }

    fun warehouseSiteList(keyword: String?): Flowable<ResponseData<List<Warehouse.Site>>> {
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).warehouseSiteList(keyword)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * Posts to the same calculateCost endpoint family as coldCalculateCostBatch, but for a single
     * product and with type fixed to the string "2". Any null String argument is dropped from the
     * body by org.json.
     */
    fun calculateCostExit(
        packages: String?,
        coldStorageRecordsProductId: String?,
        isUpdate: Boolean,
        orderNo: String?
    ): Flowable<ResponseData<ProductFee>> {
        val params = JSONObject().apply {
            put("packages", packages)
            put("coldStorageRecordsProductId", coldStorageRecordsProductId)
            // The type is a string, not a number. Per the comment in coldCalculateCostBatch, 2 is
            // the outbound value.
            put("type", "2")
            put("isUpdate", isUpdate)
            put("orderNo", orderNo)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).calculateCost(body)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * The OrderEntity is handed to the API method as is, without the JSONObject step used
     * elsewhere; updateRecords below does the same.
     */
    fun registerRecords(orderEntity: OrderEntity): Flowable<ResponseData<Any>> {
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).registerRecords(orderEntity)
        return source.compose(RxHelper.ioMainThread())
    }

    fun updateRecords(orderEntity: OrderEntity): Flowable<ResponseData<Any>> {
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).updateRecords(orderEntity)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * keyword is omitted when null or empty, while orderNo is always put and disappears only if
     * null.
     */
    fun outboundProductsList(pageNum: Int, pageSize: Int, orderNo: String?, keyword: String?) : Flowable<ResponseData<ListData<OrderEntity.Product>>> {
        val params = JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            put("orderNo", orderNo)
            if (!keyword.isNullOrEmpty()) {
                put("keyword", keyword)
            }
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).outboundProductsList(body)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * Takes no parameters and returns a plain list rather than a paged ListData.
     */
    fun commonProductsList(): Flowable<ResponseData<List<OrderEntity.Product>>> {
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).commonProductsList()
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * A null month yields the body {}.
     */
    fun courierFeeStat(month: String?): Flowable<ResponseData<StatisticsData>> {
        val params = JSONObject().apply {
            put("month", month)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).courierFeeStat(body)
        return source.compose(RxHelper.ioMainThread())
    }

    /**
     * Each product becomes one object with the same five fields, kept in list order, inside
     * productList.
     */
    fun coldCalculateCostBatch(productList: List<OrderEntity.Product>, serviceList: List<OrderEntity.Toll>): Flowable<ResponseData<FeeResult>> {
        val params = JSONObject().apply {
            put("productList", JSONArray().apply {
                for (product in productList) {
                    put(JSONObject().apply {
                        put("coldStorageRecordsProductId", product.coldStorageRecordsProductId)
                        put("packageTypeId", product.packageTypeId)
                        put("packages", product.packages)
                        put("productId", product.productId)
                        put("spec", product.spec)
                    })
                }
            })
            // An empty serviceList sends the one-element array ["0"] instead of []. For example,
            // no tolls gives "tollIds":["0"], while two tolls give their two tollId values in
            // order.
            put("tollIds", JSONArray().apply {
                if (serviceList.isEmpty()) {
                    put("0")
                } else {
                    for (toll in serviceList) {
                        put(toll.tollId)
                    }
                }
            })

            // 1：入库   2：出库
            put("type", "1")
        }
        // The finished body carries productList, tollIds and a type of "1" as a string.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        val source = HttpUtils.retrofit(MyApplication.BASE_URL).create(ColdStorageApi::class.java).coldCalculateCostBatch(body)
        return source.compose(RxHelper.ioMainThread())
    }
}
