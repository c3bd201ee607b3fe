/*
 * Wraps allowance-related server calls as RxJava Flowables for the UI layer. Each method builds a
 * fresh AllowanceApi from HttpUtils.retrofit(MyApplication.BASE_URL), calls one endpoint and
 * applies the RxHelper.ioMainThread() transformer before returning. Methods that take several
 * values put them into an org.json JSONObject and send its compact text as an application/json
 * UTF-8 request body. Optional fields are usually skipped when null, so the server sees them as
 * absent, not as JSON null. The object keeps no fields of its own, so calls can run in any order.
 */
package com.solsarex.smart_platform.service

import cn.solsarex.android.common.http.flowable.RxHelper

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.AllowanceDetailEntity
import com.solsarex.smart_platform.entity.AllowanceEntity
import com.solsarex.smart_platform.entity.AllowanceReceive
import com.solsarex.smart_platform.entity.AllowanceReceiveDetail
import com.solsarex.smart_platform.entity.AllowanceUnit
import com.solsarex.smart_platform.entity.BridgeEntity
import com.solsarex.smart_platform.entity.CarInfoEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.PayAccountEntity
import com.solsarex.smart_platform.entity.RateEntity
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.SubsidyReceivedResult
import com.solsarex.smart_platform.utils.HttpUtils

import io.reactivex.rxjava3.core.Flowable

import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless singleton: every call repeats the Retrofit lookup, so a change to BASE_URL or
 * HttpUtils affects each later request.
 */
object AllowanceService {
    
