/*
 * Collects a quantity and unit for one product in a bottom-anchored dialog and shows a fee quote
 * from LoadService. show() builds the view, then getUnit() sends a zero-quantity probe whose reply
 * decides whether the unit picker is enabled or a fixed unit is filled in. Quantity edits
 * (debounced) and unit picks both go through calFeeAmount. calFeeAmount writes the typed quantity
 * into the shared product copy and requests a quote, which is only displayed if the quantity is
 * unchanged. Confirm checks both fields, stores quantity and displayed price on the product and
 * hands it to the listener without dismissing.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.LoadFeeResult
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.service.LoadService
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class LoadProductDialog(activity: BaseActivity): AlertDialog(activity, R.style.BottomDialog) {
    var activity = activity
    /**
     * The secondary constructor replaces this with a Gson serialize/deserialize copy of the
     * caller's product, so edits made here land on a separate object.
     */
    private var product = LoadEntity.Product()
    /**
     * A picker position maps to a unit code of index + 1; for example, picking the second entry
     * stores unit "2".
     */
    private var mUnitList = arrayListOf("件", "吨", "公斤")
    private lateinit var tvUnit: TextView
    private lateinit var tvFeeAmount: TextView
    private lateinit var etvNumber: EditText
    private lateinit var imgUnitArrow: ImageView

    /**
     * This starts false, so taps on the unit row do nothing until getUnit learns the product has
     * no fixed charge unit.
     */
    private var mCanSelectUnit = false

    private var mListener: Listener? = null
    private var mRegionId: String? = null
    private var mpropertyId: String? = null
    private var mClientType: String? = null
    private var mTransferType: String? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    constructor(activity: BaseActivity, info: LoadEntity.Product, regionId: String?, propertyId: String?, clientType: String?, transferType: String?) : this(activity) {
        val gson = Gson()
        val json = gson.toJson(info)
        product = gson.fromJson(json, object : TypeToken<LoadEntity.Product>() {}.type)
        mRegionId = regionId
        mpropertyId = propertyId
        mClientType = clientType
        mTransferType = transferType
    }

    private fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_load_product_input, null)
        view.findViewById<View>(R.id.view_close).setOnClickListener {
            dismiss()
        }

        val tvName = view.findViewById<TextView>(R.id.tv_product_name)
        tvName.text = product.name
        etvNumber = view.findViewById(R.id.etv_product_number)
        tvUnit = view.findViewById(R.id.tv_unit)
        tvFeeAmount = view.findViewById<TextView>(R.id.tv_fee_amount)
        imgUnitArrow = view.findViewById(R.id.img_unit_arrow)

        // Quotes are requested only after typing pauses for TEXT_CHANGE_TIME_SPAN ms. observeOn is
        // needed because debounce emits off the main thread. The subscription exists before
        // setText below, so a prefilled handleNumber also triggers a quote once the pause elapses.
        RxTextView.afterTextChangeEvents(etvNumber)
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<TextViewAfterTextChangeEvent> {
                    override fun accept(it: TextViewAfterTextChangeEvent) {
                        calFeeAmount()
                    }
                })

        // The unit label is filled only when a unit code is already set; otherwise it keeps the
        // layout's text.
        if (product.unit != null) {
            tvUnit.text = product.unitName
        }

        if (product.handleNumber != null) {
            etvNumber.setText(product.handleNumber)
        }
        // A blank stored price shows "-"; otherwise the price is shown with ￥ and two decimals.
        if (TextUtils.isEmpty(product.handlePrice)) {
            tvFeeAmount.text = "-"
        } else {
            tvFeeAmount.text = "￥" + NumberUtils.toString(product.handlePrice, 2)
        }

        // While mCanSelectUnit is false, the tap is ignored.
        view.findViewById<View>(R.id.view3).setOnClickListener {
            if (!mCanSelectUnit) {
                return@setOnClickListener
            }
            val dialog = BottomSelectDialog(context, "选择单位", mUnitList)
            dialog.show()
            dialog.setListener(object : BottomSelectDialog.Listener {
                override fun onSelect(index: Int) {
                    tvUnit.text = mUnitList.get(index)
                    product.unit = (index + 1).toString()
                    calFeeAmount()
                }

            })
        }

        // Checks run on the raw texts: an empty quantity or empty unit label shows a toast and
        // stops. The dialog stays open after onConfirm.
        view.findViewById<View>(R.id.point).setOnClickListener {
            val number = etvNumber.text.toString()
            val unit = tvUnit.text.toString()
            if (number.isEmpty()) {
                ToastUtils.show("请输入商品数量")
                return@setOnClickListener
            }
            if (unit.isEmpty()) {
                ToastUtils.show("请选择单位")
                return@setOnClickListener
            }

            product.handleNumber = number
            // handlePrice takes the displayed amount without the "￥" prefix (e.g. "12.50"), or an
            // empty string for the "-" placeholder.
            product.handlePrice = tvFeeAmount.text.toString().removePrefix("￥").let { if (it == "-") "" else it }

            mListener?.onConfirm(product)
        }

        setContentView(view)
    }

    /**
     * The typed text is stored before the checks, so clearing the field also clears handleNumber.
     * No request is sent while either the unit code or the quantity is empty. Otherwise a one-item
     * list is sent with the dialog's region, property, client and transfer values.
     */
    fun calFeeAmount() {
        val number = etvNumber.text.toString()
        product.handleNumber = number

        if (TextUtils.isEmpty(product.unit) || TextUtils.isEmpty(product.handleNumber)) {
            return
        }

        var list = ArrayList<LoadEntity.Product>()
        list.add(product)
        LoadService.countSteveTransferFee(list, mRegionId, mpropertyId, mClientType, mTransferType)
            .compose(ResponseTransformer.transform())
            .subscribe(object : HttpObserver<LoadFeeResult>() {
                override fun onSucceed(t: LoadFeeResult?) {
                    // A reply for a quantity no longer typed is ignored.
                    if (number != etvNumber.text.toString())
                        return
                    // A null reply leaves the previously shown fee in place.
                    t?.let {
                        tvFeeAmount.text = "￥" + NumberUtils.toString(t.totalPrice, 2)
                    }
                }
            })
    }

    /**
     * Sends a fresh product carrying only productId, classifyId and quantity "0", so the edited
     * product is not touched. With exactly one good: a chargeUnit that is non-empty and not "0" is
     * applied as a fixed unit and the picker is locked; any other chargeUnit unlocks the picker.
     * An empty, null or longer list changes nothing, so the picker stays locked.
     */
    private fun getUnit() {
        val list = ArrayList<LoadEntity.Product>()
        val product = LoadEntity.Product()
        product.handleNumber = "0"
        product.productId = this.product.productId
        product.classifyId = this.product.classifyId
        list.add(product)
        LoadService.countSteveTransferFee(list, mRegionId, mpropertyId, mClientType, mTransferType)
            .compose(ResponseTransformer.transform())
            .subscribe(object : HttpObserver<LoadFeeResult>() {
                override fun onSucceed(t: LoadFeeResult?) {
                    t?.let {
                        if (it.goodList == null || it.goodList!!.isEmpty()) {
                            return
                        }
                        if (it.goodList!!.size == 1) {
                            if (!it.goodList!!.get(0).chargeUnit.isNullOrEmpty() && it.goodList!!.get(0).chargeUnit != "0") {
                                this@LoadProductDialog.product.unit = it.goodList!!.get(0).chargeUnit
                                tvUnit.text = this@LoadProductDialog.product.unitName
                                mCanSelectUnit = false
                                imgUnitArrow.visibility = View.GONE
                                return
                            }
                            mCanSelectUnit = true
                            imgUnitArrow.visibility = View.VISIBLE
                        }
                    }
                }
            })
    }

    /**
     * super.show() comes first so the window exists. initView must run before getUnit because the
     * reply writes to tvUnit and imgUnitArrow. initView sets fresh content on every show() call.
     * Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the quantity field.
     */
    override fun show() {
        super.show()
        initView()
        getUnit()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    fun setListener(l: Listener) {
        mListener = l
    }

    interface Listener {
        fun onConfirm(product: LoadEntity.Product)
    }
}
