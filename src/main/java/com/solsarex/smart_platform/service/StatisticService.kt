/*
 * Builds requests for the statistics endpoints declared in StatisticApi and returns their
 * responses as Flowables. Every method but vehicleDataStatisticsTop writes its arguments into an
 * org.json JSONObject and sends its text as a UTF-8 JSON RequestBody. The request goes through a
 * StatisticApi proxy from HttpUtils.retrofit(MyApplication.BASE_URL). Some methods use an integer
 * argument to choose which keys are sent. No state is kept between calls.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.CarModelGrowData
import com.solsarex.smart_platform.entity.CarTypeStatisticData
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.VechicleStatisticsTop
import com.solsarex.smart_platform.entity.VehicleDataStatistics
import com.solsarex.smart_platform.entity.VehicleFlowData
import com.solsarex.smart_platform.entity.VehicleMerchantListData
import com.solsarex.smart_platform.entity.VehicleTotalData
import com.solsarex.smart_platform.utils.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Provides one method for each of StatisticApi's seven endpoints, under the same name.
 */
object StatisticService {


    /**
     * 各车型数据统计
     */
    fun vehicleDataStatisticsForCarModel(
        carType: String?, startDate: String?, endDate: String?
    ): Flowable<ResponseData<CarTypeStatisticData>> {
        // Nulls are not filtered here: org.json's put with a null value removes the key, so a null
        // carType, startDate or endDate is simply absent from the body.
        val json = JSONObject()
        json.put("carType", carType)
        json.put("startDate", startDate)
        json.put("endDate", endDate)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        // subscribeOn(Schedulers.io()) runs the request on the IO scheduler, and
        // observeOn(AndroidSchedulers.mainThread()) delivers results on the Android main thread.
        // Every method here repeats this pair.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(StatisticApi::class.java)
            .vehicleDataStatisticsForCarModel(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 统计数据最高车辆和商户
     */
    fun vehicleDataStatisticsTop(): Flowable<ResponseData<VechicleStatisticsTop>> {
        // The endpoint takes no body, so there is nothing to encode.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(StatisticApi::class.java)
            .vehicleDataStatisticsTop()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 各车型统计
     */
    fun vehicleDataStatisticsForCarType(
        startDate: String?, endDate: String?
    ): Flowable<ResponseData<VehicleDataStatistics>> {
        val json = JSONObject()
        json.put("startDate", startDate)
        json.put("endDate", endDate)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(StatisticApi::class.java)
            .vehicleDataStatisticsForCarType(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 各车型数据增长统计
     */
    fun vehicleDataStatisticsForCarModelGrow(
        carType: String?,
        type: Int,
        startDate: String?, endDate: String?,
        searchTime: String?
    ): Flowable<ResponseData<CarModelGrowData>> {
        // type decides the time fields: 1 sends searchTime only, and any other value sends
        // startDate and endDate and ignores searchTime. For example type 1 yields carType, type
        // and searchTime, while type 2 yields carType, type, startDate and endDate, minus any
        // nulls.
        val json = JSONObject()
        json.put("carType", carType)
        json.put("type", type)
        if(type == 1) json.put("searchTime", searchTime)
        else {
            json.put("startDate", startDate)
            json.put("endDate", endDate)
        }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(StatisticApi::class.java)
            .vehicleDataStatisticsForCarModelGrow(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车辆进场数据统计
     */
    fun vehicleEntryStatisticsForShop(
        pageNum:Int, pageSize:Int, dateType:Int, startDate: String?, endDate: String?,
        keyword:String?, sellerId:String?, classifyId:String?, sortType:Int
    ): Flowable<ResponseData<VehicleMerchantListData>> {
        // The int fields pageNum, pageSize, dateType and sortType are always present. The string
        // filters keyword, sellerId and classifyId drop out when null.
        val json = JSONObject()
        json.put("pageNum", pageNum)
        json.put("pageSize", pageSize)
        json.put("dateType", dateType)
        // The dates are read only when dateType is 5. With dateType 1 and both dates set, neither
        // date is sent.
        if(dateType == 5) {
            json.put("startDate", startDate)
            json.put("endDate", endDate)
        }
        json.put("keyword", keyword)
        json.put("sellerId", sellerId)
        json.put("classifyId", classifyId)
        json.put("sortType", sortType)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(StatisticApi::class.java)
            .vehicleEntryStatisticsForShop(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 统计大屏车辆类型车辆数
     */
    fun countEntryCarsInVehicleTypes(dateType:Int, searchTime:String?): Flowable<ResponseData<VehicleTotalData>> {
        // A null searchTime leaves only dateType in the body.
        val json = JSONObject()
        json.put("dateType", dateType)
        json.put("searchTime", searchTime)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(StatisticApi::class.java)
            .countEntryCarsInVehicleTypes(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车型大屏统计车辆数
     */
    fun countEntryCarsInCarModels(carType:Int, dateType:Int, searchTime:String?): Flowable<ResponseData<List<VehicleFlowData>>> {
        val json = JSONObject()
        // carType is sent only when positive. carType 0 with dateType 2 gives a body holding just
        // dateType and searchTime.
        if(carType > 0) json.put("carType", carType)
        json.put("dateType", dateType)
        json.put("searchTime", searchTime)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(StatisticApi::class.java)
            .countEntryCarsInCarModels(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
