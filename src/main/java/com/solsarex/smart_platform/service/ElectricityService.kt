/*
 * Builds JSON request bodies for the electricity meter endpoints and returns the matching
 * ElectricityApi calls as Flowables. Each method fills a fresh JSONObject, serializes it into an
 * application/json UTF-8 RequestBody, gets an ElectricityApi from HttpUtils.retrofit with
 * MyApplication.BASE_URL, and composes RxHelper.ioMainThread() onto the call. No state is kept
 * between calls, so the methods can be called in any order.
 */
package com.solsarex.smart_platform.service

import cn.solsarex.android.common.http.flowable.RxHelper

import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.ElectricityDeviceEntity
import com.solsarex.smart_platform.entity.ElectricityRecordEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.MeterCountEntity
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.ui.module.electricity.MeterFilterActivity
import com.solsarex.smart_platform.utils.HttpUtils

import io.reactivex.rxjava3.core.Flowable

import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

object ElectricityService {
    /**
     * Null arguments are left out of the body rather than sent as JSON null; for example readDate
     * = null with deviceType = "1" gives {"deviceType":"1"}.
     */
    fun availableDevices(readDate: String?, proIds: ArrayList<String>?, onlyNoRead: String?, deviceType: String?, areaIds: ArrayList<String>?): Flowable<ResponseData<ArrayList<ElectricityDeviceEntity>>> {
        val jsonObject = JSONObject()
        if (readDate != null) jsonObject.put("readDate", readDate)
        if (onlyNoRead != null) {
            jsonObject.put("onlyNoRead", onlyNoRead)
        }
        if (deviceType != null) {
            jsonObject.put("deviceType", deviceType)
        }
        // A null areaIds drops the key, but an empty list still sends "areaIds":[].
        if (areaIds != null) {
            val jsonArray = JSONArray()
            for (a in areaIds) {
                jsonArray.put(a)
            }
            jsonObject.put("areaIds", jsonArray)
        }

        // The body text is the JSONObject serialized as a string.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ElectricityApi::class.java)
            .availableDevices(body).compose(RxHelper.ioMainThread())
    }

    /**
     * Follows the same optional-key rule as availableDevices, but only deviceType and areaIds
     * reach the body.
     */
    fun meterCount(deviceType: String?, proIds: ArrayList<String>?, areaIds: ArrayList<String>?): Flowable<ResponseData<MeterCountEntity>> {
        val jsonObject = JSONObject()

        if (deviceType != null) {
            jsonObject.put("deviceType", deviceType)
        }
        if (areaIds != null) {
            val jsonArray = JSONArray()
            for (a in areaIds) {
                jsonArray.put(a)
            }
            jsonObject.put("areaIds", jsonArray)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ElectricityApi::class.java)
            .meterCount(body).compose(RxHelper.ioMainThread())
    }


    /**
     * Wraps a single reading in a one-element meterData array, so meterId "M1" and nowNum "120"
     * become {"meterData":[{"meterId":"M1","nowNum":"120"}],"readDate":...}, with nowNum sent as a
     * JSON string.
     */
    fun saveAndGenerateBill(meterId: String, nowNum : String, readDate: String): Flowable<ResponseData<Any>> {

        val jsonObject = JSONObject()

        val jsonObject2 = JSONObject()
        jsonObject2.put("meterId", meterId)
        jsonObject2.put("nowNum", nowNum)

        val jsonArray = JSONArray()
        jsonArray.put(jsonObject2)
        jsonObject.put("meterData", jsonArray)

        jsonObject.put("readDate", readDate)

        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ElectricityApi::class.java).saveAndGenerateBill(body).compose(RxHelper.ioMainThread())

    }

    /**
     * Paging and the date range are always sent, while the other filters come from params.
     */
    fun readLogList(pageNum: Int, pageSize: Int, startDate: String, endDate: String,
                    params: MeterFilterActivity.Search): Flowable<ResponseData<ListData<ElectricityRecordEntity>>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("startDate", startDate)
        jsonObject.put("endDate", endDate)

        val jsonArrayAreaIds = JSONArray()
        // When params.areaIds is null, the loop is skipped and the body still carries an empty
        // areaIds array.
        params.areaIds?.forEach { jsonArrayAreaIds.put(it) }
        jsonObject.put("areaIds", jsonArrayAreaIds)

        // Each of these three filters is added only when it is non-null, so a missing keyword
        // means no keyword key.
        params.deviceType?.let { jsonObject.put("deviceType", it) }
        params.keyword?.let { jsonObject.put("keyword", it) }
        params.operatorId?.let { jsonObject.put("operatorId", it) }


        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ElectricityApi::class.java)
            .readLogList(body).compose(RxHelper.ioMainThread())
    }



}
