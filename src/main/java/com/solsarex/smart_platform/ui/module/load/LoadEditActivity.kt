/*
 * Lets the user edit an order fetched from the server: its product lines, service remark, service
 * photos and, for one user type, a transfer type, and then save it back. getDetail fills mDetail,
 * and refreshUi copies its data into the two lists that the adapters display. Every change to the
 * product lines reruns calFeeAmount. This covers a delete, an edit through the dialog, or an add
 * from an activity result. calFeeAmount asks the server for per-line prices and a total and writes
 * them back into mProductList and mDetail. Photos come back from PictureSelector through
 * onActivityResult and are uploaded one at a time by uploadImageData, each success appending to
 * mServicePicList. Saving sends mDetail, the product list, the remark text and the photo list to
 * LoadService.edit.
 */
package com.solsarex.smart_platform.ui.module.load

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.LoadFeeResult
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.LoadService
import com.solsarex.smart_platform.ui.module.product_cat.ProductSelectActivity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.LoadProductDialog
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.LoadProductAdapter
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.engine.GlideEngine

import io.reactivex.functions.Consumer

import java.io.File

class LoadEditActivity : ToolbarActivity() {

    /**
     * Read from the "orderId" extra in onCreate and passed to getLoadDetail; null when the extra
     * is absent.
     */
    private var mOrderId: String? = null
    /**
     * Replaced in onCreate by the stored "sp_user_type" value. It picks the label in getTypeName
     * and decides whether the transfer type chooser is shown.
     */
    private var mUserType: String = "2"
    /**
     * Null until getDetail succeeds; most reads use ?., so taps before the detail arrives send
     * nulls to the services.
     */
    var mDetail: LoadEntity? = null
    var mServicePicList: ArrayList<UploadImageBean> = arrayListOf()
    /**
     * The adapter wraps this exact list instance, so the list is changed only through clear, add
     * and removeAt, each followed by notifyDataSetChanged.
     */
    var mServiceAdapter: Upload4ImageAdapter = Upload4ImageAdapter(mServicePicList)
    /**
     * True while a save request is in flight. Only onFailed resets it, because a successful save
     * finishes the activity.
     */
    var mSubmitFlag: Boolean = false
    var mProductList: ArrayList<LoadEntity.Product> = arrayListOf()
    /**
     * Shares the mProductList instance in the same way that mServiceAdapter shares
     * mServicePicList.
     */
    private var mProductAdapter: LoadProductAdapter = LoadProductAdapter(mProductList)

