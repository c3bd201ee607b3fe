/*
 * Declares the Retrofit endpoints for contract management, site and region lookup, and the
 * approval workflow; Retrofit builds the implementation, and each call returns a
 * Flowable<ResponseData<...>> that sends its request only when subscribed. Paths begin with a
 * slash, so they resolve against the host of the base URL and replace any path it carries. Most
 * writes take a RequestBody the caller has already serialized, while validaDate passes an
 * AgreementDetailEnity for the configured converter to encode. Nullable @Query arguments that are
 * null are left out of the URL, whereas a null @Path value makes Retrofit throw before any request
 * is sent.
 */
package com.solsarex.smart_platform.service

import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.AgreementEntity
import com.solsarex.smart_platform.entity.ApprovalListEntity
import com.solsarex.smart_platform.entity.ApproveDetailEntity
import com.solsarex.smart_platform.entity.ApproverEntity
import com.solsarex.smart_platform.entity.BonBillDetail
import com.solsarex.smart_platform.entity.ContractFile
import com.solsarex.smart_platform.entity.ContractTypeEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.Plan
import com.solsarex.smart_platform.entity.ProDetail
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.SellerAndOperEntity
import com.solsarex.smart_platform.entity.TollTypeEntity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.entity.ValiDateState

import io.reactivex.rxjava3.core.Flowable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 合同管理
 */
interface AgreementApi {
    /**
     * 签约对象集合
     */
    @GET("/zmd-user/public/getSellerAndOper")
    fun getSellerAndOper(@Query("keyword")key: String?):Flowable<ResponseData<ArrayList<SellerAndOperEntity>>>


    /**
    * 根据合同编号查找
    */
    @GET("/zmd-property/contract/getByNo")
    fun getDetailByNo(@Query("contractNo") contractNo:String?):Flowable<ResponseData<AgreementDetailEnity>>


    /**
     * 销毁草稿合同
     */
    @POST("/zmd-property/contract/deldelDraftContract/{id}")
    fun deldelDraftContract(@Path("id")id:String?): Flowable<ResponseData<Any>>

    /**
     * 加载协议类型
     */
    @GET("/zmd-service-base/other/contractType")
    fun getContractType():Flowable<ResponseData<ArrayList<ContractTypeEntity>>>




