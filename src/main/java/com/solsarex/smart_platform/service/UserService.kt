/*
 * Wraps the app's user, account, menu, region, print-setting and attendance endpoints as RxJava
 * streams. Each method creates a UserApi instance from HttpUtils.retrofit(MyApplication.BASE_URL),
 * calls one endpoint and returns its Flowable, set to run the request on the io scheduler and
 * deliver results on the Android main thread. Methods that send a body first turn their arguments
 * into a JSON string, using org.json or Gson, and wrap it as an OkHttp RequestBody; the other
 * methods pass their arguments straight to UserApi. The object keeps no fields, and the only
 * values read from outside the arguments are the JPush registration ID in login and the stored
 * "sp_user_type" value in getMessage.
 */
package com.solsarex.smart_platform.service

import cn.jpush.android.api.JPushInterface
import cn.solsarex.android.common.util.SpUtils

import com.google.gson.Gson
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.ButtonDataEntity
import com.solsarex.smart_platform.entity.CheckRegion
import com.solsarex.smart_platform.entity.HomeData
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.entity.HomeStatistic
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.LoginResult
import com.solsarex.smart_platform.entity.MsgEntity
import com.solsarex.smart_platform.entity.PayAccountEntity
import com.solsarex.smart_platform.entity.Plan
import com.solsarex.smart_platform.entity.PrepareTabEntity
import com.solsarex.smart_platform.entity.PrintSettings
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.RootNodeEntity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.entity.VersionInfo
import com.solsarex.smart_platform.utils.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state, so every call builds its own UserApi from HttpUtils, and callers may call
 * methods in any order or at the same time.
 */