    companion object {
        // Opens the editor for result with request code 0xa6; the caller receives RESULT_OK only
        // after a successful save.
        fun start(activity: Activity, orderId: String?) {
            val intent = Intent(activity, LoadEditActivity::class.java)
            intent.putExtra("orderId", orderId)
            activity.startActivityForResult(intent, 0xa6)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_edit)
        setToolbarTitle("修改单据")
        mOrderId = intent.getStringExtra("orderId")
        val type = SpUtils.getString("sp_user_type")
        mUserType = type
        findViewById<RecyclerView>(R.id.rcy_service_pic).layoutManager = GridLayoutManager(this, 4)
        mServiceAdapter.edit = true
        findViewById<RecyclerView>(R.id.rcy_service_pic).adapter = mServiceAdapter
        // Registering these ids is what routes taps on the add and delete icons to the child click
        // listener below.
        mServiceAdapter.addChildClickViewIds(R.id.iv_add, R.id.iv_delete)

        findViewById<RecyclerView>(R.id.rv_product).layoutManager = LinearLayoutManager(this)
        mProductAdapter.mCanEdit = true
        findViewById<RecyclerView>(R.id.rv_product).adapter = mProductAdapter
        mProductAdapter.addChildClickViewIds(R.id.img_delete)
        // Removes the row by adapter position and then recomputes fees, because the total depends
        // on every remaining line.
        mProductAdapter.setOnItemChildClickListener { adapter, view, i ->
            if (view.id == R.id.img_delete) {
                mProductList.removeAt(i)
                mProductAdapter.notifyDataSetChanged()
                calFeeAmount()
            }
        }

        // Tapping a row opens the edit dialog for that row and its current product object.
        mProductAdapter.setOnItemClickListener { adapter, view, i ->
            showProductDialog(i, mProductList[i])
        }

        mServiceAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.iv_add -> {
                    judgePermission()
                }
                R.id.iv_delete -> {
                    // The index i is captured at click time and used only after the user confirms.
                    val dialog = CommonConfirmDialog(activity, "温馨提示", "是否删除此图片")
                    dialog.setListener(object : CommonConfirmDialog.Listener {
                        override fun onConfirm() {
                            dialog.dismiss()

                            mServicePicList.removeAt(i)
                            mServiceAdapter.notifyDataSetChanged()
                        }
                    })
                    dialog.show()
                }
            }
        }

        // Builds a preview list from the uploaded urls. The url fills path, compressPath and
        // cutPath alike, so the preview shows the remote image whichever path it reads. The
        // preview opens at position i.
        mServiceAdapter.setOnItemClickListener { adapter, view, i ->
            val selectList = ArrayList<LocalMedia>()
            for (item in mServicePicList) {
                val media = LocalMedia()
                media.path = item.url
                media.compressPath = item.url
                media.cutPath = item.url
                selectList.add(media)
            }
            PictureSelector.create(activity)
                .openPreview()
                .setImageEngine(GlideEngine.createGlideEngine())
                .startActivityPreview(i, false, selectList)
        }

        // getDetail is asynchronous, and initEvent attaches the button handlers immediately, so
        // the buttons are live before the detail has loaded.
        getDetail()
        initEvent()
    }

    /**
     * Kept in a field so the confirm listener can dismiss the dialog it belongs to.
     */
    private var mLoadProductDialog: LoadProductDialog? = null
    private fun showProductDialog(index: Int, product: LoadEntity.Product) {
        // The dialog gets the same area, stall, userGenrev and transferType values that
        // calFeeAmount sends for pricing.
        mLoadProductDialog =
            LoadProductDialog(this, product, mDetail?.areaId, mDetail?.stallId, mDetail?.userGenrev, mDetail?.transferType)
        mLoadProductDialog?.show()
        mLoadProductDialog?.setListener(object : LoadProductDialog.Listener {
            // Copies back only handleNumber, unit and handlePrice into the row at index; other
            // fields of the row stay as they were. It then recalculates the fee.
            override fun onConfirm(product: LoadEntity.Product) {
                mLoadProductDialog?.dismiss()
                mProductList[index].handleNumber = product.handleNumber
                mProductList[index].unit = product.unit
                mProductList[index].handlePrice = product.handlePrice
                mProductAdapter.notifyDataSetChanged()
                calFeeAmount()
            }
        })
    }

    private fun initEvent() {
        findViewById<RoundTextView>(R.id.tv_save).setOnClickListener {
            // Writes mType into the order on every tap, before the duplicate-submit check.
            mDetail?.transferType = mType.toString()
            // While a request is pending, further taps do nothing.
            if (mSubmitFlag) {
                return@setOnClickListener
            }
            mSubmitFlag = true
            LoadService.edit(
                mDetail,
                mProductList,
                findViewById<EditText>(R.id.etv_service_remark).text.toString(),
                mServicePicList
            )
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("保存成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // Clearing the flag after the base error handling lets the user tap save
                    // again.
                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        super.onFailed(e, errMsg)
                        mSubmitFlag = false
                    }
                })
        }

        findViewById<RoundTextView>(R.id.tv_select_product).setOnClickListener {
            // Passes the current order's pricing context to the product picker; all four values
            // are null until the detail has loaded.
            ProductSelectActivity.startFromLoad(this, mDetail?.areaId, mDetail?.stallId, mDetail?.userGenrev, mDetail?.transferType)
        }

        findViewById<RoundRelativeLayout>(R.id.rr_type1).setOnClickListener {
            // Acts only when the selection changes. It updates mDetail first so the fee request
            // that follows uses the new type.
            if (mType != 1) {
                mType = 1
                mDetail?.transferType = mType.toString()
                refreshTypeUi()
                calFeeAmount()
            }
        }

        findViewById<RoundRelativeLayout>(R.id.rr_type2).setOnClickListener {
            if (mType != 2) {
                mType = 2
                mDetail?.transferType = mType.toString()
                refreshTypeUi()
                calFeeAmount()
            }
        }
    }

    /**
     * Only the success callback changes anything. Each row's handlePrice is replaced by the
     * matching server price, and rows with no match get null. The total is stored in mDetail.price
     * so the save request carries it, and it is shown with two decimals.
     */
    private fun calFeeAmount() {
        LoadService.countSteveTransferFee(mProductList, mDetail?.areaId, mDetail?.stallId, mDetail?.userGenrev, mDetail?.transferType)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<LoadFeeResult>() {
                override fun onSucceed(t: LoadFeeResult?) {
                    t?.let {
                        val feeList = arrayListOf<LoadFeeResult.GoodItem>()
                        it.goodList?.let {
                            feeList.addAll(it)
                        }
                        mProductList.forEach {
                            it.handlePrice = getPrice(it, feeList)
                        }
                        mProductAdapter.notifyDataSetChanged()

                        mDetail?.price = it.totalPrice

                        findViewById<TextView>(R.id.tv_total_fee).text =
                            "￥" + NumberUtils.toString(it.totalPrice, 2)
                    }
                }
            })
    }

    /**
     * Returns the price of the first fee item whose sellerGoodId equals the product's productId
     * and whose chargeUnit equals its unit. For example, a row ("P1", "box") matches the item
     * ("P1", "box") and not ("P1", "bag"). Returns null when nothing matches.
     */
    private fun getPrice(product: LoadEntity.Product, feeList: ArrayList<LoadFeeResult.GoodItem>): String? {
        feeList.forEach {
            if (product.productId == it.sellerGoodId &&
                it.chargeUnit == product.unit){
                return it.price
            }
        }
        return null
    }

    private fun getDetail() {
        LoadService.getLoadDetail(mOrderId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<LoadEntity>() {
                // A null result also replaces mDetail with null, and refreshUi then does nothing.
                override fun onSucceed(t: LoadEntity?) {
                    mDetail = t
                    refreshUi()
                }
            })
    }

    /**
     * Redraws the whole form from mDetail. Order state "2" shows the pending label and any other
     * state shows the completed label. Both lists are cleared before refilling, so repeated calls
     * do not duplicate entries. The total shows the stored price without recalculating it.
     */
    private fun refreshUi() {
        mDetail?.let {
            findViewById<TextView>(R.id.tv_order_no).text = getTypeName() + "单号: " + it.orderCode
            if (it.orderState == "2") {
                findViewById<TextView>(R.id.tv_state).text = "待" + getTypeName()
                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state17)
            } else {
                findViewById<TextView>(R.id.tv_state).text = "已完成"
                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state18)
            }
            findViewById<TextView>(R.id.tv_stall_area).text = it.stallArea
            findViewById<TextView>(R.id.tv_connect_name).text = it.contactName
            findViewById<TextView>(R.id.tv_connect_tel).text = it.phoneNumber
            findViewById<TextView>(R.id.tv_car_number).text = it.licensePlate
            findViewById<EditText>(R.id.etv_service_remark).setText(it.serviceRemark)
            mServicePicList.clear()
            it.serviceRemarkImgs?.forEach {
                val bean = UploadImageBean()
                bean.url = it
                mServicePicList.add(bean)
            }
            mServiceAdapter.notifyDataSetChanged()

            mProductList.clear()
            it.productData?.let {
                mProductList.addAll(it)
            }
            mProductAdapter.notifyDataSetChanged()

            // The chooser appears only for user type "3". A transferType of "1" selects type 1,
            // and any other value, null included, selects type 2.
            if (mUserType == "3") {
                findViewById<RoundLinearLayout>(R.id.ll_type).visibility = View.VISIBLE
                mType = if (it.transferType == "1") 1 else 2
                refreshTypeUi()
            } else {
                findViewById<RoundLinearLayout>(R.id.ll_type).visibility = View.GONE
            }

            findViewById<TextView>(R.id.tv_total_fee).text =
                "￥" + NumberUtils.toString(it.price, 2)
        }
    }

    /**
     * Holds 1 or 2. It defaults to 1 and keeps that value for users who never see the chooser, and
     * it is still written into transferType on save.
     */
    var mType: Int = 1
    /**
     * Highlights the card for the selected type with a blue fill, a check icon and blue text, and
     * greys out the other card.
     */
    private fun refreshTypeUi() {
        if (mType == 1) {
            findViewById<RoundRelativeLayout>(R.id.rr_type1).setRvBackgroundColor(Color.parseColor("#EFF6FF"), Color.parseColor("#0062FF"))
            findViewById<ImageView>(R.id.img_type1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_type1).setTextColor(Color.parseColor("#0062FF"))

            findViewById<RoundRelativeLayout>(R.id.rr_type2).setRvBackgroundColor(Color.parseColor("#F5F5F5"), Color.parseColor("#F5F5F5"))
            findViewById<ImageView>(R.id.img_type2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_type2).setTextColor(Color.parseColor("#1F1F1F"))
        } else {
            findViewById<RoundRelativeLayout>(R.id.rr_type2).setRvBackgroundColor(Color.parseColor("#EFF6FF"), Color.parseColor("#0062FF"))
            findViewById<ImageView>(R.id.img_type2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_type2).setTextColor(Color.parseColor("#0062FF"))

            findViewById<RoundRelativeLayout>(R.id.rr_type1).setRvBackgroundColor(Color.parseColor("#F5F5F5"), Color.parseColor("#F5F5F5"))
            findViewById<ImageView>(R.id.img_type1).visibility = View.GONE
            findViewById<TextView>(R.id.tv_type1).setTextColor(Color.parseColor("#1F1F1F"))
        }
    }

    /**
     * User type "2" gets one label; every other value gets the second label.
     */
    private fun getTypeName(): String {
        return if (mUserType == "2") "装卸" else "短运"
    }

    fun judgePermission() {
        // Computed once, before the permission prompt. With 3 photos already attached, the gallery
        // allows 2 more.
        val maxSelectNum: Int = 5 - mServicePicList.size
        RxPermissions(activity)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .subscribe(object : Consumer<Boolean> {
                // The callback receives a single combined result for both permissions, storage and
                // camera.
                override fun accept(aBoolean: Boolean) {
                    if (aBoolean) {
                        val dialog = SelectPicModeDialog(this@LoadEditActivity)
                        dialog.setListener(object : SelectPicModeDialog.Listener {
                            override fun onSelect(type: Int) {
                                // Clears the selector's cache directory before each new pick.
                                PictureFileUtils.deleteAllCacheDirFile(this@LoadEditActivity)
                                // Camera and gallery both return through request code 188, which
                                // onActivityResult handles.
                                if (type == 1) {
                                    // 只拍照
                                    PictureSelector.create(this@LoadEditActivity)
                                        .openCamera(SelectMimeType.ofImage())
                                        .setCompressEngine(ImageFileCompressEngine())
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .forResultActivity(188)
                                } else {
                                    // 只从相册中选择图片 多选
                                    PictureSelector.create(this@LoadEditActivity)
                                        .openGallery(SelectMimeType.ofImage())
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .setCompressEngine(ImageFileCompressEngine())
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .setMaxSelectNum(maxSelectNum)
                                        .setMinSelectNum(1)
                                        .setSelectionMode(2)
                                        .forResult(188)
                                }
                            }
                        })
                        dialog.show()
                    } else {
                        ToastUtils.showShort("读取内存卡权限被拒绝")
                    }

                }
            })
    }

    /**
     * The batch currently being uploaded; uploadImageData walks through it by index.
     */
    private var selectImage: ArrayList<LocalMedia> = arrayListOf()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return
        }

        if (requestCode == 188) {
            // Replaces the previous batch and starts the sequential upload at index 0.
            val selectList: ArrayList<LocalMedia> = PictureSelector.obtainSelectorList(data)
            if (!selectList.isNullOrEmpty() && selectList.size > 0) {
                selectImage.clear()
                selectImage.addAll(selectList)
                uploadImageData(0, selectImage[0].getAvailablePath())
            }
        } else if (requestCode == 0x75) {
            // A result for 0x75 must carry a serialized LoadEntity.Product under "info"; data!!
            // throws if the Intent is null.
            val product = data!!.getSerializableExtra("info") as LoadEntity.Product
            // A product with the same productId and unit is merged by adding quantities, so an
            // existing 2 plus an incoming 3 gives "5". Anything else is appended as a new row.
            val pos = checkHasSameProduct(product)
            if (pos >= 0) {
                mProductList[pos].handleNumber = NumberUtils.add(mProductList[pos].handleNumber, product.handleNumber).toString()
            } else {
                mProductList.add(product)
            }
            mProductAdapter.notifyDataSetChanged()

            calFeeAmount()
        }
    }

    /**
     * Returns the index of the first row matching both productId and unit, or -1 when none does.
     */
    private fun checkHasSameProduct(pdt: LoadEntity.Product): Int {
        for ((index, product) in mProductList.withIndex()) {
            if (pdt.productId == product.productId
                && pdt.unit == product.unit
            ) {
                return index
            }
        }
        return -1
    }

    // 上传图片
    private fun uploadImageData(position: Int, imagePath: String) {
        // Uploads the images in the batch one after another rather than in parallel. Each success
        // appends a bean whose path and url are the returned "url", and whose fileId is the
        // returned "fileId" or an empty string.
        val file = File(imagePath)
        // A missing file stops this upload and all later images in the batch.
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        CommonService.uploadImage(file)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>>() {
                override fun onSucceed(t: Map<String, String>?) {
                    t?.let {
                        val bean = UploadImageBean()
                        bean.path = it["url"]
                        bean.url = it["url"]
                        bean.fileId = it.get("fileId").orEmpty()
                        mServicePicList.add(bean)
                        mServiceAdapter.notifyDataSetChanged()
                        // Continues with the next index while one remains. With a batch of 3,
                        // uploads run for 0, then 1, then 2, and stop because 3 > 3 is false.
                        if (selectImage.size > position + 1) {
                            uploadImageData(position + 1, selectImage[position + 1].getAvailablePath())
                        }
                    }
                }

                // A failure shows a toast and ends the chain; the remaining images in the batch
                // are not uploaded.
                override fun onFailed(e: Throwable?, errMsg: String?) {
                    ToastUtils.showShort("上传失败")
                }
            })
    }

}
