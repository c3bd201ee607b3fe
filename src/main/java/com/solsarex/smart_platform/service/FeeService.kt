/*
 * Wraps the fee, payment and refund calls of FeeApi as RxJava Flowables for callers on the Android
 * UI. Each method builds a Retrofit client for MyApplication.BASE_URL through HttpUtils and
 * creates a FeeApi proxy. It then issues one request, running the network work on the io scheduler
 * and delivering the result on the Android main thread. Methods either pass their typed arguments
 * straight to FeeApi or first assemble a JSON object by hand and send it as an application/json
 * RequestBody. The object holds no state, so its methods can be called in any order.
 */
package com.solsarex.smart_platform.service

import cn.solsarex.android.common.util.NumberUtils

import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.entity.FeeModifyRecord
import com.solsarex.smart_platform.entity.FeeType
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.PayAccountEntity
import com.solsarex.smart_platform.entity.PayCodeResult
import com.solsarex.smart_platform.entity.RefundBatchData
import com.solsarex.smart_platform.entity.RefundDataEntity
import com.solsarex.smart_platform.entity.RefundDetail
import com.solsarex.smart_platform.entity.RefundRecord
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.utils.HttpUtils

import io.reactivex.rxjava3.core.Flowable

import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

object FeeService {

    /**
     * The VehicleDetail is passed to FeeApi as the request argument itself; nothing is read,
     * copied or checked here before sending.
     */
    fun calculateCost(detail: VehicleDetail): Flowable<ResponseData<FeeCalculateResult>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(FeeApi::class.java)
            .calculateCost(detail)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }

    fun editCost(dataList: ArrayList<FeeCalculateResult.BatchFee>): Flowable<ResponseData<Any>>{
        // FeeCalculateResult serves as the request wrapper. Only batchCostVos is filled, and every
        // other field keeps the value its no-argument constructor gives it.
        val entity = FeeCalculateResult().apply {
            batchCostVos = dataList
        }
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(FeeApi::class.java)
            .editCost(entity)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * orderNo reaches FeeApi unchanged, including when it is null.
     */
    fun getFeeModifyList(orderNo: String?): Flowable<ResponseData<List<FeeModifyRecord>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(FeeApi::class.java)
            .getFeeModifyList(orderNo)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }


    fun payOrder(orderNo: String?, ids: ArrayList<String>?, account: ArrayList<PayAccountEntity>?): Flowable<ResponseData<Any>> {
        // Builds {orderNo, batchNums: [ids], payMethods: [{id, actual}]}. A null ids or account
        // list yields an empty array rather than a missing key.
        val jsonObject = JSONObject()
        jsonObject.put("orderNo", orderNo)
        val jsonArray = JSONArray()
        ids?.forEach {
            jsonArray.put(it)
        }
        val payMethodList = JSONArray()
        account?.forEach {
            val pay = JSONObject()
            // Each account's money is sent under the key actual, paired with that account's id,
            // one object per account in list order.
            pay.put("id",it.id)
            pay.put("actual",it.money)
            payMethodList.put(pay)
        }


        jsonObject.put("batchNums", jsonArray)
        jsonObject.put("payMethods", payMethodList)

        // The content type marks the body as UTF-8 JSON. Every hand-built request in this object
        // uses this same media type.
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, jsonObject.toString())

        val api = HttpUtils.retrofit(MyApplication.BASE_URL).create(FeeApi::class.java)
        return api.payOrder(requestBody).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * 获取二维码
     */
    fun getQrcCode(orderNo: String?, ids: ArrayList<String>?): Flowable<ResponseData<PayCodeResult>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderNo", orderNo)
        // These three flags are fixed string values sent on every QR-code request; only orderNo
        // and the batch list change between calls.
        jsonObject.put("costType", "1")
        jsonObject.put("isAppPayment", "1")
        jsonObject.put("payType", "0")
        val jsonArr = JSONArray()
        // A null ids list sends an empty batchNums array.
        ids?.forEach {
            jsonArr.put(it)
        }
        jsonObject.put("batchNums", jsonArr)

        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, jsonObject.toString())

        val api = HttpUtils.retrofit(MyApplication.BASE_URL).create(FeeApi::class.java)
        return api.getQrcCode(requestBody).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }


    /**
     * 查询支付结果
     */
    fun getPayResult(orderNo: String?, ids: ArrayList<String>?): Flowable<ResponseData<PayCodeResult>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderNo", orderNo)
        val jsonArr = JSONArray()
        ids?.forEach {
            jsonArr.put(it)
        }
        // Here the batch ids go under the key batchNum, while payOrder and getQrcCode send them
        // under batchNums.
        jsonObject.put("batchNum", jsonArr)

        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, jsonObject.toString())

        val api = HttpUtils.retrofit(MyApplication.BASE_URL).create(FeeApi::class.java)
        return api.getPayResult(requestBody).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * 获取收费类型
     */

    fun getOtherToll(keyword: String?): Flowable<ResponseData<List<FeeType>>> {
        // getOtherToll and getAllToll share the same shape and result type and differ only in the
        // FeeApi method they call.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(FeeApi::class.java)
            .getOtherToll(keyword)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }


    /**
     * 获取收费类型（所有）
     */

    fun getAllToll(keyword: String?): Flowable<ResponseData<List<FeeType>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(FeeApi::class.java)
            .getAllToll(keyword)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }


    fun addOtherToll(batchNum: String, orderNo: String, list: ArrayList<FeeItem>): Flowable<ResponseData<List<FeeItem>>> {
        // Sends {orderNo, batchNum, otherTolls: [{amount, tollTypeId, tollTypeName}]}. Only these
        // three FeeItem fields are copied, and an empty list still sends an empty otherTolls
        // array.
        val jsonObject = JSONObject()
        jsonObject.put("orderNo", orderNo)
        jsonObject.put("batchNum", batchNum)
        val jsonArray = JSONArray()
        list.forEach {
            val json = JSONObject()
            json.put("amount", it.amount)
            json.put("tollTypeId", it.tollTypeId)
            json.put("tollTypeName", it.tollTypeName)
            jsonArray.put(json)
        }
        jsonObject.put("otherTolls", jsonArray)
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, jsonObject.toString())

        val api = HttpUtils.retrofit(MyApplication.BASE_URL).create(FeeApi::class.java)
        return api.addOtherToll(requestBody).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * orderNo is passed through untouched; the response carries the data a refund screen starts
     * from.
     */
    fun getRefundPreData(orderNo: String?): Flowable<ResponseData<RefundDataEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(FeeApi::class.java)
            .getRefundPreData(orderNo)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }


    /**
     * 小票退款
     */
    fun refund(
        accountId: String?,
        orderNo: String?,
        businessDate: String?,
        reason: String?,
        list: ArrayList<RefundBatchData>
    ): Flowable<ResponseData<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("accountId", accountId)
        jsonObject.put("orderNo", orderNo)
        jsonObject.put("businessDate", businessDate)
        // Unlike the other fields, reason is added only when it is non-null, so a missing reason
        // leaves the key out of the body.
        if (reason != null) {
            jsonObject.put("reason", reason)
        }
        val jsonArr = JSONArray()
        list.forEach { batch ->
            var total = 0
            val jsonBatch = JSONObject()
            jsonBatch.put("batchNum", batch.batchNum)
            val jsonPro = JSONArray()
            batch.chargeProVoList?.forEach {pro ->
                if (NumberUtils.toDouble(pro.inputRefundAmount) > 0) {
                    total ++
                    val json = JSONObject()
                    json.put("proId", pro.proId)
                    json.put("proName", pro.proName)
                    json.put("inputRefundAmount", pro.inputRefundAmount)
                    jsonPro.put(json)
                }
            }
            // only batches with at least one positive refund amount are sent
            if (total > 0) {
                jsonBatch.put("chargePros", jsonPro)
                jsonArr.put(jsonBatch)
            }
        }

        // batchDataList can be empty when no batch had a positive amount; the request is still
        // sent in that case.
        jsonObject.put("batchDataList", jsonArr)
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, jsonObject.toString())
        val api = HttpUtils.retrofit(MyApplication.BASE_URL).create(FeeApi::class.java)
        return api.refund(requestBody).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }


    fun getRefundList(orderNo: String?, pageNum: Int, pageSize: Int): Flowable<ResponseData<ListData<RefundRecord>>> {
        // pageNum and pageSize are sent exactly as given. The response wraps the page of
        // RefundRecord rows in ListData.
        val jsonObject = JSONObject()
        jsonObject.put("orderNo", orderNo)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, jsonObject.toString())

        val api = HttpUtils.retrofit(MyApplication.BASE_URL).create(FeeApi::class.java)
        return api.getRefundList(requestBody).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }


    /**
     * 根据退款ID获取详情
     */
    fun getRefundDetail(refundId: String?): Flowable<ResponseData<RefundDetail>> {
        // refundId goes straight to FeeApi, so a null id is not caught before the request.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(FeeApi::class.java)
            .getRefundDetail(refundId)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }


    /**
     * 根据退款ID 取消退款
     */
    fun cancelRefund(refundId: String?): Flowable<ResponseData<Any>> {
        // Like getRefundDetail, this only forwards refundId; whether the cancel succeeded is
        // reported through the ResponseData.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(FeeApi::class.java)
            .cancelRefund(refundId)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }
}
