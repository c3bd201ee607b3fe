/*
 * Shows a bottom-anchored dialog for editing how many packages of one cold-storage product to take
 * out, and keeps a price for that quantity up to date. show() builds the view, fills in the
 * product details, prefills the quantity and prices it at once. After that, each pause in typing
 * re-prices it through ColdStorageService. The accepted fee is kept in mFee, stamped with its
 * quantity, and confirm checks it and the stock limit. Only then does confirm write the quantity,
 * amount and delay price into the same product object and hand it to the listener. The view fields
 * are lateinit and assigned inside show(), so calculateCost must not run before show().
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.entity.cold_storage.ProductFee
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * type picks which stock figure limits the quantity: 1 uses stock and any other value uses
 * originStock. isUpdate and orderNo are only passed on to the fee request.
 */
class ColdStorageProductEditDialog2 constructor(
        var activity: BaseActivity,
        var product: OrderEntity.Product, var type: Int, var isUpdate: Boolean, var orderNo: String?) : AlertDialog(activity, R.style.BottomDialog) {
    /**
     * The last fee response accepted for the quantity still in the field; it is null until the
     * first successful response and is only replaced, not cleared, when pricing is skipped.
     */
    private var mFee: ProductFee? = null
    private lateinit var tvAmount: TextView
    private lateinit var etvPackage: EditText
    private lateinit var tvStock: TextView
    /**
     * Receives the product instance it was given, already updated, and only after confirm passes
     * every check.
     */
    private var listener: ((OrderEntity.Product) -> Unit)? = null
    fun setListener(l: (OrderEntity.Product) -> Unit) { listener = l }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Every call inflates a new layout and registers the listeners and the text-change
     * subscription again on it.
     */
    override fun show() {
        super.show()
        val view = layoutInflater.inflate(R.layout.dialog_cold_storage_product_edit2, null)
        val rrPackage = view.findViewById<RoundRelativeLayout>(R.id.rr_package)

        val tvPackageLabel = view.findViewById<TextView>(R.id.tv_pcakage_label)
        val tvInTime = view.findViewById<TextView>(R.id.tv_in_time)
        val tvSpec = view.findViewById<TextView>(R.id.tv_spec)
        val tvDelayFlag = view.findViewById<TextView>(R.id.tv_delay_flag)

        etvPackage = view.findViewById(R.id.etv_package)
        tvStock = view.findViewById(R.id.tv_stock)
        tvAmount = view.findViewById(R.id.tv_amount)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_complete)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val imgClose = view.findViewById<ImageView>(R.id.img_close)
        val productName = product.productName
        // The package type is added in parentheses only when it is non-empty, so a name "A" with
        // type "B" shows "A(B)".
        val hasPackageType = !product.packageTypeName.isNullOrEmpty()
        tvName.text = "$productName${if (hasPackageType) "(${product.packageTypeName})" else ""}"
        val paint = tvName.paint
        paint.isFakeBoldText = true
        SpanUtil.setTextColorSpan(tvPackageLabel, Color.parseColor("#ff0000"), "*")

        etvPackage.setText("${NumberUtils.toInt(product.packages)}")
        // The same type-based choice of stock is used again by the limit check in confirm.
        tvStock.text = "库存：${if (type == 1) product.stock else product.originStock}件"

        tvInTime.text = "${product.inTime}    ${product.inHouseName}${if (product.inSiteName.isNullOrEmpty()) "" else product.inSiteName}"
        tvSpec.text = "${product.spec}斤/件"

        // Only isDelay "2" shows the badge with delayDays; any other value hides it.
        if (product.isDelay == "2") {
            tvDelayFlag.visibility = View.VISIBLE
            tvDelayFlag.text = "超时${product.delayDays}天"
        } else {
            tvDelayFlag.visibility = View.GONE
        }

        imgClose.setOnClickListener {
            dismiss()
        }
        // The rounded container's border colour follows focus: colorPrimary while focused and
        // color_b5 otherwise.
        etvPackage.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                rrPackage.setRvStrokeColor(activity.resources.getColor(R.color.colorPrimary))
                if (etvPackage.text.isNullOrEmpty())
                    return@setOnFocusChangeListener
                // Move the cursor to the end once the focus change has settled
                Handler().postDelayed({
                    etvPackage.setSelection(etvPackage.text.length)
                }, 20)
            } else {
                rrPackage.setRvStrokeColor(activity.resources.getColor(R.color.color_b5))
            }
        }
        RxTextView.textChanges(etvPackage).skipInitialValue().debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            calculateCost()
        }
        tvConfirm.setOnClickListener {
            val inputPackage = etvPackage.text.toString()
            // This check runs before the empty-input check. Overdue products with a non-zero
            // quantity cannot be confirmed until mFee was fetched for exactly the typed quantity.
            val isDelay = product.isDelay == "2"
            val inputCount = NumberUtils.toInt(inputPackage)
            // Example: mFee stamped "5" while the field reads 6 gives fee = null.
            val fee = mFee?.takeIf { NumberUtils.toInt(it.pkg) == inputCount }
            // The fee must have been calculated for the current quantity
            if (isDelay && inputCount != 0 && fee == null) {
                ToastUtils.show("正在计算费用")
                calculateCost()
                return@setOnClickListener
            }
            val inputNumber = etvPackage.text.toString()
            if (inputNumber.isEmpty()) {
                ToastUtils.show("请输入数量")
                return@setOnClickListener
            }
            // Example: with a limiting stock of 10, typing 12 shows the toast and leaves the
            // product untouched.
            if (NumberUtils.toInt(etvPackage.text) > NumberUtils.toInt(if (type == 1) product.stock else product.originStock)) {
                ToastUtils.show("出库数量不能大于库存数")
                return@setOnClickListener
            }
            // The product changes only after all checks pass. With no matching fee, amount and
            // delayFeePrice are set to null.
            product.packages = etvPackage.text.toString()

            product.amount = fee?.amount
            product.delayFeePrice = fee?.uniPrice
            listener?.invoke(product)
            dismiss()
        }
        // Prices the prefilled quantity right away, because the text-change stream skips it.
        calculateCost()
        setContentView(view)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(0))
        // Clearing this flag lets an AlertDialog with an EditText bring up the soft keyboard.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * A zero quantity or isDelay "1" shows ¥0.00 with no request and leaves mFee as it was.
     * Otherwise the request is bound to the activity's lifetime.
     */
    private fun calculateCost() {
        val pkg = NumberUtils.toInt(etvPackage.text.toString())
        if (pkg == 0 || product.isDelay == "1") {
            tvAmount.text = "¥0.00"
            return
        }
        ColdStorageService
                .calculateCostExit(packages = pkg.toString(), coldStorageRecordsProductId = product.coldStorageRecordsProductId, isUpdate = isUpdate, orderNo = orderNo)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ProductFee>() {
                    override fun onSucceed(t: ProductFee?) {
                        if (pkg != NumberUtils.toInt(etvPackage.text.toString()))
                            return
                        mFee = t
                        // The quantity is stamped on the fee, so confirm can tell whether the fee
                        // matches the current input. Answers for a quantity no longer typed are
                        // ignored.
                        mFee?.pkg = pkg.toString()
                        // A null response still clears mFee but leaves the last shown amount.
                        // Amounts are shown with two decimals.
                        t?.let {
                            tvAmount.text = "¥${NumberUtils.toString(it.amount, 2)}"
                        }
                    }
                })
    }

}