    /**
     * Takes no parameters and returns the full list of BridgeEntity values in one response.
     */
    fun getBws(): Flowable<ResponseData<ArrayList<BridgeEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getBws().compose(RxHelper.ioMainThread())
    }

    fun getCurrentBw(): Flowable<ResponseData<BridgeEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getCurrentBw().compose(RxHelper.ioMainThread())
    }

    /**
     * One-argument overload of bingBw; Kotlin picks it over the three-argument form by arity, and
     * the id goes to the API unchanged.
     */
    fun bingBw(id: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .bingBw(id).compose(RxHelper.ioMainThread())
    }

    fun getCarInfo(id: String?): Flowable<ResponseData<CarInfoEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getCarInfo(id).compose(RxHelper.ioMainThread())
    }

    /**
     * Sends bwId and an optional carNumber in a JSON body. Android's JSONObject.put removes a key
     * when given null, so a null id leaves bwId out.
     */
    fun getCarWeight(id: String?, carNumber: String?): Flowable<ResponseData<CarInfoEntity>> {
        val param = JSONObject()
        param.put("bwId", id)
        if (carNumber != null) {
            param.put("carNumber", carNumber)
        }
        // Builds the body from the JSON text, e.g. id "7" and carNumber "A1" give
        // {"bwId":"7","carNumber":"A1"}.
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getCarWeight(requestBody).compose(RxHelper.ioMainThread())
    }

    /**
     * Three-argument overload that posts a JSON body instead of a bare id. carNumber is required,
     * while enterWeight and phone are added only when non-null.
     */
    fun bingBw(carNumber: String, enterWeight: String?, phone: String?): Flowable<ResponseData<AllowanceDetailEntity>> {
        val param = JSONObject()
        param.put("carNumber", carNumber)
        if (enterWeight != null) {
            param.put("enterWeight", enterWeight)
        }
        if (phone != null) {
            param.put("phone", phone)
        }
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .bingBw(requestBody).compose(RxHelper.ioMainThread())
    }

    /**
     * pageNum is written as a JSON number but pageSize as a JSON string, because their parameter
     * types differ. For example, pageNum 1, pageSize "20", type 1, noSubsidy false and all filters
     * null give {"pageNum":1,"pageSize":"20","noSubsidy":false}.
     */
    fun getList(
        pageNum: Int,
        pageSize: String,
        enterEnd: String?,
        enterStart: String?,
        exitEnd: String?,
        exitStart: String?,
        key: String?,
        state: String?,
        type: Int,
        noSubsidy: Boolean
    ): Flowable<ResponseData<ListData<AllowanceEntity>>> {
        val param = JSONObject()
        param.put("pageNum", pageNum)
        param.put("pageSize", pageSize)
        if (enterEnd != null) {
            param.put("enterEnd", enterEnd)
        }
        if (enterStart != null) {
            param.put("enterStart", enterStart)
        }
        if (exitEnd != null) {
            param.put("exitEnd", exitEnd)
        }
        if (exitStart != null) {
            param.put("exitStart", exitStart)
        }
        if (key != null) {
            param.put("key", key)
        }
        if (state != null) {
            param.put("state", state)
        }
        // type is sent only when it equals 2; any other value leaves the key out entirely.
        if (type == 2) {
            param.put("type", type)
        }
        // noSubsidy is always present because it is a non-null Boolean.
        param.put("noSubsidy", noSubsidy)
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getList(requestBody).compose(RxHelper.ioMainThread())
    }

    /**
     * Passes id and orderNo straight to the API; neither value is checked here.
     */
    fun getDetail(id: String?, orderNo: String?): Flowable<ResponseData<AllowanceDetailEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getDetail(id,orderNo).compose(RxHelper.ioMainThread())
    }

    /**
     * Both arguments are non-null and go to the API unchanged.
     */
    fun bindBuyUser(id: String,phone:String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .bindBuyUser(id,phone).compose(RxHelper.ioMainThread())
    }

    /**
     * attachmentsImg is always sent, so an empty list still produces "attachmentsImg":[].
     * userAttachmentsImg, carNumber and enterWeight are sent only when non-null.
     */
    fun recordImg(
        attachmentsImg: ArrayList<String>, userAttachmentsImg: ArrayList<String>?, id: String,
        carNumber: String?, enterWeight: String?
    ): Flowable<ResponseData<Any>> {
        val param = JSONObject()
        param.put("id", id)
        val gson = Gson()
        // The list is turned into Gson JSON text and then parsed into a JSONArray. Putting the
        // text directly would nest it as a quoted string instead of an array.
        var gsonStr = gson.toJson(attachmentsImg)
        param.put("attachmentsImg", JSONArray(gsonStr))
        if (userAttachmentsImg != null) {
            gsonStr = gson.toJson(userAttachmentsImg)
            param.put("userAttachmentsImg", JSONArray(gsonStr))
        }
        if (carNumber != null) {
            param.put("carNumber", carNumber)
        }
        if (enterWeight != null) {
            param.put("enterWeight", enterWeight)
        }
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .recordImg(requestBody).compose(RxHelper.ioMainThread())
    }

    /**
     * The percentage and weights are passed through as strings without parsing or range checks.
     */
    fun audit(
        allowancePercentage: String,
        auditWeight: String,
        exitWeight: String,
        id: String,
        exitImg: ArrayList<String>?,
        enterWeight: String?,
        noSubsidy: Boolean? = false
    ): Flowable<ResponseData<Any>> {
        val param = JSONObject()
        param.put("allowancePercentage", allowancePercentage)
        param.put("auditWeight", auditWeight)
        param.put("exitWeight", exitWeight)
        // Put without a null check: a null enterWeight removes the key, so the body simply lacks
        // it.
        param.put("enterWeight", enterWeight)
        param.put("id", id)
        // Defaults to false when the caller omits it. An explicit null removes the key instead of
        // sending null.
        param.put("noSubsidy", noSubsidy)
        val gson = Gson()
        // exitImg is added as a real JSON array only when the list is non-null.
        if (exitImg != null) {
            val gsonStr = gson.toJson(exitImg)
            param.put("exitImg", JSONArray(gsonStr))
        }
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .audit(requestBody).compose(RxHelper.ioMainThread())
    }

    /**
     * A null carNumber removes the key, so the body is then {}.
     */
    fun querySubsidyReceived(carNumber: String?): Flowable<ResponseData<SubsidyReceivedResult>> {
        val param = JSONObject()
        param.put("carNumber", carNumber)
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .querySubsidyReceived(requestBody).compose(RxHelper.ioMainThread())
    }

    /**
     * Takes no parameters and returns an AllowanceUnit.
     */
    fun getAllowanceUprice(): Flowable<ResponseData<AllowanceUnit>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getAllowanceUprice().compose(RxHelper.ioMainThread())
    }

    /**
     * Every field is optional, so calling it with all nulls posts an empty object {}.
     */
    fun smallSubmit(
        allowancePercentage: String?, exitImg: ArrayList<String>?, phone: String?
    ): Flowable<ResponseData<AllowanceDetailEntity>> {
        val param = JSONObject()
        if (allowancePercentage != null) {
            param.put("allowancePercentage", allowancePercentage)
        }
        if (phone != null) {
            param.put("phone", phone)
        }
        val gson = Gson()
        if (exitImg != null) {
            val gsonStr = gson.toJson(exitImg)
            param.put("exitImg", JSONArray(gsonStr))
        }
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .smallSubmit(requestBody).compose(RxHelper.ioMainThread())
    }

    /**
     * Unlike getList, both paging values and state are sent as JSON numbers. startDate and endDate
     * are put unconditionally, so a null date removes that key.
     */
    fun getReceiveList(
        pageNum: Int, pageSize: Int,
        startDate: String?, endDate: String?, state: Int, keyword: String?
    ): Flowable<ResponseData<ListData<AllowanceReceive>>> {
        val param = JSONObject()
        param.put("pageNum", pageNum)
        param.put("pageSize", pageSize)
        param.put("startDate", startDate)
        param.put("endDate", endDate)
        param.put("state", state)
        if (keyword != null) {
            param.put("keyword", keyword)
        }
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getReceiveList(requestBody).compose(RxHelper.ioMainThread())
    }

    /**
     * receiveNo goes to the API unchanged, as it does in revokeReceive below.
     */
    fun getReceiveDetail(receiveNo: String?): Flowable<ResponseData<AllowanceReceiveDetail>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getReceiveDetail(receiveNo).compose(RxHelper.ioMainThread())
    }

    fun revokeReceive(receiveNo: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .revokeReceive(receiveNo).compose(RxHelper.ioMainThread())
    }

    /**
     * This and queryPurchaseInfo take the same orderNo and return the same entity type, but call
     * different endpoints.
     */
    fun querySubsidy(orderNo: String?): Flowable<ResponseData<AllowanceEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .querySubsidy(orderNo).compose(RxHelper.ioMainThread())
    }

    fun queryPurchaseInfo(orderNo: String?): Flowable<ResponseData<AllowanceEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .queryPurchaseInfo(orderNo).compose(RxHelper.ioMainThread())
    }

    /**
     * Builds one JSON object per AllowanceEntity and nests them under subsidyList, with the
     * account and amounts alongside. amount and afterAmount are sent as strings, and no check here
     * ties them to the listed allowanceAmount values.
     */
    fun addReceive(
        list: List<AllowanceEntity>?,
        mSelectAccount: PayAccountEntity,
        amount: String,
        afterAmount: String,
        remark: String?
    ): Flowable<ResponseData<AllowanceReceive>> {
        // A null list still produces "subsidyList":[], so the key is always present.
        val array = JSONArray()
        if (list != null) {
            for (allowanceEntity in list) {
                // Copies the same eight properties from each entity. Any property that is null is
                // dropped from that element by put.
                val param = JSONObject()
                param.put("orderNo", allowanceEntity.orderNo)
                param.put("type", allowanceEntity.type)
                param.put("allowanceAmount", allowanceEntity.allowanceAmount)
                param.put("businessSite", allowanceEntity.businessSite)
                param.put("origin", allowanceEntity.origin)
                param.put("phone", allowanceEntity.phone)
                param.put("name", allowanceEntity.name)
                param.put("market", allowanceEntity.market)
                array.put(param)
            }
        }

        val mainParam = JSONObject()
        mainParam.put("subsidyList", array)
        if (remark != null) {
            mainParam.put("remark", remark)
        }
        // Only the id and accountName of the selected account are sent, not the whole
        // PayAccountEntity.
        mainParam.put("accountId", mSelectAccount.id)
        mainParam.put("accountName", mSelectAccount.accountName)
        mainParam.put("amount", amount)
        mainParam.put("afterAmount", afterAmount)

        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), mainParam.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .addReceive(requestBody).compose(RxHelper.ioMainThread())
    }

    /**
     * Paging values are numbers; keyword is added only when non-null, so a null keyword searches
     * without a filter.
     */
    fun searchOrderNo(keyword: String?, pageNum: Int,pageSize:Int): Flowable<ResponseData<ListData<AllowanceEntity>>> {
        val param = JSONObject()
        param.put("pageNum", pageNum)
        param.put("pageSize", pageSize)
        if (keyword != null) {
            param.put("keyword", keyword)
        }
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .searchOrderNo(requestBody).compose(RxHelper.ioMainThread())
    }

    /**
     * Returns an untyped Gson JsonObject, so callers must read the fields they need by key.
     */
    fun getBwPush(): Flowable<ResponseData<JsonObject>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getBwPush().compose(RxHelper.ioMainThread())
    }

    /**
     * Always sends exactly one boolean field, e.g. false gives {"bwPush":false}.
     */
    fun editBwPush(bwPush: Boolean): Flowable<ResponseData<Any>> {
        val param = JSONObject()
        param.put("bwPush", bwPush)
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .editBwPush(requestBody).compose(RxHelper.ioMainThread())
    }
    /**
     * Like getBwPush, this returns a raw JsonObject and leaves field lookup to the caller.
     */
    fun getPrintUrlPrefix(): Flowable<ResponseData<JsonObject>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getPrintUrlPrefix().compose(RxHelper.ioMainThread())
    }
    /**
     * Returns the RateEntity options as a list.
     */
    fun getAllowancePercentage(): Flowable<ResponseData<ArrayList<RateEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getAllowancePercentage().compose(RxHelper.ioMainThread())
    }

    /**
     * The response payload is a bare Int, with no wrapping object.
     */
    fun getHighAllowanceAmount(): Flowable<ResponseData<Int>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getHighAllowanceAmount().compose(RxHelper.ioMainThread())
    }

    /**
     * phone goes to the API as a direct argument, while verifyPaymentCode below sends it inside a
     * JSON body.
     */
    fun getPaymentCode(phone: String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .getPaymentCode(phone).compose(RxHelper.ioMainThread())
    }

    /**
     * Both keys are always present because both parameters are non-null.
     */
    fun verifyPaymentCode(phone: String, paymentCode: String): Flowable<ResponseData<Any>> {
        val param = JSONObject()
        param.put("paymentCode", paymentCode)
        param.put("phone", phone)
        
        val requestBody = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), param.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(AllowanceApi::class.java)
            .verifyPaymentCode(requestBody).compose(RxHelper.ioMainThread())
    }
}
