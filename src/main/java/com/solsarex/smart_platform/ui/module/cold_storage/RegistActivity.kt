/*
 * Loads one cold-storage record and lets the user edit it on a single screen, then either
 * registers it or saves changes to it. onCreate reads the order number, mode and origin from the
 * intent and wires list adapters for products, services, couriers and images. It then calls
 * loadData, which fetches the record into mDetail and refills those lists and labels. Product,
 * warehouse and image picks come back through onActivityResult. Product and service changes go
 * through calTotal for the totals and averagePackage for splitting packages among couriers. The
 * confirm button copies the lists into mDetail and calls submit.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DensityUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.cold_storage.FeeResult
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.entity.cold_storage.Warehouse
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.module.product_cat.ProductSelectActivity
import com.solsarex.smart_platform.ui.widget.ColdStorageProductAdapter
import com.solsarex.smart_platform.ui.widget.ColdStorageServiceAdapter
import com.solsarex.smart_platform.ui.widget.DeliveryNumberAdapter
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.engine.GlideEngine
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil
import kotlinx.android.synthetic.main.activity_regist.*
import java.io.File

class RegistActivity : ToolbarActivity() {
    // The internal fields are read by this screen's helper classes: FeeDetailClickListener,
    // ProductItemClickListener, CommonProductListObserver.
    internal var mType = 1
    private var mOrderNo: String? = null
    /**
     * When this is 1, a successful submit opens ColdStorageDetailActivity for mOrderNo before
     * finishing.
     */
    private var mFrom = 1
    /**
     * Stays null until loadData succeeds. The confirm handler writes the edited lists into it, and
     * submit dereferences it with !!.
     */
    internal var mDetail: OrderEntity? = null
    internal var mShowFeeFlag = false
    internal var mFeePop: PopupWindow? = null
    /**
     * Set when a submit starts and cleared only in onFailed, so taps during a pending request or
     * after success send nothing.
     */
    private var mSubmitFlag = false
    internal var mProductList = ArrayList<OrderEntity.Product>()
    /**
     * Each adapter is built from the list declared just above it, and the code only clears and
     * refills these lists in place, never reassigning them.
     */
    internal var mProductAdapter = ColdStorageProductAdapter(mProductList)
    internal var mServiceList = ArrayList<OrderEntity.Toll>()
    private var mServiceAdapter = ColdStorageServiceAdapter(mServiceList)
    private var mDeliveryList = ArrayList<OrderEntity.Courier>()
    private var mDeliveryAdapter = DeliveryNumberAdapter(mDeliveryList)
    private var mImgList = ArrayList<UploadImageBean>()
    private var mImgAdapter = Upload4ImageAdapter(mImgList)
    /**
     * Holds the latest picker result; uploadImageData walks it by index.
     */
    private var selectImage: ArrayList<LocalMedia> = ArrayList()
    /**
     * Filled from the loaded record, then replaced by the charge detail returned from calTotal's
     * fee request.
     */
    internal var mChargeDetail = ArrayList<OrderEntity.Toll>()
    internal var mCommonProductList = ArrayList<OrderEntity.Product>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regist)
        mOrderNo = intent.getStringExtra("orderNo")
        // Both "type" and "from" default to 1 when the extra is absent.
        mType = intent.getIntExtra("type", 1)
        mFrom = intent.getIntExtra("from", 1)

        SpanUtil.setTextColorSpan(tv_warehouse_label, Color.parseColor("#ff0000"), "*")


        rv_product.layoutManager = LinearLayoutManager(this)
        rv_product.adapter = mProductAdapter
        mProductAdapter.mEditFlag = true
        mProductAdapter.addChildClickViewIds(R.id.img_delete)
        // Deleting a product changes both the totals and the package count, so calTotal and
        // averagePackage rerun.
        mProductAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.img_delete) {
                mProductList.removeAt(position)
                mProductAdapter.notifyDataSetChanged()
                calTotal()
                averagePackage()
            }
        }
        mProductAdapter.setOnItemClickListener(ProductItemClickListener(this))
        rv_service.layoutManager = GridLayoutManager(this, 2)
        rv_service.adapter = mServiceAdapter
        mServiceAdapter.addChildClickViewIds(R.id.ll_service)
        // Tapping a service toggles its selection. The courier section is shown if any selected
        // service has chargeType "2". calTotal reruns because selected services feed the fee
        // request for type "1" records.
        mServiceAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ll_service) {
                mServiceList[position].select = !mServiceList[position].select
                mServiceAdapter.notifyItemChanged(position)
                var isVisible = false
                mServiceList.forEach {
                    if (it.chargeType == "2" && it.select) isVisible = true
                }
                ll_delivery.visibility = if (isVisible) View.VISIBLE else View.GONE
                calTotal()
            }
        }
        rv_delivery.layoutManager = LinearLayoutManager(this)
        rv_delivery.adapter = mDeliveryAdapter
        mDeliveryAdapter.mEditFlag = true
        // After a courier count is edited, the displayed courier total is the sum of every
        // couriersPackages, e.g. "3" and "2" show 5件.
        mDeliveryAdapter.setListener {
            var count = 0
            for (delivery in mDeliveryList) {
                count += NumberUtils.toInt(delivery.couriersPackages)
            }
            tv_total_package2.text = "${count}件"
        }
        rcy_pic.layoutManager = GridLayoutManager(this, 4)
        rcy_pic.adapter = mImgAdapter
        mImgAdapter.edit = true
        mImgAdapter.addChildClickViewIds(R.id.iv_add, R.id.iv_delete)
        // iv_add asks for permissions and opens the picker; iv_delete removes the image at that
        // position.
        mImgAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_add -> judgePermission()
                R.id.iv_delete -> {
                    mImgList.removeAt(position)
                    mImgAdapter.notifyDataSetChanged()
                }
            }
        }
        ll_warehouse_select.setOnClickListener {
            WarehouseSelectActivity.start(
                this,
                mDetail?.houseId,
                mDetail?.siteId
            )
        }
        tv_select_product.setOnClickListener {
            // Type "1" records pick from ProductSelectActivity with the current services. Any
            // other type, including an unloaded mDetail, opens ExitProductSelectActivity with the
            // order number and mode.
            if (mDetail?.type == "1") {
                ProductSelectActivity.startFromColdStorage(this, mServiceList)
            } else {
                ExitProductSelectActivity.start(this, mDetail?.orderNo, mType)
            }
        }
        ll_see_fee_detail.setOnClickListener(FeeDetailClickListener(this))
        tv_confirm.setOnClickListener {
            // Ignores taps while a submit is pending and before the record has loaded. Type "1"
            // records also need a warehouse chosen.
            if (mSubmitFlag) return@setOnClickListener
            val detail = mDetail ?: return@setOnClickListener
            if (detail.type == "1" && detail.houseId.isNullOrEmpty()) {
                ToastUtils.show("请选择仓库")
                return@setOnClickListener
            }
            detail.products = mProductList
            detail.serviceProject = mServiceList
            detail.couriersDetail = mDeliveryList
            // Only images that carry an uploaded url are sent; entries with a null url are
            // dropped.
            detail.noteFileUrl = ArrayList(mImgList.mapNotNull { it.url })
            submit()
        }
        loadData()
    }

    /**
     * Needs mDetail to be non-null. On success it shows a toast, opens the detail screen when
     * mFrom is 1, and returns RESULT_OK to the caller. On failure it clears mSubmitFlag so the
     * user can try again.
     */
    fun submit() {
        mSubmitFlag = true
        (if (mType == 1) {
            ColdStorageService.registerRecords(mDetail!!)
        } else {
            ColdStorageService.updateRecords(mDetail!!)
        }).compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSucceed(t: Any?) {
                    if (mType == 1) {
                        ToastUtils.show("${if (mDetail?.type == "1") "入" else "出"}库成功")
                    } else {
                        ToastUtils.show("修改成功")
                    }
                    if (mFrom == 1) {
                        ColdStorageDetailActivity.start(this@RegistActivity, mOrderNo)
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    super.onFailed(e, errMsg)
                    mSubmitFlag = false
                }
            })
    }

    /**
     * Fetches the record for mOrderNo. A null result sets mDetail to null and leaves every list
     * and label as it was.
     */
    private fun loadData() {
        ColdStorageService.recordsDetail(mOrderNo)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<OrderEntity>() {
                override fun onSucceed(t: OrderEntity?) {
                    mDetail = t
                    if (t != null) {
                        tv_product_label.text = if (t.type == "1") "入库商品" else "出库商品"
                        tv_delivery_label.text = if (t.type == "1") "配送员入库数量" else "配送员出库数量"
                        if (mType == 1) {
                            setToolbarTitle(if (t.type == "1") "登记入库" else "登记出库")
                            tv_confirm.text = if (t.type == "1") "确认入库" else "确认出库"
                        } else {
                            setToolbarTitle(if (t.type == "1") "修改入库单据" else "修改出库单据")
                            tv_confirm.text = "保存"
                        }
                        tv_stall_area.text = "${t.areaName} ${t.code}"
                        tv_shop_name.text = t.shopName
                        mServiceList.clear()
                        t.serviceProject?.let { mServiceList.addAll(it) }
                        if (mType == 1) {
                            // New registrations start with every service selected.
                            mServiceList.forEach { it.select = true }
                        }
                        ll_service.visibility = if (mServiceList.isEmpty()) View.GONE else View.VISIBLE
                        mServiceAdapter.notifyDataSetChanged()
                        mChargeDetail.clear()
                        t.chargeDetail?.let { mChargeDetail.addAll(it) }
                        if (t.type == "1") {
                            ll_see_fee_detail.visibility = View.VISIBLE
                            // The common product list is fetched only for type "1" records.
                            getCommonProductList()
                            ll_warehouse_select.visibility = View.VISIBLE
                            if (mType == 2) tv_warehouse_name.text = "${t.houseName}${if (t.siteName.isNullOrEmpty()) "" else t.siteName}"
                        } else {
                            ll_see_fee_detail.visibility = View.GONE
                            ll_warehouse_select.visibility = View.GONE
                            // For other types the fee and warehouse rows are hidden, and the
                            // product block is pulled up 25dp with a negative top margin. The cast
                            // needs ll_product's layout params to be LinearLayout.LayoutParams.
                            val layoutParams = ll_product.layoutParams as LinearLayout.LayoutParams
                            layoutParams.topMargin = DensityUtil.dip2px(this@RegistActivity, -25f)
                            ll_product.layoutParams = layoutParams
                        }
                        mProductList.clear()
                        t.products?.let { mProductList.addAll(it) }
                        mProductAdapter.mState = t.docState
                        // t.type!!.toInt() throws if type is null or not numeric.
                        mProductAdapter.mType = t.type!!.toInt()
                        mProductAdapter.notifyDataSetChanged()
                        tv_total_package.text = "${t.totalPackages}件"
                        tv_total_amount.text = "¥${NumberUtils.toString(t.totalAmount, 2)}"
                        tv_total_amount2.text = "¥${NumberUtils.toString(t.totalAmount, 2)}"
                        mImgList.clear()
                        t.noteFileUrl?.forEach { url ->
                            val bean = UploadImageBean()
                            bean.path = url
                            bean.url = url
                            mImgList.add(bean)
                        }
                        mImgAdapter.notifyDataSetChanged()
                        mDeliveryList.clear()
                        t.couriersDetail?.let { mDeliveryList.addAll(it) }
                        mDeliveryAdapter.mType = t.type!!.toInt()
                        // When editing a record whose couriers have no packages yet, totalPackages
                        // is spread evenly among them. For example, 7 packages over 3 couriers
                        // gives average 2 and remainder 1, so 3, 2, 2. averagePackage below then
                        // recomputes these counts from the product packages whenever the courier
                        // section is shown.
                        if (mType == 2 && NumberUtils.toInt(t.totalCouriersPackages) == 0 && mDeliveryList.isNotEmpty()) {
                            val size = NumberUtils.toInt(t.totalPackages)
                            val average = size / mDeliveryList.size
                            val remainder = size % mDeliveryList.size
                            mDeliveryList.forEachIndexed { index, bean ->
                                bean.couriersPackages = if (index >= remainder) "$average" else "${average + 1}"
                            }
                            tv_total_package2.text = "${size}件"
                        }
                        averagePackage()
                    }
                }
            })
    }

    private fun getCommonProductList() {
        ColdStorageService.commonProductsList()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(CommonProductListObserver(this))
    }

    /**
     * Hides the courier section for type "1" records unless a selected service has chargeType "2".
     * Otherwise it sums the product packages and splits them among the couriers, giving the first
     * `remainder` couriers one extra.
     */
    fun averagePackage() {
        var isVisible = false
        mServiceList.forEach {
            if (it.chargeType == "2" && it.select) isVisible = true
        }
        if (mDetail?.type == "1" && !isVisible) {
            ll_delivery.visibility = View.GONE
        } else {
            ll_delivery.visibility = View.VISIBLE
            var count = 0
            for (product in mProductList) {
                count += NumberUtils.toInt(product.packages)
            }
            //按配送员平均分配件数，余数分给前几位
            val average = if (mDeliveryList.isEmpty()) 0 else count / mDeliveryList.size
            val remainder = if (mDeliveryList.isEmpty()) 0 else count % mDeliveryList.size
            mDeliveryList.forEachIndexed { index, bean ->
                bean.couriersPackages = if (index >= remainder) "$average" else "${average + 1}"
            }
            mDeliveryAdapter.notifyDataSetChanged()
            tv_total_package2.text = "${count}件"
        }
    }

    fun judgePermission() {
        // Allows at most five images in total, so the picker's limit is the number of slots still
        // free.
        val maxSelectNum = 5 - mImgList.size
        RxPermissions(activity)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).subscribe { granted ->
                if (granted) {
                    // The picker opens only when RxPermissions reports both permissions granted.
                    // Its result comes back under request code 188.
                    PictureSelector.create(activity)
                        .openGallery(SelectMimeType.ofImage())
                        .setMaxSelectNum(maxSelectNum)
                        .isGif(true)
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188)
                }
            }
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the popup does not outlive the activity's window.
        mFeePop?.dismiss()
        mFeePop = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 188) {
            //图片选择
            val selectList =
                PictureSelector.obtainSelectorList(data)
            if (selectList.isNotEmpty()) {
                // A new pick replaces the previous selection, and the upload chain starts at index
                // 0.
                selectImage.clear()
                selectImage.addAll(selectList)
                uploadImageData(0, selectImage[0].availablePath)
            }
        } else if (requestCode == 117) {
            //选择商品
            val product = data?.getSerializableExtra("product") as OrderEntity.Product
            var isExist = false
            mProductList.forEach {
                // A product matches an existing row when productId, numerically equal spec (so "2"
                // matches "2.0") and packageTypeId all agree. Its packages and amount are then
                // added to that row; otherwise it is inserted at the top.
                if (it.productId == product.productId && NumberUtils.toDouble(it.spec) == NumberUtils.toDouble(product.spec) && it.packageTypeId == product.packageTypeId) {
                    it.packages = "${NumberUtils.toInt(it.packages) + NumberUtils.toInt(product.packages)}"
                    it.amount = "${NumberUtils.toDouble(it.amount) + NumberUtils.toDouble(product.amount)}"
                    isExist = true
                }
            }
            if (!isExist) mProductList.add(0, product)
            mProductAdapter.notifyDataSetChanged()
            calTotal()
            averagePackage()
        } else if (requestCode == 171) {
            //选择商品
            val product = data?.getSerializableExtra("product") as OrderEntity.Product
            var isExist = false
            mProductList.forEach {
                // Here rows are matched by coldStorageRecordsProductId alone.
                if (it.coldStorageRecordsProductId == product.coldStorageRecordsProductId) {
                    it.packages = "${NumberUtils.toInt(it.packages) + NumberUtils.toInt(product.packages)}"
                    it.amount = "${NumberUtils.toDouble(it.amount) + NumberUtils.toDouble(product.amount)}"
                    isExist = true
                }
            }
            if (!isExist) {
                if (mType == 2) {
                    // In edit mode, a newly added row keeps its current stock as originStock.
                    product.originStock = product.stock
                }
                mProductList.add(0, product)
            }
            mProductAdapter.notifyDataSetChanged()
            calTotal()
            averagePackage()
        } else if (requestCode == 170) {
            // Picking a whole warehouse clears any previous site. Picking a site sets both the
            // house and site fields.
            val isWarehouse  = data?.getBooleanExtra("is_warehouse", false) ?: false
            if (isWarehouse) {
                val warehouse = data?.getSerializableExtra("warehouse") as Warehouse
                mDetail?.houseId = warehouse.houseId
                mDetail?.houseName = warehouse.houseName
                mDetail?.siteId = null
                mDetail?.siteName = null
                tv_warehouse_name.text = warehouse.houseName
            } else {
                val site = data?.getSerializableExtra("site") as Warehouse.Site
                mDetail?.houseId = site.houseId
                mDetail?.houseName = site.houseName
                mDetail?.siteId = site.siteId
                mDetail?.siteName = site.siteName
                tv_warehouse_name.text = "${site.houseName}${site.siteName}"
            }
        }
    }

    /**
     * Type "1" records send the products and selected services to coldCalculateCostBatch, and any
     * other type is summed locally. Either way the totals are written back into mDetail as strings
     * so submit sends them.
     */
    fun calTotal() {
        if (mDetail?.type == "1") {
            val selectService = arrayListOf<OrderEntity.Toll>()
            mServiceList.forEach {
                if (it.select) selectService.add(it)
            }
            ColdStorageService.coldCalculateCostBatch(mProductList, selectService)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<FeeResult>() {
                    override fun onSucceed(t: FeeResult?) {
                        t?.run {
                            var total = 0
                            var totalAmount = 0.0
                            // Amounts are copied by index, which assumes the response keeps the
                            // product order. On a size mismatch the rows and totals stay
                            // unchanged, but mChargeDetail is still replaced.
                            // productChargeDetail!! throws if the response omits it.
                            if (productChargeDetail!!.size == mProductList.size) {
                                mProductList.forEachIndexed { index, bean ->
                                    bean.amount = productChargeDetail!![index].amount
                                    bean.uniPrice = productChargeDetail!![index].uniPrice
                                    total += NumberUtils.toInt(bean.packages)
                                    totalAmount += NumberUtils.toDouble(bean.amount)
                                }
                                mProductAdapter.notifyDataSetChanged()
                                tv_total_package.text = "${total}件"
                                // The two amount labels use different NumberUtils formatters; the
                                // second is fixed to two decimals.
                                tv_total_amount.text = "¥${NumberUtils.toStringDecimal(totalAmount)}"
                                tv_total_amount2.text = "¥${NumberUtils.toString(totalAmount, 2)}"
                                mDetail?.totalPackages = "$total"
                                mDetail?.totalAmount = "$totalAmount"
                            }
                            mChargeDetail.clear()
                            chargeDetail?.let { mChargeDetail.addAll(it) }
                        }
                    }
                })
        } else {
            var total = 0
            var totalAmount = 0.0
            for (product in mProductList) {
                total += NumberUtils.toInt(product.packages)
                totalAmount += NumberUtils.toDouble(product.amount)
            }
            tv_total_package.text = "${total}件"
            tv_total_amount.text = "¥${NumberUtils.toStringDecimal(totalAmount)}"
            tv_total_amount2.text = "¥${NumberUtils.toString(totalAmount, 2)}"
            mDetail?.totalPackages = "$total"
            mDetail?.totalAmount = "$totalAmount"
        }
    }

    /**
     * Uploads selectImage one at a time. Each success appends the image and starts the next index,
     * so the chain stops after the last image. A missing file or a failed upload leaves the
     * remaining images unsent.
     */
    private fun uploadImageData(position: Int, imagePath: String) {
        val f = File(imagePath)
        if (!f.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        CommonService.uploadImage(f)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>?>() {
                override fun onSucceed(t: Map<String, String>?) {
                    t?.let {
                        val bean = UploadImageBean()
                        bean.path = it["url"]
                        bean.url = it["url"]
                        // fileId falls back to an empty string when the response has none.
                        bean.fileId = it["fileId"] ?: ""
                        mImgList.add(bean)
                        mImgAdapter.notifyDataSetChanged()
                        val size = selectImage.size
                        if (size > position + 1) {
                            uploadImageData(position + 1, selectImage[position + 1].availablePath)
                        }
                    }
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    ToastUtils.showShort("上传失败")
                }
            })
    }

    companion object {
        /**
         * Starts this screen with request code 169. Since type has a default but the later from
         * does not, callers that omit type must pass from by name.
         */
        fun start(activity: Activity, orderNo: String?, type: Int = 1, from: Int) {
            val intent = Intent(activity, RegistActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("type", type)
            intent.putExtra("from", from)
            activity.startActivityForResult(intent, 169)
        }
    }
}
