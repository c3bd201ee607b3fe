/*
 * Shows one order, fetched by id from LoadService. From it the user can dial the contact, open the
 * edit screen, confirm completion, or show a payment QR code. getDetail stores each response in
 * mDetail, and refreshUi redraws the screen from it; confirming completion and a 166 result both
 * call getDetail again. Showing the pay dialog starts a 3-second poll on mHandler: mRunnable calls
 * getDetail(true), which stops when orderState is "4" and otherwise reposts while the dialog is
 * open. Polling also ends when the current time passes endTime, when the dialog is dismissed, or
 * in onDestroy.
 */
package com.solsarex.smart_platform.ui.module.load

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.SystemActionUtils

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.entity.load.PayInfo
import com.solsarex.smart_platform.service.LoadService
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.LoadDynamicAdapter
import com.solsarex.smart_platform.ui.widget.LoadProductAdapter
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.QRCodeUtil
import com.solsarex.smart_platform.utils.engine.GlideEngine

import java.util.Calendar

import org.greenrobot.eventbus.EventBus

/**
 * Opened through start with request code 109; it sets RESULT_OK after a confirmed completion or a
 * 166 result so the opener can react.
 */
class LoadDetailActivity : ToolbarActivity() {

    /**
     * Latest order from getDetail and null until the first success, so the call button does
     * nothing and the collect button sends null payNo and price until then.
     */
    var mDetail: LoadEntity? = null
    var mOrderId: String? = null
    /**
     * Blocks repeat taps on the confirm button while an affirmComplete request is pending; it is
     * cleared in onFinish.
     */
    var mSubmitFlag = false
    /**
     * Replaced by a new instance on every showPayDialog call; whether it is showing decides if the
     * poll reposts itself.
     */
    private var mDialog: AlertDialog? = null

    /**
     * Read from SharedPreferences in onCreate; "2" selects the loading wording in getTypeName and
     * any other value the short-transport wording, while "3" also shows the type row and always
     * the edit button.
     */
    private var mUserType: String = "2"