object UserService {
    /**
     * subscribeOn(Schedulers.io()) keeps the network work off the main thread, and
     * observeOn(mainThread) lets subscribers update views directly; every method below repeats
     * this pair, and dropping the first would run the request on whichever thread subscribes.
     */
    fun getHomeData(): Flowable<ResponseData<HomeData>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getHomeData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getUserInfo(): Flowable<ResponseData<UserInfo>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun login(mobile: String?, password: String?): Flowable<ResponseData<LoginResult>> {
        // The registration ID is read from JPush at each login call and sent with the credentials
        // as the jpushId argument, so its value is whatever JPush holds at that moment.
        val jPushID = JPushInterface.getRegistrationID(MyApplication.instance())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).login(mobile, password, jpushId = jPushID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Takes no phone number, unlike getSmsCode2 below, which passes the mobile it is given.
     */
    fun getSmsCode(): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getSmsCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun updatePassword(code: String?, oldPassword: String?, newPassword: String?): Flowable<ResponseData<Any>> {
        // Android's org.json removes a key when put is given a null value, so a null argument is
        // left out of the body; for example, code = null, oldPassword = "a", newPassword = "b"
        // sends {"oldPassword":"a","newPassword":"b"}.
        val json = JSONObject()
        json.put("code", code)
        json.put("oldPassword", oldPassword)
        json.put("newPassword", newPassword)
        // Uses OkHttp 3's create(MediaType, String) overload, which encodes the JSON text with the
        // UTF-8 charset named in the media type; the same body-building step recurs in every
        // method that posts JSON.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).updatePassword(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getSmsCode2(mobile: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getSmsCode2(mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun resetPassword(code: String?, mobile: String?, newPassword: String?): Flowable<ResponseData<Any>> {
        // Same null rule as updatePassword: any null among code, mobile and newPassword is dropped
        // from the body rather than sent as JSON null.
        val json = JSONObject()
        json.put("code", code)
        json.put("mobile", mobile)
        json.put("newPassword", newPassword)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).resetPassword(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getMessage(pageNum: Int,pageSize:Int,userId:String?): Flowable<ResponseData<ListData<MsgEntity>>> {
        // roleType comes from the value stored under "sp_user_type" at call time, not from a
        // parameter, so it must be saved before this runs; msgType is always the string "0".
        val userType = SpUtils.getString("sp_user_type")
        val json = JSONObject()
        // pageNum and pageSize go in as JSON numbers, and a null userId drops that key from the
        // request.
        json.put("pageNum", pageNum)
        json.put("pageSize", pageSize)
        json.put("userId", userId)
        json.put("roleType", userType)
        json.put("msgType", "0")
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getMessage(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * The message id is passed straight to UserApi with no checks.
     */
    fun updateMsgState(id: String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).updateMsgState(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Declares org.json's checked JSONException for Java callers; face is non-null and always
     * sent, while nickName is added only when non-null, so editUserInfo("x", null) sends
     * {"face":"x"}.
     */
    @Throws(JSONException::class)
    fun editUserInfo(face:String,nickName:String?): Flowable<ResponseData<Any>> {
        val json = JSONObject()
        json.put("face", face)
        if (nickName != null){
            json.put("nickName", nickName)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).editUserInfo(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAccounts(): Flowable<ResponseData<List<PayAccountEntity>>>{
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getAccounts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Passes the account id and the used flag unchanged to UserApi.
     */
    fun editAccount(id:String,used:Boolean): Flowable<ResponseData<Any>>{
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).editAccount(id,used)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    fun getMyAccounts(): Flowable<ResponseData<List<PayAccountEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getMyAccounts()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    fun appIndexNe(): Flowable<ResponseData<List<HomeStatistic>>>{
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).appIndexNe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun backlogMyList(): Flowable<ResponseData<List<Plan>>>{
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).backlogMyList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun userWorkbench(): Flowable<ResponseData<List<HomeItemEntity>>>{
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).userWorkbench()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateUserWorkbench(datas: ArrayList<HomeItemEntity>): Flowable<ResponseData<Any>>{
        // Sends only the id of each entry, in list order; entries with ids a and b produce
        // {"menuIds":[a,b]}, and an empty list sends {"menuIds":[]}.
        val idJsonList = JSONArray()
        for (i in 0 until datas.size) {
            idJsonList.put(datas[i].id)
        }
        val json = JSONObject()
        json.put("menuIds", idJsonList)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).updateUserWorkbench(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAllUserMenu(): Flowable<ResponseData<List<HomeItemEntity>>>{
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getAllUserMenu()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 获取地区
     */
    fun getRegion(): Flowable<ResponseData<List<RootNodeEntity>>>{
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getRegion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    fun getAll(): Flowable<ResponseData<List<RootNodeEntity>>>{
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 编辑地区
     */
    fun editRegion(ids:List<String>?): Flowable<ResponseData<Any>>{
        // Builds the JSON by string template around Gson's output, so ids ["1","2"] gives { "ids":
        // ["1","2"] }, and a null list gives { "ids": null }, because Gson writes null as the
        // literal null.
        val json = "{ \"ids\": ${Gson().toJson(ids)} }"
        // The template result is already JSON text, so it is wrapped as is, without going through
        // JSONObject.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).editRegion(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 获取使用地区状态
     */
    fun getCheckRegion(): Flowable<ResponseData<CheckRegion>>{
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getCheckRegion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 照片验证码
     */
    fun getPhotoVerificationCode(phone:String): Flowable<ResponseData<String>>{
        // The phone number is passed unchanged, and the result is typed as a String payload inside
        // ResponseData.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getPhotoVerificationCode(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 发送注销账号的验证码
     */
    fun sendCodeForCancel(): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).sendCodeForCancel()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 注销账号
     */
    fun cancelUser(photoCode:String,smsCode:String): Flowable<ResponseData<Any>> {
        // Both codes are non-null Strings and are passed to UserApi in the order photoCode, then
        // smsCode.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).cancelUser(photoCode,smsCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 获取打印设置的信息
     */
    fun getPrintSettings(): Flowable<ResponseData<PrintSettings>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getPrintSettings()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     *修改打印设置
     */
    fun editPrintSetting(audit:Boolean,payAfter:Boolean,type:Int) : Flowable<ResponseData<Any>> {
        // type chooses which single flag is sent: type 1 sends only audit, for example
        // {"audit":true}, and type 2 sends only payAfter, for example {"payAfter":false}. Any
        // other type sends {} and ignores both booleans.
        val json = JSONObject()
        if(type == 1){
            json.put("audit", audit)
        }else if(type == 2){
            json.put("payAfter", payAfter)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).editPrintSetting(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 上班
     */
    fun work() : Flowable<ResponseData<Any>> {
        // Takes no arguments; the call carries no data beyond what the UserApi request itself
        // holds.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).work()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 下班
     */
    fun offWork() : Flowable<ResponseData<Any>> {
        // Takes no arguments, like work above.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).offWork()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun checkVersion(version_code:Int) : Flowable<ResponseData<VersionInfo>> {
        // The caller's version code is passed unchanged; what the returned VersionInfo holds is
        // decided by the response.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).checkVersion(version_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 备货tab数据
     */
    fun getPrepareTab(): Flowable<ResponseData<ArrayList<PrepareTabEntity>>>{
        // Unlike most list methods here, the payload is typed as ArrayList rather than List.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getPrepareTab()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Takes no arguments and returns a single ButtonDataEntity rather than a list.
     */
    fun getButtonData(): Flowable<ResponseData<ButtonDataEntity>>{
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java).getButtonData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