    /**
     *新增合同调整
     */
    @POST("/zmd-property/contract/addContractForChange")
    fun addContractForChange(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    /**
     * 编辑合同
     */
    @POST("/zmd-property/contract/edit")
    fun editContract(@Body requestBody: RequestBody):Flowable<ResponseData<Any>>




    /**
     * 协议收费类型
     */
    @GET("/zmd-service-base/other/getTolls")
    fun getTolls(): Flowable<ResponseData<ArrayList<TollTypeEntity>>>

    /**
     * 查询场区 查询区域
     */
    @GET("/zmd-property/public/getRegionByType")
    fun getRegionByType(@Query("type")type:String):Flowable<ResponseData<ArrayList<Region>>>

    /**
     * 查询场区 查询场区
     */
    @GET("/zmd-property/public/getPropertyByType")
fun getPropertyByType(@Query("type")type:String, @Query("keyword")keyword:String?, @Query("regionId")regionId:String?, @Query("notShow")notShow:Boolean?): Flowable<ResponseData<ArrayList<ProDetail>>>

    /**
     *签约方式
     */
    @GET("/zmd-service-base/other/proType")
    fun proType():Flowable<ResponseData<ArrayList<Plan>>>

    /**
     * 协议详情页
     */
    @GET("/zmd-property/contract/get/{id}")
    fun getDetail(@Path("id")id:String?): Flowable<ResponseData<AgreementDetailEnity>>


    /**
     * 获取合同审批类型
     */
    @GET("/zmd-admin/examineType/getAll")
    fun examineType(@Query("state") state: String?): Flowable<ResponseData<ArrayList<ApproverEntity>>>

    /**
     * Sends a GET with no parameters and gets the whole result back as one list of UserInfo,
     * unlike approverList, which filters by keyword and type and pages with pageNum and pageSize.
     */
    @GET("/zmd-admin/common/members")
    fun members(): Flowable<ResponseData<ArrayList<UserInfo>>>

    /**
     * 校验合同日期
     */
    @POST("/zmd-property/contract/validaDate")
    fun validaDate(@Body requestBody: AgreementDetailEnity): Flowable<ResponseData<ValiDateState>>


    /**
     * 保存合同单
     */
    @POST("/zmd-property/contract/addContract")
    fun addContract(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>


    /**
     * The filter and paging fields travel in the caller-built body rather than as query
     * parameters; the reply wraps AgreementEntity rows in ListData, the same wrapper that
     * blurrySeller and approverList use for their paged results.
     */
    @POST("/zmd-property/contract/pageList")
    fun pageList(@Body requestBody: RequestBody): Flowable<ResponseData<ListData<AgreementEntity>>>

    /**
     * 获取保证金缴费单
     */
    @GET("/zmd-property/contract/getBondBillDetail/{id}")
    fun getBondBillDetail(@Path("id")id:String?): Flowable<ResponseData<ArrayList<BonBillDetail>>>

    /**
     * A POST with no body: the contract id travels only in the path, so a null id makes Retrofit
     * throw an IllegalArgumentException when the call is built instead of reaching the server, and
     * the response payload is typed only as Any.
     */
    @POST("/zmd-property/contract/invalidContract/{id}")
    fun invalidContract(@Path("id")id:String?): Flowable<ResponseData<Any>>


    /**
     * Unlike most of the id-taking calls, the id here is a non-null query parameter, so the
     * compiler demands a value and it is sent as ?id=... on a GET; revokeApprover takes its id the
     * same way.
     */
    @GET("/zmd-property/contract/submitApproval")
    fun submitApproval(@Query("id")id: String): Flowable<ResponseData<Any>>


    /**
     * 审批列表
     */
    @POST("/zmd-admin/wis-approve/pageList")
    fun approvalList(@Body requestBody: RequestBody): Flowable<ResponseData<ApprovalListEntity>>

    /**
     * 审批详情
     */
    @POST("/zmd-admin/wis-approve/wisApproveDetail")
    fun wisApproveDetail(
        @Query("approveNo") approveNo: String?,
        @Query("id") id: String?
    ): Flowable<ResponseData<ApproveDetailEntity>>

    /**
     * 撤销审批
     */
    @GET("/zmd-admin/wis-approve/revokeApprover")
    fun revokeApprover(@Query("id") id: String): Flowable<ResponseData<Any>>
    /**
     * 处理审批
     */
    @POST("/zmd-admin/wis-approve/handleWisApprove")
    fun handleWisApprove(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    /**
     * 审批信息模糊查询 签约对象
     */
    @GET("/zmd-user/public/blurrySeller")
    fun blurrySeller(@Query("keyword") keyword: String?,
                     @Query("pageNum") pageNum: Int,
                     @Query("pageSize") pageSize: Int
    ): Flowable<ResponseData<ListData<SellerAndOperEntity>>>

    /**
     * 审批模糊查询
     */
    @GET("/zmd-admin/wis-approve/approverList")
    fun approverList(@Query("keyword") keyword:String?,
                     @Query("pageNum") pageNum: Int,
                     @Query("pageSize") pageSize: Int,
                     @Query("type")type:String?
    ): Flowable<ResponseData<ListData<UserInfo>>>

   /**
     * 修改的接口
     */
    @POST("/zmd-admin/wis-approve/updateWisApproveSeller")
    fun updateWisApproveSeller(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    /**
     * 导出合同
     */
    @POST("/zmd-property/contract/exportConTemplate")
    fun exportConTemplate(@Query("id")id:String): Flowable<ResponseData<ContractFile>>

}