    /**
     * Filled only by a request-code 127 result; calFee sums it into the total fee text.
     */
    private var mFeeList: ArrayList<FeeItem> = ArrayList()
    /**
     * Created with the activity on the main thread, so mRunnable, and with it the dialog handling,
     * runs on the UI thread.
     */
    private var mHandler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_detail)

        mUserType = SpUtils.getString("sp_user_type")
        if (mUserType == "2") {
            setToolbarTitle("装卸单详情")
        } else {
            setToolbarTitle("短运单详情")
        }

        // Depends on mUserType, so the label is set only after the user type has been read.
        findViewById<RoundTextView>(R.id.tv_confirm).text = "${getTypeName()}完成"

        // Null if the launcher omits the extra; it is then passed unchanged to every LoadService
        // call.
        mOrderId = intent.getStringExtra("orderId")

        getDetail()

        initEvent()
    }

    private fun initEvent() {
        // Does nothing until the first detail has loaded.
        findViewById<RelativeLayout>(R.id.ll_call).setOnClickListener {
            mDetail?.let {
                SystemActionUtils.dial(it.phoneNumber)
            }
        }
        findViewById<RoundTextView>(R.id.tv_edit).setOnClickListener {
            LoadEditActivity.start(this, mOrderId)
        }
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            // Returns at once on a repeated tap until the pending request finishes.
            if (mSubmitFlag) return@setOnClickListener
            mSubmitFlag = true
            LoadService.affirmComplete(mOrderId).compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(t: Any?) {
                            // Reloads so refreshUi can show the new state, posts an empty
                            // LoadEntity on EventBus for any subscribers, and marks the result OK
                            // for the opener.
                            getDetail()
                            EventBus.getDefault().post(LoadEntity())
                            setResult(Activity.RESULT_OK)
                        }

                        override fun onFinish() {
                            super.onFinish()
                            mSubmitFlag = false
                        }
                    })
        }
        findViewById<RoundRelativeLayout>(R.id.tv_collection).setOnClickListener {
            // payNo and price come from mDetail and are sent as null if it has not loaded yet.
            LoadService.generatePayment3DCode(mDetail?.payNo, mDetail?.price)
                    .compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<PayInfo>() {
                        override fun onSucceed(t: PayInfo?) {
                            t?.run {
                                // Becomes the poll deadline and is compared with Calendar
                                // milliseconds in mRunnable; if it is absent, endTime keeps its
                                // previous value, and 0 means no deadline.
                                this.estimatedTimeOfEnd?.let {
                                    endTime = it.toLong()
                                }
                            }
                            // Runs even when t is null, and the dialog is then given a null QR
                            // content.
                            showPayDialog(t?.qrUrl)
                        }
                    })
        }
    }

    // 当前时间 超过结束时间即为超时
    var endTime: Long = 0
    /**
     * One poll step. Once the deadline has passed, it dismisses the dialog and schedules nothing
     * more: with endTime 1000 and now 1500, it dismisses. Otherwise it fetches with flag true, and
     * getDetail decides whether to post the next step.
     */
    var mRunnable: Runnable = object : Runnable {
        override fun run() {
            if (endTime > 0L) {
                val instance = Calendar.getInstance()
                if (instance.timeInMillis > endTime) {
                    if (mDialog != null && mDialog!!.isShowing) {
                        // Dismissing also fires the dismiss listener, which removes any pending
                        // mRunnable.
                        mDialog?.dismiss() ?: return
                    }
                    return
                }
            }
            getDetail(true)
        }
    }

    /**
     * flag is true only from the poll; other callers just refresh the screen without touching the
     * dialog or scheduling another step.
     */
    private fun getDetail(flag: Boolean = false) {
        LoadService.getLoadDetail(mOrderId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<LoadEntity>() {
                    override fun onSucceed(t: LoadEntity?) {
                        mDetail = t
                        if (flag) {
                            // State "4" ends polling and closes the dialog.
                            if (mDetail?.orderState == "4") {
                                // 支付成功
                                mHandler.removeCallbacks(mRunnable)
                                if (mDialog != null && mDialog!!.isShowing) {
                                    mDialog?.dismiss()
                                }
                            } else {
                                // Reposts only while the dialog is showing, so a dismissed dialog
                                // ends the loop: the dialog shows at 0s, fetches follow at about
                                // 3s, 6s, 9s, and so on.
                                if (mDialog?.isShowing == true) mHandler.postDelayed(mRunnable, 3000)
                            }
                        }
                        // Runs on every success, polls included, so the whole screen is redrawn
                        // every 3 seconds while the pay dialog is open.
                        refreshUi()
                    }
                })
    }

    /**
     * Does nothing while mDetail is null; otherwise sets every section from the current order and
     * creates fresh adapters on each call.
     */
    private fun refreshUi() {
        mDetail?.run {
            findViewById<TextView>(R.id.tv_order_no).text = "${getTypeName()}单号: ${this.orderCode}"

            // Hidden first and shown again only for state "3", so the collect button disappears
            // once the state changes.
            findViewById<RoundRelativeLayout>(R.id.tv_collection).visibility = View.GONE

            // Only "2" is drawn as pending; any other state is drawn as completed, with "3"
            // getting the awaiting-payment label and collect button and every other value the
            // second label.
            if (this.orderState == "2") {
                // 待装卸
                findViewById<TextView>(R.id.tv_state).text = "待${getTypeName()}"
                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state17)
                findViewById<ImageView>(R.id.img_fee_state).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_operator).visibility = View.VISIBLE

                if (this.appointmentTimeStr.isNullOrEmpty()) {
                    findViewById<RoundRelativeLayout>(R.id.ll_pre).visibility = View.GONE
                } else {
                    findViewById<RoundRelativeLayout>(R.id.ll_pre).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_pre_time).text = this.appointmentTimeStr.toString()
                }

            } else {
                // 已完成
                findViewById<TextView>(R.id.tv_state).text = "已完成"
                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state18)
                findViewById<ImageView>(R.id.img_fee_state).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_operator).visibility = View.GONE
                if (this.orderState == "3") {
                    // 待缴费
                    findViewById<ImageView>(R.id.img_fee_state).setImageResource(R.mipmap.label_state01)
                    findViewById<RoundRelativeLayout>(R.id.tv_collection).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.img_fee_state).setImageResource(R.mipmap.label_state02)
                }
            }

            findViewById<RoundLinearLayout>(R.id.ll_dealing_order).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_stall_area).text = this.stallArea
            findViewById<TextView>(R.id.tv_car_number).text = "${this.contactName}/${this.licensePlate}"
            // Type "3" users see the transfer type row, where "1" shows the first type and any
            // other value the second, and can always edit.
            if (mUserType == "3") {
                findViewById<RelativeLayout>(R.id.ll_zy_type).visibility = View.VISIBLE
                if (this.transferType == "1") {
                    findViewById<ImageView>(R.id.img_zy_type).setImageResource(R.mipmap.icon_load_type_01)
                    findViewById<TextView>(R.id.tv_zy_type).text = "装卸"
                } else {
                    findViewById<ImageView>(R.id.img_zy_type).setImageResource(R.mipmap.icon_load_type_02)
                    findViewById<TextView>(R.id.tv_zy_type).text = "理货"
                }

                findViewById<RoundTextView>(R.id.tv_edit).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.ll_zy_type).visibility = View.GONE
                // For other user types, isQuickGeneration "1" hides the edit button.
                findViewById<RoundTextView>(R.id.tv_edit).visibility = if (this.isQuickGeneration == "1") View.GONE else View.VISIBLE
            }

            findViewById<RecyclerView>(R.id.rv_product).layoutManager = LinearLayoutManager(this@LoadDetailActivity)
            val productList = arrayListOf<LoadEntity.Product>()
            // Copied into a new list, so the adapter gets an empty list rather than null when
            // productData is missing.
            if (this.productData != null) {
                productList.addAll(this.productData!!)
            }
            val mProductAdapter = LoadProductAdapter(productList)
            findViewById<RecyclerView>(R.id.rv_product).adapter = mProductAdapter

            findViewById<TextView>(R.id.tv_remark).text = this.remarks

            findViewById<RecyclerView>(R.id.rcy_pic).layoutManager = GridLayoutManager(this@LoadDetailActivity, 4)
            val picList = arrayListOf<UploadImageBean>()
            // Each URL string is wrapped in an UploadImageBean, because the picture adapter takes
            // beans.
            if (this.imagess != null) {
                for (item in this.imagess!!) {
                    picList.add(UploadImageBean().apply {
                        this.url = item
                    })
                }
            }
            if (picList.isEmpty()) {
                findViewById<RecyclerView>(R.id.rcy_pic).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.rcy_pic).visibility = View.VISIBLE
                val upload4ImageAdapter = Upload4ImageAdapter(picList)
                // Read-only grid for display.
                upload4ImageAdapter.setEdit(false)
                findViewById<RecyclerView>(R.id.rcy_pic).adapter = upload4ImageAdapter
                // Builds the preview list from all pictures so the viewer can page through them,
                // opening at the tapped position; the same URL is set as path, compressPath and
                // cutPath.
                upload4ImageAdapter.setOnItemClickListener { adapter, view, position ->
                    val list: ArrayList<LocalMedia> = arrayListOf()
                    for (item in picList) {
                        val localMedia = LocalMedia()
                        localMedia.path = item.url
                        localMedia.compressPath = item.url
                        localMedia.cutPath = item.url
                        list.add(localMedia)
                    }
                    PictureSelector.create(activity)
                            .openPreview()
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .startActivityPreview(position, false, list)
                }
            }

            findViewById<TextView>(R.id.tv_service_remark).text = this.serviceRemark

            findViewById<RecyclerView>(R.id.rcy_service_pic).layoutManager = GridLayoutManager(this@LoadDetailActivity, 4)
            // Same display-only grid and preview as above, using the service images.
            val picServiceList = arrayListOf<UploadImageBean>()
            if (this.serviceRemarkImgs != null) {
                for (item in this.serviceRemarkImgs!!) {
                    picServiceList.add(UploadImageBean().apply {
                        this.url = item
                    })
                }
            }
            if (picServiceList.isEmpty()) {
                findViewById<RecyclerView>(R.id.rcy_service_pic).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.rcy_service_pic).visibility = View.VISIBLE
                val upload4ImageAdapter = Upload4ImageAdapter(picServiceList)
                upload4ImageAdapter.setEdit(false)
                findViewById<RecyclerView>(R.id.rcy_service_pic).adapter = upload4ImageAdapter
                upload4ImageAdapter.setOnItemClickListener { adapter, view, position ->
                    val list: ArrayList<LocalMedia> = arrayListOf()
                    for (item in picServiceList) {
                        val localMedia = LocalMedia()
                        localMedia.path = item.url
                        localMedia.compressPath = item.url
                        localMedia.cutPath = item.url
                        list.add(localMedia)
                    }
                    PictureSelector.create(activity)
                            .openPreview()
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .startActivityPreview(position, false, list)
                }
            }

            val processList: ArrayList<LoadEntity.DynamicVos> = arrayListOf()
            // Null entries are dropped, so a list holding only nulls hides the step section.
            this.orderStatus?.let { processList.addAll(it.filterNotNull()) }
            if (processList.isEmpty()) {
                findViewById<RoundLinearLayout>(R.id.view_step).visibility = View.GONE
            } else {
                findViewById<RoundLinearLayout>(R.id.view_step).visibility = View.VISIBLE
                val mAdapter = LoadDynamicAdapter(processList)
                findViewById<RecyclerView>(R.id.rv_step).layoutManager = LinearLayoutManager(this@LoadDetailActivity)
                findViewById<RecyclerView>(R.id.rv_step).adapter = mAdapter
            }
            // Shows the order price with 2 decimals and overwrites any total that calFee set
            // earlier.
            findViewById<TextView>(R.id.tv_total_fee).text = "￥${NumberUtils.toString(this.price, 2)}"
        }
    }

    private fun getTypeName(): String {
        return if (mUserType == "2") "装卸" else "短运"
    }

    /**
     * Results other than RESULT_OK are ignored; 127 brings a fee list and 166 triggers a reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            127 -> {
                // Replaces the fee list with the returned one; the total shown lasts only until
                // the next refreshUi.
                mFeeList = data?.getSerializableExtra("data") as ArrayList<FeeItem>
                calFee()
            }
            166 -> {
                getDetail()
                setResult(Activity.RESULT_OK)
            }
        }
    }

    private fun calFee() {
        var allFee = 0.0
        mFeeList.forEach {
            allFee += NumberUtils.toDouble(it.amount)
        }
        findViewById<TextView>(R.id.tv_total_fee).text = "¥${NumberUtils.toString(allFee, 2)}"
    }

    internal fun showPayDialog(qrCode: String?) {
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_load_pay_code, null)

        // A new dialog is created on every call, and mDialog then refers only to the newest one.
        mDialog = AlertDialog.Builder(activity).create()
        mDialog?.setView(dialogView)
        mDialog?.setCancelable(true)
        mDialog?.setCanceledOnTouchOutside(true)

        mDialog?.show()
        mDialog?.let {
            // The window is styled after show(), because the dialog window's layout is set up when
            // it is shown; the transparent background lets the inflated layout define the visible
            // shape.
            it.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
            it.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        val tvPrice = dialogView.findViewById<TextView>(R.id.tv_price)
        val tvCancel = dialogView.findViewById<TextView>(R.id.tv_cancel)
        // The price is taken from mDetail, not from the PayInfo response.
        tvPrice.text = "￥${NumberUtils.toString(mDetail?.price, 2)}"
        // Draws a 500x500 black-on-white code at error correction level H.
        dialogView.findViewById<ImageView>(R.id.img_qrcode)
                .setImageBitmap(QRCodeUtil.createQRCodeBitmap(qrCode, 500, 500, "UTF-8"
                        , ErrorCorrectionLevel.H, "1", Color.BLACK, Color.WHITE))

        tvCancel.setOnClickListener {
            mDialog?.dismiss()
        }
        // Every way of closing the dialog, including the cancel button, an outside touch, back, or
        // a poll-triggered dismiss, stops the pending poll.
        mDialog?.setOnDismissListener {
            mHandler.removeCallbacks(mRunnable)
        }

        // The first poll runs 3 seconds after the dialog appears.
        mHandler.postDelayed(mRunnable, 3000)
    }

    override fun onDestroy() {
        // Removes any pending poll so that mRunnable does not run after the activity is gone.
        mHandler.removeCallbacks(mRunnable)
        super.onDestroy()
    }

    companion object {
        /**
         * Uses request code 109, so the opener receives the RESULT_OK set here under that code.
         */
        fun start(activity: Activity, orderId: String?) {
            val intent = Intent(activity, LoadDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            activity.startActivityForResult(intent, 109)
        }
    }
}
