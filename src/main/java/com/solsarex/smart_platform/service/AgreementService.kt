/*
 * AgreementService wraps the contract and approval endpoints of AgreementApi, building each
 * request against MyApplication.BASE_URL through HttpUtils.retrofit and returning the resulting
 * Flowable after composing it with RxHelper.ioMainThread(). Most methods pass their arguments
 * straight through to the matching AgreementApi call. pageList, the three contract save methods,
 * approvalList, handleWisApprove and updateWisApproveSeller instead build a JSON body with
 * org.json and send it as UTF-8 JSON text. The object holds no fields, and each call creates its
 * own API proxy, so calls can be made in any order.
 */
package com.solsarex.smart_platform.service

import cn.solsarex.android.common.http.flowable.RxHelper
import com.google.gson.Gson
import com.solsarex.smart_platform.MyApplication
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
import com.solsarex.smart_platform.entity.Toll
import com.solsarex.smart_platform.entity.TollTypeEntity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.entity.ValiDateState
import com.solsarex.smart_platform.ui.module.agreement.approval.ManageListActivity
import com.solsarex.smart_platform.utils.HttpUtils
import io.reactivex.rxjava3.core.Flowable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.http.Path

/**
 * Singleton holding only request-building methods and one computed property, with no mutable state
 * between calls.
 */
object AgreementService {

