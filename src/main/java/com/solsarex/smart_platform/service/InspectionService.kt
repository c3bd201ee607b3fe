/*
 * Builds JSON request bodies for the inspection endpoints and returns the matching InspectionApi
 * calls as Flowables. Most methods put their arguments into an org.json JSONObject and wrap its
 * text as a UTF-8 JSON RequestBody. They then call InspectionApi on the Retrofit instance
 * HttpUtils gives for MyApplication.BASE_URL, running the call on the IO scheduler and delivering
 * the result on the Android main thread. The two task list methods start from the screen's Search
 * object serialized by Gson and add paging and filter keys on top. Nothing is sent until a caller
 * subscribes.
 */
package com.solsarex.smart_platform.service

import com.google.gson.Gson
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.InspectionEntityX
import com.solsarex.smart_platform.entity.InspectionType
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.WisInspectionPointEntity
import com.solsarex.smart_platform.ui.module.inspection.InspectionListActivity
import com.solsarex.smart_platform.utils.HttpUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

object InspectionService {
    fun listWisInspectionTask(
        params: InspectionListActivity.Search,
        state: String?,
        pageNum: Int,
        pageSize: Int,
        taskType: String,
    ): Flowable<ResponseData<ListData<InspectionEntityX>>> {
        // Gson turns the Search filters into JSON text, which is parsed again into a JSONObject so
        // more keys can be added; JSONObject.put replaces any key of the same name that came from
        // Search, so the arguments below win.
        val json = Gson().toJson(params)
        val jobj = JSONObject(json)
        // A null or empty state leaves the key out, e.g. state "" sends no state filter, while
        // taskType, pageNum and pageSize are always sent.
        if (!state.isNullOrEmpty()) {
            jobj.put("state", state)
        }
        jobj.put("taskType", taskType)
        jobj.put("pageNum", pageNum)
        jobj.put("pageSize", pageSize)

        // The body is the JSON text encoded as UTF-8 and tagged application/json.
        val rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jobj.toString())
        // subscribeOn moves the HTTP call to an IO thread and observeOn hands the response or
        // error to the main thread, so subscribers can update views directly.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(InspectionApi::class.java)
            .listWisInspectionTask(rb)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun listWisInspectionTemporaryTask(
        params: InspectionListActivity.Search,
        state: String?,
        pageNum: Int,
        pageSize: Int,
    ): Flowable<ResponseData<ListData<InspectionEntityX>>> {
        val gson = Gson().toJson(params)
        val jsonObject = JSONObject(gson)
        // Only null skips state here, so an empty string goes out as "state":"", and no taskType
        // key is added.
        if (state != null) {
            jsonObject.put("state", state)
        }
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        val rb = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(InspectionApi::class.java)
            .listWisInspectionTemporaryTask(rb)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun listWisInspectionPoint(
        pageNum: Int,
        pageSize: Int,
        regionId: String?,
        keyword: String?,
    ): Flowable<ResponseData<ListData<WisInspectionPointEntity>>> {
        // Built from scratch rather than from a Search object; pageNum and pageSize are always
        // present.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        // regionId and keyword are left out only when null; empty strings are sent as they are.
        if (regionId != null) {
            jsonObject.put("regionId", regionId)
        }
        if (keyword != null) {
            jsonObject.put("keyword", keyword)
        }
        val rb = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(InspectionApi::class.java)
            .listWisInspectionPoint(rb)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun saveWisInspectionTemporaryTask(
        executorId: String,
        pointId: String,
        taskName: String,
        taskTimeStart: String,
        taskTimeEnd: String,
    ): Flowable<ResponseData<Any>> {
        // All five values are non-null strings sent as given; the two time strings are not checked
        // or formatted here.
        val jobj = JSONObject()
        jobj.put("executorId", executorId)
        jobj.put("pointId", pointId)
        jobj.put("taskName", taskName)
        jobj.put("taskTimeStart", taskTimeStart)
        jobj.put("taskTimeEnd", taskTimeEnd)

        val rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jobj.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(InspectionApi::class.java)
            .saveWisInspectionTemporaryTask(rb)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * No JSON body is built here; the keyword, possibly null, goes straight to InspectionApi.
     */
    fun blurryInspectionType(keyword: String?): Flowable<ResponseData<ArrayList<InspectionType>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(InspectionApi::class.java)
            .blurryInspectionType(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun feedbackInspectionTask(
        id: String?,
        feedback: String?,
        photoArray: ArrayList<String>?,
    ): Flowable<ResponseData<Any>> {
        val jobj = JSONObject()
        // On Android, JSONObject.put with a null value removes the key, so a null id sends no id
        // field at all.
        jobj.put("id", id)
        if (feedback != null) {
            jobj.put("feedback", feedback)
        }
        // photoArray is always present: a null or empty list sends [], and e.g. ["a.jpg","b.jpg"]
        // is copied in the same order.
        val j = JSONArray()
        if (photoArray != null) {
            for (photo in photoArray) {
                j.put(photo)
            }
        }
        jobj.put("photoArray", j)

        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jobj.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(InspectionApi::class.java)
            .feedbackInspectionTask(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getInspectionTask(id: String): Flowable<ResponseData<InspectionEntityX>> {
        // Sends only the task id; the response is parsed as a single InspectionEntityX.
        val jobj = JSONObject()
        jobj.put("id", id)

        val rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jobj.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(InspectionApi::class.java)
            .getInspectionTask(rb)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun assignInspectionTask(executorId: String, id: String): Flowable<ResponseData<Any>> {
        // The body pairs the task id with the executorId it is assigned to.
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("executorId", executorId)
        val requestBodyInfo = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(InspectionApi::class.java)
            .assignInspectionTask(requestBodyInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun deleteInspectionTask(id: String): Flowable<ResponseData<Any>> {
        // The body holds only the id of the task to delete.
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        val rb = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(InspectionApi::class.java)
            .deleteInspectionTask(rb)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun scanCodeCheckIn(code: String): Flowable<ResponseData<InspectionEntityX>> {
        // The scanned code is posted as {"code": ...} and the response is parsed as an
        // InspectionEntityX.
        val json = JSONObject()
        json.put("code", code)
        val rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(InspectionApi::class.java)
            .scanCodeCheckIn(rb)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
