/*
 * Wraps each VehicleApi endpoint in a function that builds the request, sends it through a
 * Retrofit instance from HttpUtils bound to MyApplication.BASE_URL, and returns a Flowable. That
 * Flowable runs the network work on the RxJava io scheduler and delivers results on the Android
 * main thread. The filter-heavy functions build an org.json JSONObject by hand and post it as a
 * UTF-8 JSON RequestBody, reservation calls pass a VehicleDetail straight through, and lookups
 * pass query strings. The object keeps no state, so its functions can be called in any order, and
 * nothing is sent until the caller subscribes.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.entity.VehicleItem
import com.solsarex.smart_platform.utils.HttpUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless singleton: every function asks HttpUtils for the API on each call instead of holding
 * it in a field.
 */
object VehicleService {

    /**
     * payState has a default but the parameters after it do not, so a caller that skips payState
     * must pass the following arguments by name.
     */
    fun getVehicleEntryList(
        pageNum: Int,
        pageSize: Int,
        productId: String?,
        carModelId: String?,
        startDate: String?,
        endDate: String?,
        search: String?,
        states: ArrayList<Int>,
        payState: Int = -1,
        payStartTime: String?,
        payEndTime: String?,
        regionId: ArrayList<String>?,
        sellerId: String?,
        maxAmount: String?,
        minAmount: String?,
        proId: String? = "",
        goodsType: String?
    ): Flowable<ResponseData<ListData<VehicleItem>>> {
        // org.json removes the key when put receives null, so a null filter is absent from the
        // body rather than sent as JSON null.
        val json = JSONObject()
        json.put("pageNum", pageNum)
        json.put("pageSize", pageSize)
        json.put("productId", productId)
        json.put("carModelId", carModelId)
        json.put("startDate", startDate)
        json.put("endDate", endDate)
        json.put("payStartTime", payStartTime)
        json.put("payEndTime", payEndTime)
        json.put("search", search)
        json.put("maxAmount", maxAmount)
        json.put("minAmount", minAmount)
        // proId defaults to an empty string, not null, so in the default case the key is still
        // sent, with an empty value.
        json.put("proId", proId)
        // The sellerId argument reaches the server under the key userId.
        json.put("userId", sellerId)
        if (goodsType != null) json.put("goodsType", goodsType)
        // regionId becomes a JSON array only when the list is non-null; an empty list still sends
        // an empty array.
        if (regionId != null) {
            val regionIdArr = JSONArray()
            for (idItem in regionId) {
                regionIdArr.put(idItem)
            }
            json.put("regionId", regionIdArr)
        }
        // states is always sent, even when empty: [1, 2] gives "states":[1,2] and an empty list
        // gives "states":[].
        val statesArr = JSONArray()
        for (stateItem in states) {
            statesArr.put(stateItem)
        }
        json.put("states", statesArr)
        // -1 means no payment-state filter: payState = -1 leaves the key out, while payState = 0
        // sends "payState":0.
        if (payState != -1) json.put("payState", payState)
        // The media type sets the JSON content type and makes the string body encode as UTF-8.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        // subscribeOn moves the HTTP call onto the io scheduler, and observeOn delivers results
        // and errors on the main thread so subscribers can update views directly.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .getVehicleEntryList(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Builds the same body shape as getVehicleEntryList, with three differences: states is a
     * single Int, notShowChargeZero is always present, and there is no userId or goodsType key.
     */
    fun getPaymentList(
        pageNum: Int,
        pageSize: Int,
        productId: String?,
        carModelId: String?,
        startDate: String?,
        endDate: String?,
        search: String?,
        states: Int,
        payState: Int = -1,
        payStartTime: String?,
        payEndTime: String?,
        regionId: ArrayList<String>?,
        maxAmount: String?,
        minAmount: String?,
        notShowChargeZero: Boolean,
        proId: String? = ""
    ): Flowable<ResponseData<ListData<VehicleItem>>> {
        val json = JSONObject()
        json.put("pageNum", pageNum)
        json.put("pageSize", pageSize)
        json.put("productId", productId)
        json.put("carModelId", carModelId)
        json.put("startDate", startDate)
        json.put("endDate", endDate)
        json.put("payStartTime", payStartTime)
        json.put("payEndTime", payEndTime)
        json.put("search", search)
        json.put("maxAmount", maxAmount)
        json.put("minAmount", minAmount)
        json.put("proId", proId)
        json.put("notShowChargeZero", notShowChargeZero)
        if (regionId != null) {
            val regionIdArr = JSONArray()
            for (idItem in regionId) {
                regionIdArr.put(idItem)
            }
            json.put("regionId", regionIdArr)
        }
        // -1 means no state filter and leaves states out. Any other value is wrapped in a
        // one-element array, so 3 becomes "states":[3], the same array form getVehicleEntryList
        // sends.
        if (states != -1) {
            val stateArr = JSONArray()
            stateArr.put(states)
            json.put("states", stateArr)
        }
        if (payState != -1) json.put("payState", payState)

        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .getPaymentList(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * id travels as a query parameter, and Retrofit drops it from the URL when it is null.
     */
    fun getVehicleEntryDetail(
        id: String?
    ): Flowable<ResponseData<VehicleDetail>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .getVehicleEntryDetail(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches the same VehicleDetail shape, but by order number instead of by id.
     */
    fun getVehicleEntryDetailByOrderNo(
        orderNo: String?
    ): Flowable<ResponseData<VehicleDetail>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .getVehicleEntryDetailByOrderNo(orderNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The reservation calls send the VehicleDetail as the body unchanged; the converter of the
     * Retrofit instance decides how it becomes JSON.
     */
    fun reserveBatch(detail: VehicleDetail): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .reserveBatch(detail)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun reserveAudit(detail: VehicleDetail): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .reserveAudit(detail)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Differs from reserveAudit only in the endpoint it posts to.
     */
    fun reserveAuditVegetable(detail: VehicleDetail): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .reserveAuditVegetable(detail)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun reserveEdit(detail: VehicleDetail): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .reserveEdit(detail)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Differs from reserveEdit only in the endpoint it posts to.
     */
    fun reserveEditVegetable(detail: VehicleDetail): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .reserveEditVegetable(detail)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * orderNo is required, while note is optional and left out of the body when null.
     */
    fun revokeEntrance(
        orderNo: String,
        note: String?
    ): Flowable<ResponseData<Any>> {
        val json = JSONObject()
        json.put("orderNo", orderNo)
        if (note != null) json.put("note", note)

        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .revokeEntrance(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun saveWisBillsExplain(
        orderNo: String?,
        wisExplain: String?
    ): Flowable<ResponseData<Any>> {
        // Both values are put as given, and a null one disappears from the body, so the server may
        // receive only one of them.
        val json = JSONObject()
        json.put("orderNo", orderNo)
        json.put("wisExplain", wisExplain)
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .saveWisBillsExplain(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Either argument may be null, and only the non-null ones reach the query string.
     */
    fun getSimplePrepare(orderNo: String?, id: String?): Flowable<ResponseData<VehicleItem>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .getSimplePrepare(orderNo, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun editPrepareInfo(
        actual: String?,
        carNumber: String?,
        prepareId: String?,
        sellerId: String?,
        shopName: String?,
        weight: String?
    ): Flowable<ResponseData<Any>> {
        // All six fields are sent as strings, weight and actual included, and any null among them
        // is left out of the JSON body.
        val json = JSONObject()
        json.put("actual", actual)
        json.put("carNumber", carNumber)
        json.put("prepareId", prepareId)
        json.put("sellerId", sellerId)
        json.put("shopName", shopName)
        json.put("weight", weight)
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        // Like every function here, this returns without sending anything. The request starts on
        // subscription, and each new subscription sends it again.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(VehicleApi::class.java)
            .editPrepareInfo(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
