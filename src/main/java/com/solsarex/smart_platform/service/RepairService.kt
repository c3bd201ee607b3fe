/*
 * Wraps the repair-order endpoints of RepairApi for callers. Each method gets a RepairApi proxy
 * from the Retrofit instance HttpUtils returns for MyApplication.BASE_URL, calls one endpoint and
 * passes the Flowable through RxHelper.ioMainThread() before returning it. Methods with plain
 * arguments hand them straight to RepairApi. The paged queries, order handling and assignment
 * instead build an org.json JSONObject and send its text as a UTF-8 JSON RequestBody. The object
 * holds no fields, so the methods share no state and need no call order.
 */
package com.solsarex.smart_platform.service

import cn.solsarex.android.common.http.flowable.RxHelper

import com.google.gson.Gson
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.CommentEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.RepairEnity
import com.solsarex.smart_platform.entity.RepairParams
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.utils.HttpUtils

import io.reactivex.rxjava3.core.Flowable

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless singleton; a fresh RepairApi proxy is created on every call instead of being kept in a
 * field.
 */
object RepairService {

    /**
     * 新增维修单
     * @param params
     * @return Flowable<ResponseData<Any>>
     */
    fun addRepairOrder(params: RepairParams): Flowable<ResponseData<Any>> {
        // The RepairParams object goes to RepairApi as it is, so its wire format is set by
        // RepairApi's declaration and the Retrofit instance from HttpUtils, not here.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(RepairApi::class.java)
            .addRepairOrder(params)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 修改维修单
     * @param params
     * @return Flowable<ResponseData<Any>>
     */
    fun editRepairOrder(params: RepairParams): Flowable<ResponseData<Any>> {
        // Same path as addRepairOrder; only the RepairApi endpoint differs.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(RepairApi::class.java)
            .editRepairOrder(params)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 分页查询维修单
     * @param pageNum: Int
     * @param pageSize: Int
     * @param areaId: String
     * @param propertyId: String
     * @param keyword: String
     * @return Flowable<ResponseData<ListData<RepairEnity>>>
     */
    fun queryOrderPage(
        pageNum: Int, pageSize: Int,
        areaId: String?,
        propertyId: String?,
        keyword: String?,
        progress: String?,
        state: String?,
        repairEndTime: String?,
        repairStartTime: String?,
        repairerId: String?
    ): Flowable<ResponseData<ListData<RepairEnity>>> {
        // pageNum and pageSize are always written, and each nullable filter only when non-null, so
        // null means the key is absent while an empty string is still sent. For example pageNum 1,
        // pageSize 10, keyword "pump" and every other filter null gives a body with just those
        // three keys.
        val json = JSONObject()
        json.put("pageNum", pageNum)
        json.put("pageSize", pageSize)
        areaId?.let { json.put("areaId", it) }
        propertyId?.let { json.put("propertyId", it) }
        keyword?.let { json.put("keyword", it) }
        progress?.let { json.put("progress", it) }
        state?.let { json.put("state", it) }
        repairEndTime?.let { json.put("repairEndTime", it) }
        repairStartTime?.let { json.put("repairStartTime", it) }
        repairerId?.let { json.put("repairerId", it) }
        // The JSON text is sent under a JSON media type with charset utf-8, so it is encoded as
        // UTF-8.
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        val api = HttpUtils.retrofit(MyApplication.BASE_URL).create(RepairApi::class.java)
        return api.queryOrderPage(body)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 分页查询维修单给维修员
     * @param pageNum: Int
     * @param pageSize: Int
     * @param areaId: String
     * @param propertyId: String
     * @param keyword: String
     * @return Flowable<ResponseData<ListData<RepairEnity>>>
     */
    fun queryOrderPageForRepairer(
        pageNum: Int, pageSize: Int,
        areaId: String?,
        propertyId: String?,
        keyword: String?,
        progress: String?,
        repairEndTime: String?,
        repairStartTime: String?
    ): Flowable<ResponseData<ListData<RepairEnity>>> {
        // Same body rules as queryOrderPage, but this variant has no state or repairerId keys and
        // posts to the repairer endpoint.
        val json = JSONObject()
        json.put("pageNum", pageNum)
        json.put("pageSize", pageSize)
        areaId?.let { json.put("areaId", it) }
        propertyId?.let { json.put("propertyId", it) }
        keyword?.let { json.put("keyword", it) }
        progress?.let { json.put("progress", it) }
        repairEndTime?.let { json.put("repairEndTime", it) }
        repairStartTime?.let { json.put("repairStartTime", it) }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        val api = HttpUtils.retrofit(MyApplication.BASE_URL).create(RepairApi::class.java)
        return api.queryOrderPageForRepairer(body)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 获取维修单详情
     * @param repairId
     * @return Flowable<ResponseData<RepairEnity>>
     */
    fun getRepairOrder(repairId: String?): Flowable<ResponseData<RepairEnity>> {
        // A null repairId is forwarded unchecked; RepairApi's declaration decides how it is sent.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(RepairApi::class.java)
            .getRepairOrder(repairId)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 处理维修单
     * @param repairId
     * @param progress
     * @return Flowable<ResponseData<Any>>
     */
    fun doOrderHandle(repairId: String,
                      progress: Int,
                      repairDesc: String?,
                      repairDescUrl: ArrayList<String>?)
    : Flowable<ResponseData<Any>> {
        // repairId and progress are always written, progress as a JSON number; repairDesc and
        // repairDescUrl only when non-null.
        val json = JSONObject()
        json.put("repairId", repairId)
        json.put("progress", progress)
        repairDesc?.let { json.put("repairDesc", it) }
        // Gson turns the list into JSON array text and JSONArray parses it back, so the URLs nest
        // as a real array rather than a quoted string: ["a.jpg","b.jpg"] is sent as
        // "repairDescUrl":["a.jpg","b.jpg"], and an empty list still sends [].
        repairDescUrl?.let { json.put("repairDescUrl", JSONArray(Gson().toJson(it))) }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        val api = HttpUtils.retrofit(MyApplication.BASE_URL).create(RepairApi::class.java)
        return api.doOrderHandle(body)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 获取评论
     * @param repairId
     * @return Flowable<ResponseData<CommentEntity>>
     */
    fun getComment(repairId: String): Flowable<ResponseData<CommentEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(RepairApi::class.java)
            .getComment(repairId)
            .compose(RxHelper.ioMainThread())
    }


    /**
     * 查询所有维修员
     * @param keyword: String?
     * @return Flowable<ResponseData<List<UserInfo>>>
     */
    fun queryRepairerList(keyword: String?): Flowable<ResponseData<List<UserInfo>>> {
        // A null keyword is passed to RepairApi unchanged.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(RepairApi::class.java)
            .queryRepairerList(keyword)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 分配维修员
     * @param repairOrderNo: String
     * @param repairerId: String
     * @param informTime: String?
     * @param isMessage: Boolean?
     * @return Flowable<ResponseData<Any>>
     */
    fun assignRepairOrder(
        informTime: String?, isMessage: Boolean?,
        repairOrderNo: String,
        repairerId: String
    ): Flowable<ResponseData<Any>> {
        // Positional callers must follow the signature order informTime, isMessage, repairOrderNo,
        // repairerId. Both ids are always sent. informTime and isMessage are added only when
        // non-null, isMessage as a JSON boolean.
        val json = JSONObject()
        json.put("repairOrderNo", repairOrderNo)
        json.put("repairerId", repairerId)
        informTime?.let { json.put("informTime", it) }
        isMessage?.let { json.put("isMessage", it) }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        val api = HttpUtils.retrofit(MyApplication.BASE_URL).create(RepairApi::class.java)
        return api.assignRepairOrder(body)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 维修单作废
     * @param repairOrderId: String?
     * @return Flowable<ResponseData<Any>>
     */
    fun cancelRepairOrder(repairOrderId: String?): Flowable<ResponseData<Any>> {
        // As in getRepairOrder, the nullable id goes to RepairApi without a check.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(RepairApi::class.java)
            .cancelRepairOrder(repairOrderId)
            .compose(RxHelper.ioMainThread())
    }


}