    // 合同管理-列表接口
    fun pageList(
        pageNum: Int, pageSize: Int,
        contractState: String, keyword: String?, startDate: String?, endDate: String?, sellerIds: String?,
        regionId: ArrayList<String>?
    ): Flowable<ResponseData<ListData<AgreementEntity>>> {
        // The body starts empty, and optional filters are added only when supplied, so a missing
        // filter is left out of the JSON rather than sent as null.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        // The "-2" value makes the request carry no contractState key at all, so the server gets
        // no state filter; any other value, including an empty string, is sent as given.
        if (!"-2".equals(contractState)) {
            jsonObject.put("contractState", contractState)
        }
        if (keyword != null) {
            jsonObject.put("keyword", keyword)
        }
        if (startDate != null) {
            jsonObject.put("startDate", startDate)
        }

        if (endDate != null) {
            jsonObject.put("endDate", endDate)
        }

        // sellerIds is not split: a value such as "a,b" is sent as the one-element array ["a,b"].
        if (sellerIds != null) {
            val array = JSONArray()
            array.put(sellerIds)
            jsonObject.put("sellerIds", array)
        }
        // Each region id is copied in list order; an empty list is still sent as "regionId": []
        // rather than being omitted.
        if (regionId != null) {
            val array = JSONArray()
            for (s in regionId) {
                array.put(s)
            }
            jsonObject.put("regionId", array)
        }
        // The JSON text is serialised only once all optional keys have been added, so nothing put
        // after this line would reach the server.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        // The caller gets the Flowable after it has been composed with RxHelper.ioMainThread(),
        // and the same wrapping is used by every method below.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).pageList(body).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * Looks up a contract by its id; getDetailByNo below returns the same entity type but looks it
     * up by contract number.
     */
    fun getDetail(id: String?): Flowable<ResponseData<AgreementDetailEnity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).getDetail(id).compose(
            RxHelper.ioMainThread()
        )
    }

    fun getDetailByNo(contractNo: String?): Flowable<ResponseData<AgreementDetailEnity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).getDetailByNo(
            contractNo
        ).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * Requests the contract file for the given contract id and returns it as a ContractFile.
     */
    fun exportConTemplate(id: String): Flowable<ResponseData<ContractFile>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).exportConTemplate(id)
            .compose(
                RxHelper.ioMainThread()
            )
    }

    /**
     * The response is a list, so a single id can return several BonBillDetail rows.
     */
    fun getBondBillDetail(id: String?): Flowable<ResponseData<ArrayList<BonBillDetail>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).getBondBillDetail(
            id
        ).compose(
            RxHelper.ioMainThread()
        )
    }

    // 获取卖家模糊查询
    fun getSellerAndOper(key: String?): Flowable<ResponseData<ArrayList<SellerAndOperEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).getSellerAndOper(key)
            .compose(
                RxHelper.ioMainThread()
            )
    }

    // 负责人
    fun members(): Flowable<ResponseData<ArrayList<UserInfo>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).members().compose(
            RxHelper.ioMainThread()
        )
    }

    // 计划类型
    fun proType(): Flowable<ResponseData<ArrayList<Plan>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).proType().compose(
            RxHelper.ioMainThread()
        )
    }

    // 区域
    fun getRegionByType(type: String): Flowable<ResponseData<ArrayList<Region>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).getRegionByType(type)
            .compose(
                RxHelper.ioMainThread()
            )
    }

    /**
     * All four filters are forwarded unchanged, nulls included.
     */
    fun getPropertyByType(
        type: String, keyword: String?,
        regionId: String?, notShow: Boolean?
    ): Flowable<ResponseData<ArrayList<ProDetail>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).getPropertyByType(
            type, keyword, regionId, notShow
        ).compose(
            RxHelper.ioMainThread()
        )
    }

    fun getTolls(): Flowable<ResponseData<ArrayList<TollTypeEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).getTolls().compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * The getter runs on every read, so each access to contractType builds a new request instead
     * of reusing a cached one.
     */
    val contractType: Flowable<ResponseData<ArrayList<ContractTypeEntity>>> get() {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).getContractType().compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * The entity goes through Gson and then back into a JSONObject, so the "tolls" entry can be
     * replaced by tolls followed by bonds. For example, 2 tolls and 1 bond give a 3-element
     * "tolls" array with the bond last. If both lists are null, "tolls" is sent as [].
     */
    fun addContract(par: AgreementDetailEnity): Flowable<ResponseData<Any>> {
        val gson = Gson()
        val s = gson.toJson(par)
        val jsonObject = JSONObject(s)
        val list = ArrayList<Toll>()
        // Each list is copied only when non-null, so a missing list adds nothing to the merged
        // array.
        if (par.tolls != null) {
            list.addAll(par.tolls!!)
        }
        if (par.bonds != null) {
            list.addAll(par.bonds!!)
        }
        // The merged list is serialised with the same Gson instance as the entity, so each Toll
        // has the same JSON shape as it did inside the entity.
        val s1 = gson.toJson(list)
        val array = JSONArray(s1)
        // The rest of the entity JSON is kept as Gson produced it; only the "tolls" key is
        // overwritten with the merged array.
        jsonObject.remove("tolls")
        jsonObject.put("tolls", array)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).addContract(body).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * Builds the same merged tolls-and-bonds body as addContract but sends it to the edit
     * endpoint.
     */
    fun editContract(par: AgreementDetailEnity): Flowable<ResponseData<Any>> {
        val gson = Gson()
        val s = gson.toJson(par)
        val jsonObject = JSONObject(s)
        val list = ArrayList<Toll>()
        if (par.tolls != null) {
            list.addAll(par.tolls!!)
        }
        if (par.bonds != null) {
            list.addAll(par.bonds!!)
        }
        val s1 = gson.toJson(list)
        val array = JSONArray(s1)
        jsonObject.remove("tolls")
        jsonObject.put("tolls", array)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).editContract(body).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * Builds the same merged body as addContract and editContract, but sends it to the change
     * endpoint.
     */
    fun addContractForChange(par: AgreementDetailEnity): Flowable<ResponseData<Any>> {
        val gson = Gson()
        val s = gson.toJson(par)
        val jsonObject = JSONObject(s)
        val list = ArrayList<Toll>()
        if (par.tolls != null) {
            list.addAll(par.tolls!!)
        }
        if (par.bonds != null) {
            list.addAll(par.bonds!!)
        }
        val s1 = gson.toJson(list)
        val array = JSONArray(s1)
        jsonObject.remove("tolls")
        jsonObject.put("tolls", array)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).addContractForChange(body)
            .compose(
                RxHelper.ioMainThread()
            )
    }

    /**
     * Forwards the contract id unchanged to the invalidation call.
     */
    fun invalidContract(id: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).invalidContract(
            id
        ).compose(
            RxHelper.ioMainThread()
        )
    }

    fun deldelDraftContract(@Path("id") id: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).deldelDraftContract(
            id
        ).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * Unlike the save methods, the entity is handed to the API unchanged, so tolls and bonds are
     * not merged here.
     */
    fun validaDate(requestBody: AgreementDetailEnity): Flowable<ResponseData<ValiDateState>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).validaDate(
            requestBody
        ).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * keyword may be null, and the paging values are forwarded as given.
     */
    fun blurrySeller(keyword: String?, pageNum: Int, pageSize: Int): Flowable<ResponseData<ListData<SellerAndOperEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).blurrySeller(
            keyword, pageNum, pageSize
        ).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * keyword and type may be null and are forwarded as given, together with the paging values.
     */
    fun approverList(keyword: String?, pageNum: Int, pageSize: Int, type: String?): Flowable<ResponseData<ListData<UserInfo>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).approverList(
            keyword, pageNum, pageSize, type
        ).compose(
            RxHelper.ioMainThread()
        )

    }

    /**
     * The search object is serialised with Gson first. pageNum, pageSize and state are then put on
     * top, so they override any keys of the same name that came from the search object.
     */
    fun approvalList(
        search: ManageListActivity.Search,
        pageNum: Int,
        pageSize: Int,
        state: Int,
        examineState: String?
    ): Flowable<ResponseData<ApprovalListEntity>> {
        val gson = Gson()
        val s = gson.toJson(search)
        val jsonObject = JSONObject(s)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("state", state)
        // examineState is left out when null; state is always sent because it is a non-null Int.
        if (examineState != null) {
            jsonObject.put("examineState", examineState)
        }

        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).approvalList(body).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * Forwards the nullable state filter unchanged.
     */
    fun examineType(state: String?): Flowable<ResponseData<ArrayList<ApproverEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).examineType(state).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * Forwards the approval id unchanged.
     */
    fun revokeApprover(id: String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).revokeApprover(id).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * All three fields are always written, since the parameters are non-null Strings.
     */
    fun handleWisApprove(approveNo: String, remark: String, state: String): Flowable<ResponseData<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("approveNo", approveNo)
        jsonObject.put("remark", remark)
        jsonObject.put("state", state)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).handleWisApprove(
            body
        ).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * Both identifiers are nullable and forwarded as-is; which one the server uses is not decided
     * here.
     */
    fun wisApproveDetail(approveNo: String?, id: String?): Flowable<ResponseData<ApproveDetailEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).wisApproveDetail(
            approveNo,
            id
        ).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * Sends the three fields as one JSON object; none of them can be null.
     */
    fun updateWisApproveSeller(approveNo: String, sellerId: String, shopName: String): Flowable<ResponseData<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("approveNo", approveNo)
        jsonObject.put("sellerId", sellerId)
        jsonObject.put("shopName", shopName)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).updateWisApproveSeller(
            body
        ).compose(
            RxHelper.ioMainThread()
        )
    }

    /**
     * Forwards the id unchanged to the approval submission call.
     */
    fun submitApproval(id: String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AgreementApi::class.java).submitApproval(
            id
        ).compose(
            RxHelper.ioMainThread()
        )
    }

}
