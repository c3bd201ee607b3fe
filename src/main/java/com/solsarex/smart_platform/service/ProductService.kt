/*
 * Wraps the ProductApi calls for UI code. Each method builds the interface from
 * HttpUtils.retrofit(MyApplication.BASE_URL), runs the request on the RxJava io scheduler via
 * subscribeOn, and delivers results on the Android main thread via observeOn. Only addProduct
 * builds a JSON body, and the other methods pass their arguments straight through as query
 * parameters or none. Nothing is sent until subscription.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.PackType
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.entity.ProductCategory
import com.solsarex.smart_platform.entity.ProductCategoryTop
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.Unit
import com.solsarex.smart_platform.utils.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

object ProductService {
    /**
     * subscribeOn(io) keeps the blocking HTTP call off the main thread. observeOn(mainThread) lets
     * subscribers update views directly.
     */
    fun getUnitList(): Flowable<ResponseData<List<Unit>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ProductApi::class.java)
            .getUnitList().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The keyword is passed unchanged, and null means no keyword query parameter.
     */
    fun getPackTypeList(keyword: String?): Flowable<ResponseData<List<PackType>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ProductApi::class.java)
            .getPackTypeList(keyword).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getProductCategory(): Flowable<ResponseData<List<ProductCategoryTop>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ProductApi::class.java)
            .getProductCategory().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A null id is omitted from the query, while isCat is always sent.
     */
    fun getCatTypes(id: String?, isCat: Boolean): Flowable<ResponseData<List<ProductCategory>>> {
        return  HttpUtils.retrofit(MyApplication.BASE_URL).create(ProductApi::class.java)
            .getCatTypes(id, isCat).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * name and classifyId are put even when null. org.json removes the key for null, so both null
     * sends {}.
     */
    fun addProduct(name: String?, classifyId: String?): Flowable<ResponseData<Product>> {
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("classifyId", classifyId)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ProductApi::class.java)
            .addProduct(body).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
