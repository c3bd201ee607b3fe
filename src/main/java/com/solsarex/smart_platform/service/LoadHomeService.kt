/*
 * Wraps LoadHomeApi for callers. Each method gets the API from the Retrofit instance HttpUtils
 * gives for MyApplication.BASE_URL and applies the RxHelper.ioMainThread transformer to the
 * returned Flowable. Only getSignRecordList builds a request body, a JSON object with pageNum and
 * pageSize; the other methods pass their arguments through unchanged. Each subscription issues its
 * own request.
 */
package com.solsarex.smart_platform.service

import cn.solsarex.android.common.http.flowable.RxHelper
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.load.LoadHomeData
import com.solsarex.smart_platform.entity.load.SignRecord
import com.solsarex.smart_platform.utils.HttpUtils
import io.reactivex.rxjava3.core.Flowable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

object LoadHomeService {

    fun getHeadInfo(): Flowable<ResponseData<LoadHomeData>> {
        // Threading is left to RxHelper.ioMainThread here, not to explicit subscribeOn and
        // observeOn calls as in InspectionService.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(LoadHomeApi::class.java)
            .getHeadInfo()
            .compose(RxHelper.ioMainThread())
    }

    fun getHeadInfo2(): Flowable<ResponseData<LoadHomeData>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(LoadHomeApi::class.java)
            .getHeadInfo2()
            .compose(RxHelper.ioMainThread())
    }

    fun signInWork(): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(LoadHomeApi::class.java)
            .signInWork()
            .compose(RxHelper.ioMainThread())
    }

    /**
     * orderId may be null and is passed on as is.
     */
    fun receiveOrders(orderId: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(LoadHomeApi::class.java)
            .receiveOrders(orderId)
            .compose(RxHelper.ioMainThread())
    }

    fun getSignRecordList(
        pageNum: Int,
        pageSize: Int,
    ): Flowable<ResponseData<ListData<SignRecord>>> {
        // The paging values go out as JSON numbers, e.g. pageNum 1 and pageSize 20 become
        // {"pageNum":1,"pageSize":20}.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(LoadHomeApi::class.java)
            .getSignRecordList(requestBody)
            .compose(RxHelper.ioMainThread())
    }
}
