/*
 * Wraps the backend's common lookups, file download, image upload and licence-plate OCR as RxJava
 * streams. Almost every method asks HttpUtils.retrofit for a Retrofit on MyApplication.BASE_URL,
 * creates a CommonApi proxy and calls one endpoint. The result is subscribed on the IO scheduler
 * and delivered on the Android main thread. Only the OCR call goes through HttpUtils.retrofit2 to
 * a separate host. The two methods that send JSON build the body by hand with org.json. The object
 * keeps no state of its own, so its methods can be called in any order.
 */
package com.solsarex.smart_platform.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.common.util.SpUtils

import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.Address
import com.solsarex.smart_platform.entity.CarNumberOcr
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.Category
import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.LoadRate
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.entity.ProductCat
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.RegionTop
import com.solsarex.smart_platform.entity.ResponseData
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Retrofit

/**
 * As a Kotlin object this is one shared instance whose methods only forward arguments, so callers
 * own the returned streams and must subscribe to them and dispose of them. Retrofit's RxJava
 * adapter defers each call, so nothing is sent until a subscriber arrives, and every new
 * subscription sends the request again. download applies no scheduler at all, so its subscriber
 * decides which threads the body is fetched and read on.
 */
object CommonService {

    /**
     * 通用download
     */
    fun download(url: String?): Observable<ResponseBody> = HttpUtils.retrofit(MyApplication.BASE_URL).create(
        CommonApi::class.java
    ).download(url)

