/*
 * Shows the detail of one inbound or outbound cold-storage order and the actions allowed on it.
 * onInit reads the order number and four authority flags and wires the views and click listeners.
 * onLoad fetches an OrderEntity through ColdStorageService.recordsDetail and redraws every section
 * from its type, docState and payState. The product, courier and charge lists are created once and
 * refilled in place on each load. Every action that succeeds (revoke, assign, or a RegistActivity
 * result for request code 169) calls onLoad again, so the screen is always rebuilt from a fresh
 * response.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SystemActionUtils
import cn.solsarex.android.common.util.UiUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.DeliverSelectDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ColdStorageDynamicAdapter
import com.solsarex.smart_platform.ui.widget.ColdStorageFeeTotalAdapter
import com.solsarex.smart_platform.ui.widget.ColdStorageProductAdapter
import com.solsarex.smart_platform.ui.widget.DeliveryNumberAdapter
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil
import com.solsarex.smart_platform.utils.engine.GlideEngine

class ColdStorageDetailActivity : ProgressActivity() {
    /**
     * The four authority flags are read once in onInit and only used when onLoad draws the action
     * bar, so a permission change while this screen is open is not picked up.
     */
    private var mAppointmentAuth: Boolean = false
    private var mRegistAuth: Boolean = false
    private var mRevokeAuth: Boolean = false
    private var mModifyAuth: Boolean = false
    /**
     * Comes from the "orderNo" intent extra and is passed to every service call and to
     * RegistActivity; it stays null if the caller passed null.
     */
    private var mOrderNo: String? = null
    /**
     * Holds the last successful response; it is null until the first load finishes, so the call
     * row does nothing and the assign dialog gets a null order number before then.
     */
    private var mDetail: OrderEntity? = null

    /**
     * The list instance is handed to its adapter when the field is created, so onLoad must clear
     * and refill this same list rather than assign a new one, or the adapter would keep showing
     * the old data.
     */
    private var mProductList: ArrayList<OrderEntity.Product> = ArrayList()
    private var mProductAdapter = ColdStorageProductAdapter(mProductList)

    /**
     * Same rule as the product list: refilled in place, and only when docState is "3" with a
     * positive courier package total.
     */
    private var mDeliveryList: ArrayList<OrderEntity.Courier> = ArrayList()
    private var mDeliveryAdapter = DeliveryNumberAdapter(mDeliveryList)

    /**
     * Not bound to any adapter until the fee popup opens; each opening wraps whatever onLoad last
     * copied here, so it is empty before the first load.
     */
    private var mChargeDetail: ArrayList<OrderEntity.Toll> = ArrayList()
    /**
     * True while the fee popup is showing and for 200 ms after it is dismissed; while true, clicks
     * on the fee-detail row are ignored.
     */
    private var mShowFeeFlag: Boolean = false
    private var mFeePop: PopupWindow? = null

    companion object {
        /**
         * Returns without opening anything when authority "1212" is not granted; otherwise it
         * starts the screen for a result with request code 168.
         */
        fun start(activity: Activity, orderNo: String?) {
            if (!VehicleUtil.checkAuthority("1212")) {
                return
            }
            val intent = Intent(activity, ColdStorageDetailActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            activity.startActivityForResult(intent, 168)
        }
    }

    /**
     * Only RESULT_OK results are handled, and only request code 169 reloads the order; any other
     * code, including 168, is ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            169 -> onLoad()
        }
    }

    /**
     * The popup is dismissed before super.onDestroy() so its window is not left attached to a
     * finished activity; clearing the field drops the reference.
     */
    override fun onDestroy() {
        mFeePop?.dismiss()
        mFeePop = null
        super.onDestroy()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_cold_storage_detail
    }

    override fun onInit(savedInstanceState: Bundle?) {
        mOrderNo = intent.getStringExtra("orderNo")

        mAppointmentAuth = VehicleUtil.checkAuthority("1213")
        mRegistAuth = VehicleUtil.checkAuthority("1215")
        mRevokeAuth = VehicleUtil.checkAuthority("1214")
        mModifyAuth = VehicleUtil.checkAuthority("1217")

        findViewById<RecyclerView>(R.id.rv_product).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_product).adapter = mProductAdapter
        // The product adapter's mEditFlag is turned off here and never turned back on in this
        // class.
        mProductAdapter.mEditFlag = false

        findViewById<RecyclerView>(R.id.rv_delivery).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_delivery).adapter = mDeliveryAdapter

        // Three action buttons share the screen width minus 60 dp. Example: a 1080 px screen at
        // density 3 gives 60 dp = 180 px, so each button is (1080 − 180) / 3 = 300 px wide.
        val btn_width = (UiUtils.getScreenWidth(this) - DensityUtil.dip2px(this, 60F)) / 3
        findViewById<RoundTextView>(R.id.tv_revoke).layoutParams.width = btn_width
        findViewById<RoundTextView>(R.id.tv_appoint).layoutParams.width = btn_width
        findViewById<RoundTextView>(R.id.tv_register).layoutParams.width = btn_width

        // Dials the mobile number of the loaded order; before the first load mDetail is null and
        // the tap is ignored.
        findViewById<RelativeLayout>(R.id.ll_call).setOnClickListener {
            mDetail?.let {
                SystemActionUtils.dial(it.mobile)
            }
        }

        //撤销
        findViewById<RoundTextView>(R.id.tv_revoke).setOnClickListener {
            // After confirmation it cancels the assignment for mOrderNo and reloads on success; a
            // failed request leaves the screen as it was.
            val dialog = CommonConfirmDialog(this, "提醒", "确定撤销指派？")
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    ColdStorageService.cancelAssignRecords(mOrderNo)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any?>() {
                            override fun onSucceed(result: Any?) {
                                onLoad()
                            }

                        })
                }
            })
            dialog.show()
        }

        //指派
        findViewById<RoundTextView>(R.id.tv_appoint).setOnClickListener {
            // The dialog gets the loaded order's number, not mOrderNo, so it receives null if no
            // detail has loaded yet; its listener reloads the order.
            val dialog = DeliverSelectDialog(this, mDetail?.orderNo)
            dialog.setListener {
                onLoad()
            }
            dialog.show()
        }

        //登记
        findViewById<RoundTextView>(R.id.tv_register).setOnClickListener {
            // The register and modify buttons both open RegistActivity for the same order and
            // differ only in the first numeric argument (1 or 2).
            RegistActivity.start(this,mOrderNo,1, 2)
        }

        //修改
        findViewById<RoundTextView>(R.id.tv_modify).setOnClickListener {
            RegistActivity.start(this,mOrderNo,2, 2)
        }

        //费用信息
        findViewById<LinearLayout>(R.id.ll_see_fee_detail).setOnClickListener {
            // The early return stops a second popup from being stacked over an open one, and also
            // blocks reopening for 200 ms after a dismiss.
            if (mShowFeeFlag) {
                return@setOnClickListener
            }
            val popLayout = layoutInflater.inflate(R.layout.dialog_fee_detail, null)
            // The popup's height is the screen height minus the bottom bar's current height and
            // the status bar. Example: 2340 − 150 − 80 = 2110 px. The bottom bar's height is
            // measured at click time, so it reads 0 if the bar is hidden.
            val height =
                UiUtils.getScreenHeight(this) - findViewById<LinearLayout>(R.id.ll_bottom_view).height - UiUtils.getStatusBarHeight(
                    this
                )
            val pop = PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, height)
            mFeePop = pop
            pop.isTouchable = true
            pop.isOutsideTouchable = true
            // It is placed at the window's top-left with no gravity, so it spans the full width
            // and stops short of the bottom bar's height.
            pop.showAtLocation(findViewById<LinearLayout>(R.id.ll_bottom_view), Gravity.NO_GRAVITY, 0, 0)
            mShowFeeFlag = true
            findViewById<TextView>(R.id.tv_fee_label).setTextColor(Color.parseColor("#0062FF"))
            findViewById<ImageView>(R.id.img_fee_arrow).setImageResource(R.mipmap.icon_arrow_up)
            // The view_mark area acts as a tap-to-close backdrop; outside touches also dismiss it
            // because isOutsideTouchable is set.
            popLayout.findViewById<View>(R.id.view_mark).setOnClickListener {
                pop.dismiss()
            }
            // Every way of closing the popup runs through this listener, which restores the grey
            // label and the down arrow set back to their closed look.
            pop.setOnDismissListener {
                findViewById<TextView>(R.id.tv_fee_label).setTextColor(Color.parseColor("#888888"))
                findViewById<ImageView>(R.id.img_fee_arrow).setImageResource(R.mipmap.icon_arrow_down)
                // The flag is cleared only after 200 ms, so a tap that dismisses the popup and
                // also lands on the fee-detail row does not reopen it immediately.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        mShowFeeFlag = false
                    }
                }, 200)
            }
            // A new adapter is built over the shared mChargeDetail list on every opening, so each
            // popup shows the charges from the latest load.
            val adapter = ColdStorageFeeTotalAdapter(mChargeDetail)
            val rcy = popLayout.findViewById<RecyclerView>(R.id.rcy).apply {
                layoutManager = LinearLayoutManager(this@ColdStorageDetailActivity)
                this.adapter = adapter
            }
        }

    }

    /**
     * Called again after every successful action; each call rewrites all sections from the new
     * response, so views shown or hidden by a previous load are set again here.
     */
    override fun onLoad() {
        ColdStorageService.recordsDetail(mOrderNo)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<OrderEntity?>() {
                override fun onSucceed(t: OrderEntity?) {
                    // The detail is stored before the null check, so a null response clears
                    // mDetail and leaves the views from the previous load unchanged.
                    mDetail = t
                    t?.let {
                        // type "1" selects the inbound titles and labels; any other value,
                        // including null, falls to the outbound ones.
                        setToolbarTitle(if (t.type == "1") "入库单详情" else "出库单详情")
                        findViewById<TextView>(R.id.tv_product_label).text =
                            if (t.type == "1") "入库商品" else "出库商品"
                        findViewById<TextView>(R.id.tv_delivery_label).text =
                            if (t.type == "1") "配送员入库数量" else "配送员出库数量"
                        // Only docState "1", "2", "3" and "5" set the state text and icon; any
                        // other value leaves whatever the layout or a previous load showed.
                        when {
                            t.docState == "1" -> {
                                findViewById<TextView>(R.id.tv_state).text = "待指派"
                                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state19)
                            }
                            t.docState == "2" -> {
                                findViewById<TextView>(R.id.tv_state).text = "待完成"
                                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state17)
                            }
                            t.docState == "3" -> {
                                findViewById<TextView>(R.id.tv_state).text = "已完成"
                                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state18)
                            }
                            t.docState == "5" -> {
                                findViewById<TextView>(R.id.tv_state).text = "已取消"
                                findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.details_state20)
                            }
                        }

                        findViewById<TextView>(R.id.tv_order_no).text = "订单编号：${t.orderNo}"

                        // The paid or unpaid label is visible only for docState "3"; its image is
                        // still chosen from payState "1" against every other value.
                        findViewById<ImageView>(R.id.img_fee_state).isVisible = t.docState == "3" //是否显示支付标签
                        if (t.payState == "1") { //支付标签
                            findViewById<ImageView>(R.id.img_fee_state).setImageResource(R.mipmap.label_state01)
                        } else {
                            findViewById<ImageView>(R.id.img_fee_state).setImageResource(R.mipmap.label_state02)
                        }

                        findViewById<RelativeLayout>(R.id.ll_type).visibility = View.VISIBLE
                        if (t.type == "1") {
                            findViewById<TextView>(R.id.tv_type).text = "入库"
                            findViewById<ImageView>(R.id.img_type).setImageResource(R.mipmap.icon_load_type_01)
                        } else {
                            findViewById<TextView>(R.id.tv_type).text = "出库"
                            findViewById<ImageView>(R.id.img_type).setImageResource(R.mipmap.icon_load_type_02)
                        }

                        //摊位信息
                        findViewById<TextView>(R.id.tv_stall_area).text = "${t.areaName} ${t.code}"

                        //客户信息
                        findViewById<TextView>(R.id.tv_shop_name).text = t.shopName

                        // The appointment banner is hidden when there is no time or the order is
                        // in state "3" or "5"; otherwise it shows the time followed by the inbound
                        // or outbound wording.
                        if (t.appointmentTime.isNullOrEmpty() || t.docState == "3" ||t.docState == "5") { //预约入库时间
                            findViewById<RoundRelativeLayout>(R.id.ll_appointment_time).visibility =View.GONE
                        }else{
                            findViewById<RoundRelativeLayout>(R.id.ll_appointment_time).visibility =View.VISIBLE
                            findViewById<TextView>(R.id.tv_appointment_time).text = "已预约${t.appointmentTime}${if (t.type == "1") "入" else "出"}库"
                        }

                        // The warehouse line is shown only for a completed inbound order; siteName
                        // is appended straight after houseName when present.
                        findViewById<TextView>(R.id.tv_warehouse).visibility = if (t.type == "1" && t.docState == "3") View.VISIBLE else View.GONE
                        findViewById<TextView>(R.id.tv_warehouse).text =  "入库仓: ${t.houseName}${ if (t.siteName.isNullOrEmpty()) "" else t.siteName}" //入库仓


                        //商品
                        mProductList.clear()
                        // A null product list leaves the product list empty after the clear.
                        t.products?.let {
                            mProductList.addAll(it)
                        }
                        mProductAdapter.mState = t.docState
                        // type is forced non-null and parsed as an integer here, so this line
                        // depends on the server always sending a numeric type.
                        mProductAdapter.mType = t.type!!.toInt()
                        mProductAdapter.notifyDataSetChanged()


                        findViewById<TextView>(R.id.tv_total_package).text = "${t.totalPackages}件" //商品总件数
                        if (NumberUtils.toDouble(t.totalAmount) == 0.toDouble()) {
                            findViewById<LinearLayout>(R.id.ll_total_amount).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_total_amount).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_total_amount).text ="¥${NumberUtils.toString(t.totalAmount,2)}"
                        }

                        // The service row is hidden first and shown again only for inbound orders
                        // in state "3" or "5" that have at least one selected service.
                        findViewById<RoundLinearLayout>(R.id.ll_service).visibility =View.GONE
                        if (t.type == "1" && (t.docState  == "3" || t.docState  == "5")) {
                            //服务信息
                            var serviceStr = ""
                            t.serviceProject?.forEach {
                                if (it.select) {
                                    serviceStr += "${it.tollName}、"
                                }
                            }
                            // Each selected name is followed by "、", so the last character is cut.
                            // Example: selected A and B build "A、B、", which becomes "A、B".
                            if (!serviceStr.isNullOrEmpty()) {
                                serviceStr = serviceStr.substring(0,serviceStr.length -1)
                                findViewById<RoundLinearLayout>(R.id.ll_service).visibility =View.VISIBLE
                                findViewById<TextView>(R.id.tv_service).text =  serviceStr
                            }
                        }

                        // The courier section needs docState "3" and a courier package total above
                        // zero; in every other case it is hidden and the list keeps its old
                        // contents.
                        if (t.docState == "3") {
                            if (NumberUtils.toInt(t.totalCouriersPackages) > 0) {
                                findViewById<RoundLinearLayout>(R.id.ll_delivery).visibility =View.VISIBLE
                                mDeliveryList.clear()
                                t.couriersDetail?.let {
                                    mDeliveryList.addAll(it)
                                }
                                mDeliveryAdapter.notifyDataSetChanged()
                                findViewById<TextView>(R.id.tv_total_package2).text =  "${t.totalCouriersPackages}件"
                            }else{
                                findViewById<RoundLinearLayout>(R.id.ll_delivery).visibility =View.GONE
                            }
                        }else{
                            findViewById<RoundLinearLayout>(R.id.ll_delivery).visibility =View.GONE
                        }

                        //费用
                        mChargeDetail.clear()
                        // Refilled on every load so the next fee popup reflects this response; a
                        // null chargeDetail leaves it empty.
                        t.chargeDetail?.let {
                            mChargeDetail.addAll(it)
                        }

                        findViewById<TextView>(R.id.tv_remark).text =t.remark //备注

                        //图片
                        findViewById<RecyclerView>(R.id.rcy_pic).layoutManager = GridLayoutManager(this@ColdStorageDetailActivity,4)
                        // Each file URL becomes an UploadImageBean; with no URLs the grid is
                        // hidden and no adapter is set for this load.
                        var picList = arrayListOf<UploadImageBean>()
                        t.fileUrl?.forEach {
                            val bean = UploadImageBean()
                            bean.url = it
                            picList.add(bean)
                        }
                        if (picList.isNullOrEmpty()){
                            findViewById<RecyclerView>(R.id.rcy_pic).visibility = View.GONE
                        }else{
                            findViewById<RecyclerView>(R.id.rcy_pic).visibility = View.VISIBLE
                            val adapter = Upload4ImageAdapter(picList)
                            // The image adapter is set to non-editable and rebuilt on every load
                            // with the new picture list.
                            adapter.setEdit(false)
                            findViewById<RecyclerView>(R.id.rcy_pic).adapter = adapter
                            adapter.setOnItemClickListener(object:OnItemClickListener{
                                override fun onItemClick(
                                    adapter: BaseQuickAdapter<*, *>,
                                    view: View,
                                    position: Int
                                ) {
                                    // The preview list is rebuilt from picList on each tap, with
                                    // path, compress path and cut path all set to the same URL.
                                    // The preview opens at the tapped position, so both lists must
                                    // keep the same order.
                                    val medias = ArrayList<LocalMedia>()
                                    for (bean in picList) {
                                        val media = LocalMedia()
                                        media.path = bean?.url
                                        media.compressPath = bean?.url
                                        media.cutPath = bean?.url
                                        medias.add(media)
                                    }

                                    // 预览图片
                                    PictureSelector.create(activity)
                                        .openPreview()
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .startActivityPreview(position, false, medias)
                                }
                            })
                        }

                        //仓储动态
                        var mDynamicsList = arrayListOf<OrderEntity.DynamicVos>()
                        t.dynamics?.let {
                            mDynamicsList.addAll(it)
                        }
                        // The step section is hidden when there are no dynamics; otherwise a new
                        // adapter and layout manager are attached on each load.
                        if (mDynamicsList.isNullOrEmpty()){
                            findViewById<RoundLinearLayout>(R.id.view_step).visibility = View.GONE
                        }else{
                            findViewById<RoundLinearLayout>(R.id.view_step).visibility = View.VISIBLE
                            val mDynamicsAdapter = ColdStorageDynamicAdapter(mDynamicsList)
                            findViewById<RecyclerView>(R.id.rv_step).layoutManager = LinearLayoutManager(this@ColdStorageDetailActivity)
                            findViewById<RecyclerView>(R.id.rv_step).adapter =mDynamicsAdapter
                        }

                         //费用总计
                        if (t.docState == "3" && NumberUtils.toDouble(t.totalAmount) > 0) {
                            // The fee summary appears only for state "3" with an amount above
                            // zero, and the detail link that opens the popup only for inbound
                            // orders.
                            findViewById<RelativeLayout>(R.id.ll_fee_info).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_see_fee_detail).visibility = if (t.type == "1") View.VISIBLE else View.GONE
                            findViewById<TextView>(R.id.tv_total_amount2).text ="¥${NumberUtils.toString(t.totalAmount,2)}"
                        }else{
                            findViewById<RelativeLayout>(R.id.ll_fee_info).visibility = View.GONE
                        }



                        //操作栏
                        //是否展示操作栏
                        findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = if (t.docState == "5") View.GONE else View.VISIBLE

                        //是否展示待指派、待完成操作栏
                        if (t.docState == "1" || t.docState == "2"){
                            // The action bar is shown only for states "1" and "2". The assign
                            // button's visibility depends only on mAppointmentAuth in both states,
                            // while its text changes with the state.
                            findViewById<LinearLayout>(R.id.ll_operator).visibility =View.VISIBLE
                            findViewById<RoundTextView>(R.id.tv_register).text =  if (t.type == "1") "登记入库" else "登记出库"
                            // In state "1" revoke and register are always hidden, whatever the
                            // caller's permissions.
                            if (t.docState == "1"){
                                findViewById<RoundTextView>(R.id.tv_revoke).visibility = View.GONE
                                findViewById<RoundTextView>(R.id.tv_register).visibility = View.GONE
                                findViewById<RoundTextView>(R.id.tv_appoint).text = "指派"
                            }else{
                                // In state "2" revoke needs mRevokeAuth. Register needs
                                // mRegistAuth and isAssignToMe equal to true, so a null
                                // isAssignToMe hides it.
                                findViewById<RoundTextView>(R.id.tv_revoke).visibility = if (mRevokeAuth) View.VISIBLE else View.GONE
                                findViewById<RoundTextView>(R.id.tv_register).visibility = if (mRegistAuth && t.isAssignToMe == true) View.VISIBLE else View.GONE
                                findViewById<RoundTextView>(R.id.tv_appoint).text = "重新指派"
                            }
                            findViewById<RoundTextView>(R.id.tv_appoint).visibility = if (mAppointmentAuth) View.VISIBLE else View.GONE
                        }else{
                            // Outside states "1" and "2" the bar is hidden. The modify button
                            // below is separate from it: it shows only with mModifyAuth in state
                            // "3" when payState is "1" or the total amount is zero.
                            findViewById<LinearLayout>(R.id.ll_operator).visibility =View.GONE
                        }

                        //修改按钮
                        findViewById<RoundTextView>(R.id.tv_modify).visibility = if (mModifyAuth && t.docState == "3" &&
                                (t.payState == "1" ||
                                    NumberUtils.toDouble(t.totalAmount) == 0.toDouble())) View.VISIBLE else View.GONE
                    }
                }

            })
    }
}
