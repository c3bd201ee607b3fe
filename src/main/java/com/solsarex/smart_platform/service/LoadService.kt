/*
 * Builds JSON request bodies for load orders and sends them through a LoadApi instance created
 * from HttpUtils.retrofit(MyApplication.BASE_URL). The orders are listed, fetched, completed,
 * fee-calculated, edited and given a payment code. Every method returns a Flowable composed with
 * RxHelper.ioMainThread(), and no request goes out until the caller subscribes. Several methods
 * read the stored "sp_user_type" string at call time to choose field values, so the same arguments
 * can produce different bodies for different user types. Bodies are the JSONObject's string form,
 * sent as UTF-8 application/json.
 */
package com.solsarex.smart_platform.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.common.util.SpUtils

import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.LoadFeeResult
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.entity.load.PayInfo
import com.solsarex.smart_platform.ui.module.load.LoadListActivity
import com.solsarex.smart_platform.utils.HttpUtils

import io.reactivex.rxjava3.core.Flowable

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

object LoadService {
    /**
     * Builds the paged list query. Each optional filter is added only when it is non-null, so a
     * missing key means no filtering on that field.
     */
    fun getLoadList(
        pageNum: Int,
        pageSize: Int,
        state: Int,
        keyword: String?,
        search: LoadListActivity.Search
    ): Flowable<ResponseData<ListData<LoadEntity>>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        keyword?.let {
            jsonObject.put("word", it)
        }
        search.startDate?.let {
            jsonObject.put("startTime", it)
        }
        search.endDate?.let {
            jsonObject.put("endTime", it)
        }
        // A state of 1 sends "1" and 2 sends "0". Any other value, such as 0, adds no state key at
        // all.
        if (state == 1) {
            jsonObject.put("state", "1")
        } else if (state == 2) {
            jsonObject.put("state", "0")
        }
        search.payState?.let {
            jsonObject.put("payState", it)
        }
        search.sellerId?.let {
            jsonObject.put("sellerId", it)
        }
        search.isSubscribe?.let {
            jsonObject.put("isSubscribe", it)
        }
        // Maps the stored user type to the request type. "2" gives "1", and any other result of
        // SpUtils.getString gives "2".
        var type = "1"
        if (SpUtils.getString("sp_user_type") != "2") {
            type = "2"
        }
        jsonObject.put("type", type)
        // Each regionId element is appended in order to areaIds. An empty collection still sends
        // an empty array, while null leaves the key out.
        search.regionId?.let {
            val array = JSONArray()
            for (s in it) {
                array.put(s)
            }
            jsonObject.put("areaIds", array)
        }
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        // The Retrofit interface is created anew on each call, and the HTTP request runs only on
        // subscription.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(LoadApi::class.java)
            .getLoadList(body).compose(RxHelper.ioMainThread())
    }

    fun getLoadDetail(id: String?): Flowable<ResponseData<LoadEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(LoadApi::class.java)
            .getLoadDetail(id).compose(RxHelper.ioMainThread())
    }

    fun affirmComplete(id: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(LoadApi::class.java)
            .affirmComplete(id).compose(RxHelper.ioMainThread())
    }

    /**
     * The transferType argument goes out under the key "service". Each product becomes one entry
     * in "good", with handleNumber sent as amount, unit as chargeUnit, productId as sellerGoodId
     * and classifyId as sellerProductCatsId. An empty list sends an empty array.
     */
    fun countSteveTransferFee(
        products: List<LoadEntity.Product>,
        regionId: String?,
        propertyId: String?,
        clientType: String?,
        transferType: String?
    ): Flowable<ResponseData<LoadFeeResult>> {
        val jsonObject = JSONObject()
        regionId?.let {
            jsonObject.put("regionId", it)
        }
        propertyId?.let {
            jsonObject.put("propertyId", it)
        }
        clientType?.let {
            jsonObject.put("clientType", it)
        }
        transferType?.let {
            jsonObject.put("service", it)
        }
        val array = JSONArray()
        for (product in products) {
            val obj = JSONObject()
            obj.put("amount", product.handleNumber)
            obj.put("chargeUnit", product.unit)
            obj.put("sellerGoodId", product.productId)
            obj.put("sellerProductCatsId", product.classifyId)
            array.put(obj)
        }
        jsonObject.put("good", array)
        // Uses the same mapping as type in getLoadList: user type "2" gives chargeType "1", and
        // anything else gives "2".
        jsonObject.put("chargeType", if (SpUtils.getString("sp_user_type") == "2") "1" else "2")
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(LoadApi::class.java)
            .countSteveTransferFee(body).compose(RxHelper.ioMainThread())
    }

    /**
     * orderId, areaId and stallId are added only when detail and that field are both non-null.
     */
    fun edit(
        detail: LoadEntity?,
        products: List<LoadEntity.Product>,
        serviceRemark: String,
        serviceImgs: List<UploadImageBean>
    ): Flowable<ResponseData<Any>> {
        val jsonObject = JSONObject()
        detail?.let {
            detail.orderId?.let {
                jsonObject.put("orderId", it)
            }
        }
        detail?.let {
            detail.areaId?.let {
                jsonObject.put("areaId", it)
            }
        }
        detail?.let {
            detail.stallId?.let {
                jsonObject.put("stallId", it)
            }
        }
        // Only user type "3" sends transferType. With no braces, the if covers just the next line,
        // so userGenrev below is put for every user type.
        if (SpUtils.getString("sp_user_type") == "3")
            // Android's org.json removes a key when null is put, so a null detail or transferType
            // leaves transferType out of the body.
            jsonObject.put("transferType", detail?.transferType)
        jsonObject.put("userGenrev",  detail?.userGenrev)
        val array = JSONArray()
        // Unlike the fee request, products keep their own field names here, including name and
        // handlePrice.
        for (product in products) {
            val obj = JSONObject()
            obj.put("name", product.name)
            obj.put("handlePrice", product.handlePrice)
            obj.put("handleNumber", product.handleNumber)
            obj.put("unit", product.unit)
            obj.put("productId", product.productId)
            obj.put("classifyId", product.classifyId)
            array.put(obj)
        }
        jsonObject.put("orderItems", array)
        jsonObject.put("serviceRemark", serviceRemark)
        // price is omitted when detail or its price is null.
        jsonObject.put("price", detail?.price)
        val imgs = JSONArray()
        // Only each image's url is sent, in list order. An empty list yields an empty
        // serviceRemarkImgs array.
        for (serviceImg in serviceImgs) {
            imgs.put(serviceImg.url)
        }
        jsonObject.put("serviceRemarkImgs", imgs)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(LoadApi::class.java)
            .edit(body).compose(RxHelper.ioMainThread())
    }

    /**
     * Both values are put even when null, which removes the key. With both null, the body is {}.
     */
    fun generatePayment3DCode(orderCode: String?, amount: String?): Flowable<ResponseData<PayInfo>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderCode", orderCode)
        jsonObject.put("paymentAmount", amount)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(LoadApi::class.java)
            .generatePayment3DCode(body).compose(RxHelper.ioMainThread())
    }
}