    /**
     * 图片上传
     */
    fun uploadImage(file: File): Flowable<ResponseData<Map<String, String>>> {
        // The whole file becomes the part body; OkHttp reads it only when the request is written,
        // so the file must still exist when the stream is subscribed, not just when this method
        // runs.
        val reqBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The multipart field is named "file" and carries only the file's own name, e.g. a File at
        // /cache/a.jpg goes up with filename a.jpg.
        val image: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", file.name, reqBody)
        // Threading here comes from RxHelper.ioMainThread() via compose, instead of the explicit
        // subscribeOn/observeOn pair the other methods use.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).uploadImage(image)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 获取车牌详细信息
     */
    @Throws(JSONException::class)
    fun getCarNumberInfo(image: String?): Flowable<CarNumberOcr> {
        // The body sent is {"image": image, "configure": {"multi_crop": false}}; if image is null,
        // org.json's put removes the key, leaving only the configure object.
        val json = JSONObject()
        json.put("image", image)
        val configure = JSONObject()
        configure.put("multi_crop", false)
        json.put("configure", configure)
        val requestBody: RequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        // This request goes to the OCR host (sp_ocr_url, else Constant.OCR_URL) through
        // HttpUtils.retrofit2, not to MyApplication.BASE_URL, so settings tied to the main
        // Retrofit do not apply to it.
        val retrofit: Retrofit = HttpUtils.retrofit2(SpUtils.getString("sp_ocr_url") ?: Constant.OCR_URL)
        // The response is mapped straight to CarNumberOcr rather than the ResponseData wrapper
        // used by the BASE_URL calls, so callers read the OCR fields without unwrapping.
        return retrofit.create(CommonApi::class.java).getCarNumberInfo(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取车型列表
     */
    fun getCarTypeList(keyword: String?): Flowable<ResponseData<List<CarType>>> {
        // A null keyword is forwarded unchanged; how it filters is decided by the CommonApi
        // endpoint.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getCarTypeList(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取常用车型列表
     */
    fun getCommonCarTypeList(): Flowable<ResponseData<List<CarType>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getCommonCarTypeList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 区域列表
     */
    fun getRegionList(): Flowable<ResponseData<List<Region>>> {
        // Yields Region items from getRegionList; getRegion further down hits a different endpoint
        // and yields RegionTop items, so the two lists are not interchangeable.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getRegionList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 根据区域ID获取摊位列表
     */
    fun getStallListByRegion(id: String?): Flowable<ResponseData<List<Stall>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getStallListByRegion(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取常用摊位列表
     */
    fun getCommonStallList(): Flowable<ResponseData<List<Stall>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getCommonStallList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取摊位列表
     */
    fun getStallList(keyword: String?): Flowable<ResponseData<List<Stall>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getStallList(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 查询区域摊位
     */
    fun queryRegionsAndStalls(keyword:String?)=HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).queryRegionsAndStalls(keyword)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())


    /**
     * 获取商品大类项列表
     */
    fun getProductCatList(ids: String?, type: String?, keyword: String? = null): Flowable<ResponseData<List<ProductCat>>> {
        // ids and keyword are forwarded as given; keyword defaults to null so callers with no
        // search text can leave it out.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java)
            .getProductCatList(ids, null, keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取常用商品品类列表
     */
    fun getCommonCats(): Flowable<ResponseData<List<Product>>> {
        // Reads CommonApi.getUsuallyGoods and yields Product items, the same frequently used list
        // that deleteUsuallyGoods and updateUsuallyGoods change.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getUsuallyGoods()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 删除常用商品品列表
     */
    fun deleteUsuallyGoods(): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).deleteUsuallyGoods()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 更新常用商品品列表
     */
    fun updateUsuallyGoods(selectIds: java.util.ArrayList<String>): Flowable<ResponseData<Any>> {
        // Builds {"goodsList":[{"productId":...,"sort":...}, ...]} with one entry per id, in list
        // order.
        val json = JSONObject()
        val array = JSONArray()
        // sort is the zero-based index as a string, e.g. ["p7","p3"] becomes
        // [{"productId":"p7","sort":"0"},{"productId":"p3","sort":"1"}], so the order of selectIds
        // is the order sent. An empty list sends "goodsList":[], and a duplicate id gets a second
        // entry with its own sort value.
        selectIds.forEachIndexed { index, s ->
            val objects = JSONObject()
            objects.put("productId",s)
            objects.put("sort",index.toString())
            array.put(objects)
        }
        json.put("goodsList",array)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).updateUsuallyGoods(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 搜索商品列表
     */
    fun searchProduct(keyword: String? = null): Flowable<ResponseData<List<Product>>> {
        // keyword defaults to null, letting callers run the search with no text.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).searchProduct(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取装载率列表
     */
    fun getLoadList(): Flowable<ResponseData<List<LoadRate>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getLoadList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 查询省列表
     */
    fun getProvinceList(keyword: String?): Flowable<ResponseData<List<Address>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getProvinceList(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 市级
     */
    fun getCityList(id: String?, type: Int, keyword: String?): Flowable<ResponseData<List<Address>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getCityList(id, type, keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 区县级
     */
    fun getCountries(
        keyword: String?,
        pageNum: Int?,
        pageSize: Int?
    ): Flowable<ResponseData<ListData<Address>>> {
        // pageNum and pageSize are nullable and forwarded as given, unlike getShopNameWithProperty
        // where they are required; the result comes wrapped in ListData rather than as a plain
        // list.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getCountries(keyword, pageNum, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取 一些 自定义栏目 列表
     */
    fun getFieldConfig(type: Int): Flowable<ResponseData<List<FiledConfig>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getFieldConfig(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取商详的 各种配置
     */
    fun getProductConfig(type: Int, proId: String?): Flowable<ResponseData<List<FiledConfig>>> {
        // Returns the same FiledConfig items as getFieldConfig, but the request also carries proId
        // to scope it to one product.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getProductConfig(type, proId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取区域列表
     */
    fun getRegion(): Flowable<ResponseData<List<RegionTop>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getRegion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取摊位列表
     */
    fun getStalls(id: String?, isCat: Boolean): Flowable<ResponseData<List<Region>>> {
        // Although the method speaks of stalls, the result is typed as a list of Region; id and
        // isCat are passed to CommonApi.getStalls unchanged.
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).getStalls(id, isCat)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 含有特权的操作员业主中心配置按钮列表
     */
    fun userOperateBtn(): Flowable<ResponseData<List<HomeItemEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(CommonApi::class.java).userOperateBtn()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取商铺名称（用户个人的档案列表）
     */
    fun getShopNameWithProperty(pageNum: Int, pageSize: Int, keyword: String?): Flowable<ResponseData<ListData<Stall>>> {
        // Paged call: pageNum and pageSize are required here, and the stalls arrive inside
        // ListData together with its paging data.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(CommonApi::class.java)
            .getShopNameWithProperty(pageNum, pageSize,keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *获取产品分类列表
     */
    fun getAllItemCategory( keyword: String?): Flowable<ResponseData<List<Category>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(CommonApi::class.java)
            .getAllItemCategory(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Forwards keyword to CommonApi.blurryMembers and yields the matches as an ArrayList of
     * UserInfo.
     */
    fun blurryMembers( keyword: String?): Flowable<ResponseData<ArrayList<UserInfo>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(CommonApi::class.java)
            .blurryMembers(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
