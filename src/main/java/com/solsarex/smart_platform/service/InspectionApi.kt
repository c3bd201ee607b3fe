/*
 * Declares the Retrofit endpoints for inspection points, inspection tasks, temporary tasks and
 * inspection types. Each one is an HTTP POST under /zmd-admin/ and returns a Flowable of
 * ResponseData. All methods except blurryInspectionType take a caller-built RequestBody as the raw
 * request body, so whoever assembles that body fixes the JSON field names. The list endpoints wrap
 * their rows in ListData, and no scheduler is set here, so callers choose the threading.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.InspectionEntityX
import com.solsarex.smart_platform.entity.InspectionType
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.WisInspectionPointEntity

import io.reactivex.rxjava3.core.Flowable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface InspectionApi {

    //查询巡检点
    @POST("/zmd-admin/wis-inspection-point/listWisInspectionPoint")
    fun listWisInspectionPoint(@Body body: RequestBody): Flowable<ResponseData<ListData<WisInspectionPointEntity>>>

    //获取巡检任务详情
    @POST("/zmd-admin/wis-inspection-task/getInspectionTask")
    fun getInspectionTask(@Body body: RequestBody): Flowable<ResponseData<InspectionEntityX>>

    //模糊查询巡检类型
    @POST("/zmd-admin/wis-inspection-type/blurryInspectionType")
    fun blurryInspectionType(@Query("keyword") keyword: String?): Flowable<ResponseData<ArrayList<InspectionType>>>

    //列表查询巡检点巡检记录
    @POST("/zmd-admin/wis-inspection-task/listInspectionTask")
    fun listWisInspectionTask(@Body body: RequestBody): Flowable<ResponseData<ListData<InspectionEntityX>>>

    //列表查询临时巡检
    @POST("/zmd-admin/wis-inspection-temporary-task/listWisInspectionTemporaryTask")
    fun listWisInspectionTemporaryTask(@Body body: RequestBody): Flowable<ResponseData<ListData<InspectionEntityX>>>

    //保存巡检点巡检记录
    @POST("/zmd-admin/wis-inspection-task/assignInspectionTask")
    fun assignInspectionTask(@Body body: RequestBody): Flowable<ResponseData<Any>>

    //扫码打卡
    @POST("/zmd-admin/wis-inspection-task/scanCodeCheckIn")
    fun scanCodeCheckIn(@Body body: RequestBody): Flowable<ResponseData<InspectionEntityX>>

    //提交巡检反馈问题
    @POST("/zmd-admin/wis-inspection-task/feedbackInspectionTask")
    fun feedbackInspectionTask(@Body body: RequestBody): Flowable<ResponseData<Any>>


    //保存临时巡检任务
    @POST("/zmd-admin/wis-inspection-task/addInspectionTemporaryTask")
    fun saveWisInspectionTemporaryTask(@Body body: RequestBody): Flowable<ResponseData<Any>>


    //删除已巡检点
    @POST("/zmd-admin/wis-inspection-task/deleteInspectionTask")
    fun deleteInspectionTask(@Body body: RequestBody): Flowable<ResponseData<Any>>
}
