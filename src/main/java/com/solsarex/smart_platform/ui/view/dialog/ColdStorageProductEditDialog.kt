/*
 * A bottom dialog for editing one cold-storage order product: its package count, its spec (which
 * the prompts treat as weight) and its package type. show() builds the view, fills it from the
 * product and watches both inputs. Each debounced edit runs calculateCost, which sends the product
 * and the selected tolls to ColdStorageService and keeps the reply in mFee, tagged with the text
 * it was priced for. Submit writes back to the product and calls the listener only when that tag
 * still matches the fields; otherwise it asks for a new price. The package type is replaced by any
 * PackageType posted on the default EventBus, which the dialog joins in init and leaves in
 * onDetachedFromWindow.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.FeeResult
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.entity.cold_storage.PackageType
import com.solsarex.smart_platform.entity.cold_storage.ProductFee
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.module.cold_storage.PackageSelectActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The product is changed in place, by calculateCost and by submit. Only toll entries whose select
 * flag is true are sent for pricing.
 */
class ColdStorageProductEditDialog(
        var activity: BaseActivity,
        var product: OrderEntity.Product,
        var tollList: ArrayList<OrderEntity.Toll>,
        var type: String?
) : AlertDialog(activity, R.style.BottomDialog) {

    private lateinit var etvPackage: EditText
    private lateinit var etvSpec: EditText
    private lateinit var tvPrice: TextView
    private lateinit var tvAmount: TextView
    private lateinit var tvPackageType: TextView

    /**
     * Starts from the product's own type when it has an id, and is replaced by onPackageTypeEvent.
     * It is copied into the product only on submit.
     */
    private var mPackage: PackageType? = null

    /**
     * Gets the same product instance that was passed in, after submit has written the new values
     * into it.
     */
    private var listener: ((OrderEntity.Product)-> Unit)? = null
    fun setListener(l: (OrderEntity.Product) -> Unit) { listener = l }

    /**
     * Registration happens at construction, not in show(), so events can reach the dialog before
     * its views exist.
     */
    init {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        EventBus.getDefault().register(this)
    }

    /**
     * Stays null until the first accepted reply. Its pkg and spec hold the field text that the
     * price was requested for.
     */
    private var mFee: ProductFee? = null

    /**
     * The lateinit views are assigned only here, so calculateCost and the event handler need
     * show() to have run first.
     */
    override fun show() {
        super.show()

        val view = layoutInflater.inflate(R.layout.dialog_cold_storage_product_edit, null)
        val rrPackage = view.findViewById<RoundRelativeLayout>(R.id.rr_package)
        val rrSpec = view.findViewById<RoundRelativeLayout>(R.id.rr_spec)
        val tvPackageLabel = view.findViewById<TextView>(R.id.tv_pcakage_label)
        val tvSpecLabel = view.findViewById<TextView>(R.id.tv_spec_label)
        etvPackage = view.findViewById(R.id.etv_package)
        etvSpec = view.findViewById(R.id.etv_spec)
        tvPrice = view.findViewById(R.id.tv_price)
        tvAmount = view.findViewById(R.id.tv_amount)
        val btnSubmit = view.findViewById<TextView>(R.id.tv_add)

        val llPackageType = view.findViewById<View>(R.id.ll_package_type)
        tvPackageType = view.findViewById(R.id.tv_package_type)

        val tvName = view.findViewById<TextView>(R.id.tv_product_name)
        val imgClose = view.findViewById<ImageView>(R.id.img_close)
        tvName.text = product.productName
        tvName.paint.isFakeBoldText = true

        SpanUtil.setTextColorSpan(tvPackageLabel, Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(tvSpecLabel, Color.parseColor("#ff0000"), "*")

        etvPackage.setText(NumberUtils.toInt(product.packages).toString())
        etvSpec.setText(product.spec)
        tvPackageType.text = product.packageTypeName
        // Without a type id, mPackage stays null, and the picker is opened with a null id.
        if (product.packageTypeId != null) {
            mPackage = PackageType().also {
                it.packageTypeId = product.packageTypeId
                it.packageTypeName = product.packageTypeName
            }
        }

        imgClose.setOnClickListener { dismiss() }

        // 规格表格焦点状态
        etvPackage.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                rrPackage.setRvStrokeColor(activity.resources.getColor(R.color.colorPrimary))
                if (etvPackage.text?.isNotEmpty() == true) {
                    // Moving the caret is posted 20 ms later, so it runs after the focus change
                    // has been handled and leaves the caret at the end of the existing text.
                    val handler = Handler()
                    handler.postDelayed({ etvPackage.setSelection(etvPackage.text.length) }, 20)
                }
            } else {
                rrPackage.setRvStrokeColor(activity.resources.getColor(R.color.color_b5))
            }
        }

        etvSpec.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                rrSpec.setRvStrokeColor(activity.resources.getColor(R.color.colorPrimary))
                if (etvSpec.text?.isNotEmpty() == true) {
                    val handler = Handler()
                    handler.postDelayed({ etvSpec.setSelection(etvSpec.text.length) }, 20)
                }
            } else {
                rrSpec.setRvStrokeColor(activity.resources.getColor(R.color.color_b5))
            }
        }

        // 渲染计算价格
        RxTextView.textChanges(etvPackage)
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // skipInitialValue drops the value emitted on subscribe, so filling the fields
                    // does not trigger a price request. The first price comes from the direct call
                    // further down.
                    calculateCost()
                }

        RxTextView.textChanges(etvSpec)
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    calculateCost()
                }

        llPackageType.setOnClickListener {
            // Passes the current type id so the picker can start from it.
            PackageSelectActivity.start(activity, mPackage?.packageTypeId)
        }


        btnSubmit.setOnClickListener {
            // The fee counts as current only if its tagged text equals the fields after numeric
            // conversion. For example, a fee priced for "3" and "10" matches fields reading "3"
            // and "10.0", because 10.0 == 10.0. Any mismatch shows a toast and requests a new
            // price.
            if (NumberUtils.toInt(mFee?.pkg) == NumberUtils.toInt(etvPackage.text.toString()) && NumberUtils.toDouble(mFee?.spec) == NumberUtils.toDouble(etvSpec.text.toString())) {
                if (etvPackage.text.toString().isEmpty()) {
                    ToastUtils.show("请输入数量")
                    return@setOnClickListener
                }
                if (etvSpec.text.toString().isEmpty()) {
                    ToastUtils.show("请输入重量")
                    return@setOnClickListener
                }

                // A fee of zero opens the warning dialog and blocks the submit.
                if (NumberUtils.toDouble(mFee?.amount) == 0.0) {
                    ColdStorageWarningDialog(activity).show()
                    return@setOnClickListener
                }

                // The raw field text is stored, not the integer form that calculateCost sends.
                product.packages = etvPackage.text.toString()
                product.spec = etvSpec.text.toString()
                product.amount = mFee?.amount
                product.uniPrice = mFee?.uniPrice
                product.packageTypeName
                // The product's type is overwritten only when a type was seeded or picked.
                if (mPackage != null) {
                    product.packageTypeId = mPackage?.packageTypeId
                    product.packageTypeName = mPackage?.packageTypeName
                }
                listener?.invoke(product)

                dismiss()
            } else {
                ToastUtils.show("正在计算费用")
                calculateCost()
            }

        }

        calculateCost()

        // The content is set after super.show(). The window then spans the full width, sits at the
        // bottom and has a transparent background.
        setContentView(view)
        window?.setGravity(Gravity.BOTTOM)

        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // An AlertDialog normally carries this flag, which keeps its EditTexts from raising the
        // soft keyboard.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

    }

    /**
     * Both fields are parsed as integers. If either is 0, for example a package field reading "0",
     * the labels show ¥0 and a zero unit price and no request is sent. Otherwise the product's
     * packages and spec are overwritten with those integer strings before the request, even if the
     * dialog is later closed without submitting.
     */
    private fun calculateCost() {
        val pkgText = etvPackage.text.toString()
        val specText = etvSpec.text.toString()
        val pkg = NumberUtils.toInt(pkgText)
        val spec = NumberUtils.toInt(specText)
        if (pkg == 0 || spec == 0) {
            tvAmount.text = "¥0"
            tvPrice.text = "单价：0元/件"
            return
        }


        val list = arrayListOf<OrderEntity.Product>()
        product.packages = pkg.toString()
        product.spec = spec.toString()
        list.add(product)

        // This local list hides the constructor property and holds only the selected tolls.
        val tollList = arrayListOf<OrderEntity.Toll>()

        this.tollList.forEach {
            if (it.select) {
                tollList.add(it)
            }
        }

        // The request is tied to the activity's lifecycle, so no reply is handled after the
        // activity is destroyed.
        ColdStorageService.coldCalculateCostBatch(list, tollList)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<FeeResult>() {
                    override fun onSucceed(t: FeeResult?) {
                        // A reply for field text no longer typed is ignored.
                        if (pkgText != etvPackage.text.toString() || specText != etvSpec.text.toString())
                            return
                        mFee = ProductFee().also { mFee ->
                            mFee.amount = t?.totalAmount
                            // The unit price is taken from the first charge detail, or null if
                            // there is none.
                            mFee.uniPrice = t?.productChargeDetail?.firstOrNull()?.uniPrice
                            // The fee is tagged with the field text it was requested for so that
                            // submit can tell whether it is still current.
                            mFee.pkg = pkgText
                            mFee.spec = specText
                        }

                        t?.productChargeDetail?.let {
                            // The unit price label is updated only for exactly one detail. With
                            // any other count, it keeps its previous text.
                            if (it.size == 1) {
                                tvPrice.text = "单价：${it[0].uniPrice}元/件"
                            }
                        }

                        mFee?.let {
                            tvAmount.text = "¥${it.amount}"
                        }


                    }
                })
    }

    /**
     * Runs on the main thread. It updates the label and mPackage, but the product itself changes
     * only on submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPackageTypeEvent(data: PackageType) {
        mPackage = data
        tvPackageType.text = data.packageTypeName
    }

    /**
     * This unregister pairs with the registration in init.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }
}
