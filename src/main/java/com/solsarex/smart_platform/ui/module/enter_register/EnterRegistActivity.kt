/*
 * Runs the vehicle entry form in four modes taken from the "type" extra: 0 is a new registration,
 * 1 registers a loaded order, 2 audits one and 3 modifies one. Loaded orders arrive as a
 * VehicleDetail through refreshUi, which fills fields such as mCarType, mArrivalMode, mBatchList
 * and uploadImageList. createData reads those fields back into a fresh VehicleDetail and can
 * validate it against mAllConfig. Child screens for car type, stall, products, addresses and fees
 * report back through onActivityResult, keyed by request code. In modes 2 and 3 most edits call
 * presenter.calculateCost(createData(2)); refreshCost then merges the returned per-batch tolls
 * into mDetail and mBatchList and recomputes the total shown.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.entity.LoadRate
import com.solsarex.smart_platform.entity.PackType
import com.solsarex.smart_platform.entity.ProductCat
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.ResultOtherEntity
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.module.fee.ModifyFeeActivity
import com.solsarex.smart_platform.ui.module.fee.OtherFeeEditActivity
import com.solsarex.smart_platform.ui.module.product_cat.ProductCatEditActivity
import com.solsarex.smart_platform.ui.module.product_cat.ProductSelectActivity
import com.solsarex.smart_platform.ui.module.scan.CarNumberScanActivity
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.ProductInfoDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.BatchAdapter
import com.solsarex.smart_platform.ui.widget.UploadImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.VehicleUtil
import com.solsarex.smart_platform.utils.engine.GlideEngine
import kotlinx.android.synthetic.main.activity_enter_regist.*

class EnterRegistActivity : ToolbarActivity() {
    // Built on first access. onCreate only touches it when an order number has to be loaded (mType
    // != 0); otherwise the first use comes from a listener or a result handler.
    internal val presenter by lazy { EnterRegistPresenter(this) }

    // Null until initView builds it over uploadImageList. Callers reach it through ?., so a call
    // made before initView does nothing.
    private var uploadImageAdapter: UploadImageAdapter? = null

    /** 当前进场类型  */
    var mType = 0
    // Read from the "from_detail" extra and true when that extra is absent; modify() never sets
    // it, so modify launches get true.
    var mFromDetail = true
    // Read from the "errorFlag" extra, which modify() sets; start() leaves it out, so it defaults
    // to false there.
    var mErrorFlag = false

    // Stays false in edit type 1, where mEditType == 1 already opens the car type picker.
    // refreshUi sets it only for mType 2 when the carMode config is marked updated.
    private var canEditCarMode = false
    //true 可以修改传过来的车牌号
    private var canEditCarNumber = false
    // Assigned in onCreate before initView, initUiWithConfig and initEvent, all of which read it;
    // touching it any earlier throws UninitializedPropertyAccessException.
    private lateinit var mAllConfig: AllConfig // 所有配置
    // Starts empty. The 102 result replaces it and refreshUi overwrites its name and id;
    // createData copies both into carModel and carModelId.
    private var mCarType = CarType() // 车类型
    // Takes -1 for none, 1 when view_xiehuo is selected and 0 when view_yache is selected.
    // createData sends it as text, so a cleared choice goes out as arriveState "-1" and fails the
    // arriveState check when that field is required.
    private var mArrivalMode = -1 // 到车方式
    // Backs UploadImageAdapter. It gets one entry per finished upload, refreshUi replaces its
    // contents, and createData passes it as certificateFileVos.
    private var uploadImageList = ArrayList<UploadImageBean>()
    // Holds the images picked for the voucher grid. returnUploadImageResult walks it by index to
    // upload them one at a time, so it must not change while an upload chain is running.
    private var selectImage = ArrayList<LocalMedia>()

    internal lateinit var mBatchAdapter: BatchAdapter  // 选择货品适配器

    // Handed to BatchAdapter in onCreate. This class only changes it in place (add, removeAt,
    // clear then addAll) and then notifies the adapter; it never assigns a new list.
    internal var mBatchList = ArrayList<Batch>()    // 选择的货品列表
    // Index of the batch being worked on, set by every batch child click and by adapter callbacks.
    // -1 means the whole vehicle: createData then sends every batch. Result handlers 105, 108,
    // 109, 117, 135 and 104 without "flag" index mBatchList with it, so it must be valid before
    // those screens return.
    internal var mCurrentPos = -1
    // Index of the product inside the mCurrentPos batch whose info dialog is open.
    internal var mProductPos = 0
    // When set, results 106 and 107 and image uploads go to it. Result 188 uses isShowing to
    // choose between the dialog and the voucher grid.
    internal var mProductDialog: ProductInfoDialog? = null

    // An empty VehicleDetail for new registrations. For loaded orders it stays null until
    // refreshUi runs, so mDetail?. writes made before then are dropped.
    private var mDetail: VehicleDetail? = null

    // 0 means not chosen, in which case createData leaves goodsType unset. 1 and 2 are the two
    // dialog options (index + 1).
    private var mGoodType = 0 // 货物类型
    // Filled by getRateList. refreshRate builds one view per entry, so child index i of
    // loadRateContainer is rateList[i].
    private var rateList = ArrayList<LoadRate>()
    // -1 until a rate is picked: refreshUi sets the charge-by-car switch (whose listener builds
    // the data) before the rates have loaded.
    private var rateSelectIndex = -1
    // Taken from the "orderNo" extra only when mType != 0, and passed to presenter.getDetail.
    private var mOrderNo: String? = null

    internal var mShowFeeFlag = false
    // Dismissed and cleared in onDestroy so the popup does not outlive the activity window.
    internal var mFeePop: PopupWindow? = null

    /** 界面编辑模式  */
    internal var mEditType = 1

    // Budget ids of one batch's other tolls, recorded when the other-fee editor opens. After
    // result 127 each one is removed from calculateCostVo.budgetIds.
    var listModifyOther = ArrayList<String>()

    // The order of steps matters. setContentView must come before any synthetic view access, and
    // mAllConfig and mBatchAdapter must exist before initView wires the adapter. initView also has
    // to run before initEvent and before any refreshUi that notifies the adapters.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_regist)
        mType = intent.getIntExtra("type", 0)
        mFromDetail = intent.getBooleanExtra("from_detail", true)
        mErrorFlag = intent.getBooleanExtra("errorFlag", false)
        // Config set 2 is used for mType 0 and 1, set 1 for audit and modify. The same 2/1 mapping
        // is passed to AddVehicleInfoActivity, ProductSelectActivity and the product config
        // request.
        mAllConfig = VehicleUtil.formartConfig(VehicleUtil.getFieldConfigList(if (mType == 0 || mType == 1) 2 else 1))
        mBatchAdapter = BatchAdapter(this, mBatchList)
        if (mType != 0) {
            mOrderNo = intent.getStringExtra("orderNo")
            // getDetail's result is expected to come back through refreshUi; until then mDetail is
            // null and the form shows only defaults.
            presenter.getDetail(mOrderNo)
        }else {
            // New registration: no reservation time, car number and car type labels get a red
            // asterisk, and the confirm button replaces the audit bar.
            view_reserve_time.visibility = View.GONE
            tv_car_number_label.text = "车牌号*"
            tv_car_type_label.text = "车型*"
            SpanUtil.setTextColorSpan(tv_car_number_label, Color.parseColor("#ff0000"), "*")
            SpanUtil.setTextColorSpan(tv_car_type_label, Color.parseColor("#ff0000"), "*")
            tv_confirm.visibility = View.VISIBLE
            view_check.visibility = View.GONE
            // An empty detail gives stall picks, driver info and fee edits somewhere to be stored
            // before the first submit.
            mDetail = VehicleDetail()
            // Starts with one blank batch when products are shown, so the batch list is never
            // empty for a new registration. The delete handler also refuses to remove the last
            // batch.
            if (mAllConfig.showProductInfo) {
                mBatchList.clear()
                mBatchList.add(Batch())
            }
        }
        // Type 2 is the entry audit with the pass button. Type 3 relabels both buttons as
        // confirm-modify. Both show the note field; 0 and 1 share the registration title.
        if (mType == 2) {   // 进场审核
            setToolbarTitle("车辆进场审核")
            tv_check.text = "审核通过"
            view_note.visibility = View.VISIBLE
        } else if (mType == 1 || mType == 0) {
            setToolbarTitle("车辆进场登记")
        }else if( mType == 3){
            setToolbarTitle("修改订单信息")
            tv_confirm.text = "确认修改"
            tv_check.text = "确认修改"
            view_note.visibility = View.VISIBLE
        }
        // initView attaches the adapters, initUiWithConfig applies field visibility, and initEvent
        // wires the click listeners.
        initView()
        initUiWithConfig()
        initEvent()
    }

    // Applies mAllConfig to the top-level rows: whether each is shown, plus its label. The batch
    // section appears if product info, shop name or merchant is exhibited.
    private fun initUiWithConfig(){
        VehicleUtil.setUiWithConfig(mAllConfig.carNumber, view_car_number, tv_car_number_label)
        VehicleUtil.setUiWithConfig(mAllConfig.goodType, view_good_type, tv_good_type_label)
        // mEditType starts at 1 and only refreshUi changes it, to 2 when the order state is not
        // "0".
        if (mEditType != 1) {
            view_good_type.visibility = View.GONE
        }
        VehicleUtil.setUiWithConfig(mAllConfig.carMode, view_car_type, tv_car_type_label)
        VehicleUtil.setUiWithConfig(mAllConfig.actualRegion, view_region, tv_region_label)
        VehicleUtil.setUiWithConfig(mAllConfig.arriveState, view_arrival_mode, tv_arrival_mode_label)
        view_vehicle_member_info.visibility =  if (mAllConfig.showDriverInfo) View.VISIBLE else View.GONE
        view_batch_info.visibility = if (mAllConfig.showProductInfo || (mAllConfig.shopName?.exhibit == true) || (mAllConfig.merchant?.exhibit == true)) View.VISIBLE else View.GONE

        // 红色*
        SpanUtil.setTextColorSpan(tv_load_rate_label, Color.parseColor("#ff0000"), "*")
    }

    // Wires the form's listeners. Those that change cost inputs reset or set mCurrentPos first,
    // because createData uses it to choose between sending all batches and sending one.
    private fun initEvent() {

        // Android calls this listener only when the checked state actually changes, whether by a
        // tap or from refreshUi. Resetting mCurrentPos to -1 makes createData send every batch, so
        // the cost is recalculated for the whole vehicle in every mode.
        sv_car_fee.setOnCheckedChangeListener { _, isChecked ->
            mCurrentPos = -1
            view_load_rate.visibility = if (isChecked) View.VISIBLE else View.GONE
            presenter.calculateCost(createData(2))
        }

        view_get_car_number.setOnClickListener {
            if (mType != 0) {
                if (mDetail?.state != "0") {
                }
            }
        }

        // The scan result comes back as request 112 with "car_number" and is written straight into
        // tv_car_number.
        view_car_number.setOnClickListener {
            if (mEditType == 1 || canEditCarNumber) {
                CarNumberScanActivity.start(this)
            }
        }

        view_car_type.setOnClickListener {
            if (mEditType == 1 || canEditCarMode) {
                // mCarType starts as an empty CarType, so the picker opens with nothing preselected.
                CarTypeSelectActivity.start(this, true, false, mCarType!!.carModelId)
            }
        }

        // Goods type can only be picked while the form is editable (edit type 1); in audit it
        // cannot be changed.
        view_good_type.setOnClickListener {
            if (mEditType == 1) {
                showGoodTypeSelectDialog()
            }
        }

        // Picks the vehicle-level arrival area. With no stall chosen it opens by region; otherwise
        // it opens at the stall with the vehicle flag set. The 104 branch with "flag" true writes
        // the pick into mDetail.
        view_region.setOnClickListener {
            mCurrentPos = -1
            if (isIdEmpty(mDetail?.actualPropertyId)) {
                StallSelectActivity.startWithRegion(this@EnterRegistActivity, mDetail?.actualRegionId)
            } else {
                StallSelectActivity.start(
                    this@EnterRegistActivity,
                    mDetail?.actualPropertyId,
                    true
                )
            }
        }

        // Tapping the selected option clears the choice; tapping the other one switches to it. For
        // example, mArrivalMode 0 becomes 1 on this tap, and a second tap gives -1 with both
        // options grey. refreshUi repeats the same styling.
        view_xiehuo.setOnClickListener {
            if (mArrivalMode != 1) {
                mArrivalMode = 1
                view_xiehuo.setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                tv_xiehuo.setTextColor(Color.parseColor("#0062FF"))
                img_xiehuo.visibility = View.VISIBLE
                view_yache.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_yache.setTextColor(Color.parseColor("#2f2f2f"))
                img_yache.visibility = View.GONE
            } else {
                mArrivalMode = -1
                view_yache.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_yache.setTextColor(Color.parseColor("#2f2f2f"))
                img_yache.visibility = View.GONE
                view_xiehuo.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_xiehuo.setTextColor(Color.parseColor("#2f2f2f"))
                img_xiehuo.visibility = View.GONE
            }
        }

        view_yache.setOnClickListener {
            if (mArrivalMode != 0) {
                mArrivalMode = 0
                view_yache.setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                tv_yache.setTextColor(Color.parseColor("#0062FF"))
                img_yache.visibility = View.VISIBLE
                view_xiehuo.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_xiehuo.setTextColor(Color.parseColor("#2f2f2f"))
                img_xiehuo.visibility = View.GONE
            } else {
                mArrivalMode = -1
                view_yache.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_yache.setTextColor(Color.parseColor("#2f2f2f"))
                img_yache.visibility = View.GONE
                view_xiehuo.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
                tv_xiehuo.setTextColor(Color.parseColor("#2f2f2f"))
                img_xiehuo.visibility = View.GONE
            }
        }

        // A new batch takes the vehicle's stall and region when a stall is set, and its number is
        // the 1-based count: with two batches it gets "3". A BatchFee with the same batchNum is
        // added to calculateCostVo so refreshCost and the fee screens can match it by number.
        view_add_batch.setOnClickListener {
            val batch = Batch()
            batch.productDetailVos = ArrayList()
            if (!isIdEmpty(mDetail?.actualPropertyId)) {
                batch.regionId = mDetail?.actualRegionId
                batch.regionName = mDetail?.actualRegionName
                batch.propertyId = mDetail?.actualPropertyId
                batch.propertyName = mDetail?.actualPropertyName
                batch.merchant = ""
            }
            batch.batchNum = (mBatchList.size + 1).toString()
            mBatchList.add(batch)
            val fee = FeeCalculateResult.BatchFee()
            fee.batchNum = batch.batchNum
            fee.propertyName = batch.propertyName
            mDetail?.calculateCostVo?.batchCostVos?.add(fee)
            mBatchAdapter.notifyDataSetChanged()
            if (mBatchList.size == 0) {
                tv_batch_number.visibility = View.GONE
            } else {
                tv_batch_number.visibility = View.VISIBLE
                tv_batch_number.text = "(${mBatchList.size})"
            }
            // After refreshUi, mBatchList and mDetail.batchVos are separate lists holding the same
            // Batch objects, so the new batch is added to both. Result 114 rebuilds mBatchList
            // from batchVos.
            mDetail?.batchVos?.add(batch)
        }

        // Result 116 returns the driver and entourage objects, which are stored on mDetail and
        // copied by createData.
        view_vehicle_member_info.setOnClickListener {
            val type = if (mType == 0 || mType == 1) 2 else 1
            AddVehicleInfoActivity.start(
                this@EnterRegistActivity,
                true,
                type,
                mDetail?.driverInfo,
                mDetail?.entourage
            )
        }

        // Submit, audit and check are handled by separate listener classes that hold this
        // activity.
        tv_confirm.setOnClickListener(EntryConfirmClickListener(this@EnterRegistActivity))
        tv_check.setOnClickListener(AuditClickListener(this@EnterRegistActivity))
        view_check.setOnClickListener(ViewCheckClickListener(this@EnterRegistActivity))
        // Builds a BatchFee snapshot for each batch, carrying its tolls, number, stall and
        // merchant, for the fee editor. Result 114 merges the edited amounts back by batchNum.
        tv_modify_fee.setOnClickListener {
            val fees = ArrayList<FeeCalculateResult.BatchFee>()
            mBatchList.forEach {
                val f = FeeCalculateResult.BatchFee()
                f.otherTolls = it.otherTolls
                f.entryTollDtos = it.entryTollDtos
                f.batchNum = it.batchNum
                f.propertyName = it.propertyName
                f.merchant = it.merchant
                fees.add(f)
            }
            ModifyFeeActivity.start(this@EnterRegistActivity, fees)
        }
    }

    private fun showGoodTypeSelectDialog() {

        val list = arrayListOf("水果", "蔬菜")
        with(BottomSelectDialog(activity!!, "选择来货品种", list)) {

            setListener(object : BottomSelectDialog.Listener {
                override fun onSelect(index: Int) {
                    // The dialog index is 0-based, so 0 becomes 1 and 1 becomes 2; 0 stays
                    // reserved for "not chosen".
                    mGoodType = index + 1
                    this@EnterRegistActivity.tv_good_type.text = if (mGoodType == 1) "水果" else "蔬菜"
                }
            })

            show()
        }
    }

    /**
     * 费用变化后提交前的确认
     */
    fun saveOrder() {
        // The dialog is shown before its listener is set. The listener's confirm handling needs to
        // be in place before the user can tap.
        val dialog = CommonConfirmDialog(
            this@EnterRegistActivity,
            "温馨提示",
            "单据费用已发生变化，提交后将覆盖原来的费用明细，是否继续提交？"
        )

        dialog.show()

        dialog.setListener(SaveOrderConfirmListener(this@EnterRegistActivity))
    }

    // Builds the vehicle detail record from the form inputs and runs the field checks before save.
    internal fun createData(type: Int, needCheck: Boolean = false): VehicleDetail? {
        // Always starts from a fresh VehicleDetail, so fields left unset here are absent from the
        // request. type 2 adds budget ids, the charge-by-car flag and the loading rate; any other
        // type adds goods type instead. With needCheck, the first failing rule shows a toast and
        // the method returns null, so callers must handle null.
        val detail = VehicleDetail()
        // Copied only when present, so a new registration goes out without an order number.
        if (!mDetail?.orderNo.isNullOrEmpty()) {
            detail.orderNo =  mDetail?.orderNo
        }
        // Read from the TextView rather than from mDetail, so scanned numbers (result 112) and
        // loaded numbers are both picked up.
        val vehicleNumber = findViewById<TextView>(R.id.tv_car_number).text.toString()
        detail.carNumber = vehicleNumber
        detail.carModel = mCarType.name
        detail.carModelId = mCarType.carModelId
        detail.actualRegionId = mDetail?.actualRegionId
        detail.actualPropertyId = mDetail?.actualPropertyId
        detail.arriveState = mArrivalMode.toString()
        detail.form = mDetail?.form

        // Collects every batch's entry-toll and other-toll budget ids into one list. Every toll is
        // expected to carry a budgetId, because each one is dereferenced with !!.
        if (type == 2) {
            val list = arrayListOf<String>()
            mBatchList?.forEach {
                it.entryTollDtos?.forEach {
                    list.add(it.budgetId!!)
                }
                it.otherTolls?.forEach {
                    list.add(it.budgetId!!)
                }
            }
            detail.budgetIds = list

            detail.chargeByCar = findViewById<Switch>(R.id.sv_car_fee).isChecked
            // The rate is sent only when charging by car and a rate is selected. Before
            // getRateList has loaded, rateSelectIndex is -1 and loadingRate stays unset.
            if (detail.chargeByCar && rateSelectIndex >= 0) {
                detail.loadingRate = rateList[rateSelectIndex].value
            }
        } else {
            if (mGoodType != 0) {
                detail.goodsType = "$mGoodType"
            }
        }

        // When charging by car, or when mCurrentPos is -1, all batches are sent. Otherwise only
        // the current batch goes: with the switch off and mCurrentPos 1, batchVos is
        // [mBatchList[1]]. In the by-car case the list is mBatchList itself, not a copy.
        val chargeByCar = findViewById<Switch>(R.id.sv_car_fee).isChecked
        if (chargeByCar || mCurrentPos < 0) { // 按车计费 或 整车操作
            detail.batchVos = mBatchList // 整车操作
        } else { // 按批次计费，只传单个批次
            if (detail.batchVos == null) detail.batchVos = arrayListOf()
            else detail.batchVos?.clear()
            detail.batchVos?.add(mBatchList!![mCurrentPos])
        }
        detail.certificateFileVos = uploadImageList
        if (mDetail?.driverInfo != null) {
            detail.driverInfo = mDetail?.driverInfo
        }
        if (mDetail?.entourage != null) {
            detail.entourage = mDetail?.entourage
        }
        // Checks run in a fixed order: load rate, car number, car type, goods type, region,
        // arrival mode, driver fields, then each batch. Only the first failure is reported.
        if (needCheck) {
            if (detail.chargeByCar && rateSelectIndex < 0) {
                ToastUtils.show("请选择实际装载率")
                return null
            }
            if (VehicleUtil.needCheck(mAllConfig.carNumber)) {
                if (detail.carNumber.isNullOrEmpty()) {
                    ToastUtils.show("请输入车牌号")
                    return null
                }
            }
            if (VehicleUtil.needCheck(mAllConfig.carMode)) {
                if (detail.carModelId.isNullOrEmpty()) {
                    ToastUtils.show("请选择车型")
                    return null
                }
            }
            if (VehicleUtil.needCheck(mAllConfig.goodType)) {
                // goodsType is only filled outside type 2, and this check applies only in edit
                // type 1.
                if (detail.goodsType.isNullOrEmpty() && mEditType == 1) {
                    ToastUtils.show("请选择来货品种")
                    return null
                }
            }
            if (VehicleUtil.needCheck(mAllConfig.actualRegion)) {
                // Either a region id or a stall id is enough; isIdEmpty decides what counts as
                // empty.
                if (detail.actualRegionId.isIdEmpty() && detail.actualPropertyId.isIdEmpty()) {
                    ToastUtils.show("请选择到货区域")
                    return null
                }
            }
            if (VehicleUtil.needCheck(mAllConfig.arriveState)) {
                if (mArrivalMode == -1) {
                    ToastUtils.show("请选择到货模式")
                    return null
                }
            }
            // Driver fields are checked only when the driver section is configured to show, even
            // if a single driver field is marked required.
            if (mAllConfig.showDriverInfo) {
                if(VehicleUtil.needCheck(mAllConfig.driver)){
                    if(detail.driverInfo?.driver.isNullOrEmpty()){
                        ToastUtils.show("请输入司机名称")
                        return null
                    }
                }
                if(VehicleUtil.needCheck(mAllConfig.driverTel)){
                    if(detail.driverInfo?.driverTel.isNullOrEmpty()){
                        ToastUtils.show("请输入司机联系电话")
                        return null
                    }
                }
                if(VehicleUtil.needCheck(mAllConfig.healthCode)){
                    if(detail.driverInfo?.healthCode.isNullOrEmpty()){
                        ToastUtils.show("请上传健康码")
                        return null
                    }
                }
                if(VehicleUtil.needCheck(mAllConfig.itineraryCode)){
                    if(detail.driverInfo?.itineraryCode.isNullOrEmpty()){
                        ToastUtils.show("请上传行程码")
                        return null
                    }
                }
                if(VehicleUtil.needCheck(mAllConfig.nucleicAcidProofOne)){
                    if(detail.driverInfo?.nucleicAcidProofOne.isNullOrEmpty()){
                        ToastUtils.show("请上传核酸检测证明")
                        return null
                    }
                }


            }

            // A batch is required if products are shown or if shop name or merchant is required.
            if ((mAllConfig.showProductInfo ||
                            VehicleUtil.needCheck(mAllConfig.shopName) ||
                            VehicleUtil.needCheck(mAllConfig.merchant)) &&
                    detail.batchVos.isNullOrEmpty()) {
                ToastUtils.show("请至少创建一个批次")
                return null
            }

            // batchPos numbers the batches being sent, starting at 1. In single-batch mode only
            // one batch is sent, so every message says batch 1.
            detail.batchVos?.forEachIndexed { index, batch ->
                val batchPos = index + 1

                if (VehicleUtil.needCheck(mAllConfig.shopName)) {
                    if (batch.propertyId.isIdEmpty()) {
                        ToastUtils.show("批次${batchPos}请选择档口")
                        return null
                    }
                }

                if (mAllConfig.showProductInfo) {
                    if (batch.productDetailVos.isNullOrEmpty()) {
                        ToastUtils.show("批次${batchPos}请选择商品")
                        return null
                    }
                }

                // For a product with unitValue "4", loadingRate stands in as its quantity; any
                // other unit needs packages. Either way the product needs a unit id.
                batch.productDetailVos?.forEach { product ->
                    if (VehicleUtil.needCheck(mAllConfig.packages)) {
                        if (product.unitValue == "4") {
                            if (product.loadingRate.isNullOrEmpty()) {
                                ToastUtils.show("${product.productName}未填写数量")
                                return null
                            }
                        } else if (product.packages.isNullOrEmpty()) {
                            ToastUtils.show("${product.productName}未填写数量")
                            return null
                        }
                        if (product.unitId.isIdEmpty()) {
                            ToastUtils.show("${product.productName}未选择单位")
                            return null
                        }
                    }
                    if (VehicleUtil.needCheck(mAllConfig.packType)) {
                        if (product.packTypeId.isIdEmpty()) {
                            ToastUtils.show("${product.productName}未选择包装类型")
                            return null
                        }
                    }
                }

                // Origin, container number, supplier and contact phone are each checked only when
                // their config marks them as required.
                if (VehicleUtil.needCheck(mAllConfig.origin)) {
                    if (batch.origin.isNullOrEmpty()) {
                        ToastUtils.show("批次${batchPos}请选择货物来源")
                        return null
                    }
                }
                if (VehicleUtil.needCheck(mAllConfig.container)) {
                    if (batch.container.isNullOrEmpty()) {
                        ToastUtils.show("批次${batchPos}请输入柜号")
                        return null
                    }
                }
                if (VehicleUtil.needCheck(mAllConfig.supplier)) {
                    if (batch.supplier.isNullOrEmpty()) {
                        ToastUtils.show("批次${batchPos}请输入供应商")
                        return null
                    }
                }
                if (VehicleUtil.needCheck(mAllConfig.tel)) {
                    if (batch.tel.isNullOrEmpty()) {
                        ToastUtils.show("批次${batchPos}请输入货物来源联系电话")
                        return null
                    }
                }
            }
        }
        return detail
    }

    // Sets up the batch list and the voucher grid. For every batch child click the position goes
    // into mCurrentPos before the branch runs, because later result handlers index mBatchList with
    // it.
    private fun initView() {
        findViewById<RecyclerView>(R.id.rv_batch).layoutManager = LinearLayoutManager(this)
        mBatchAdapter.addChildClickViewIds(R.id.btn_stall, R.id.ll_merchant, R.id.ll_product, R.id.tv_copy, R.id.tv_delete, R.id.tv_unfold, R.id.ll_address, R.id.rl_other_fee)
        mBatchAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                mCurrentPos = position
                when (view.id) {
                    // Sends a copy of the batch's other tolls to the editor and records their
                    // budget ids in listModifyOther. A missing batch number is filled with
                    // position + 1. mDetail and its orderNo must be non-null here, because both
                    // are dereferenced with !!.
                    R.id.rl_other_fee -> {
                        val batch = mBatchList[position]
                        val result = ArrayList<FeeItem>()
                        val other = batch.otherTolls
                        if (other != null) {
                            result.addAll(other)
                        }
                        listModifyOther.clear()
                        for (feeItem in result) {
                            feeItem.budgetId?.let {
                                listModifyOther.add(it)
                            }
                        }
                        batch.batchNum.orEmpty().apply {
                            if(isEmpty()){
                                batch.batchNum = (position+1).toString()
                            }
                        }
                        OtherFeeEditActivity.start(this@EnterRegistActivity, result, batch.batchNum!!, mDetail!!.orderNo!!, position)

                    }
                    R.id.tv_copy -> {
                        // A JSON round trip gives a deep copy, so editing the copy's products or
                        // stall does not change the original. Other-fee data is cleared, and the
                        // number becomes count + 1: copying from three batches gives "4".
                        val currentBatch = JSON.parseObject(JSON.toJSONString(mBatchList[position]), Batch::class.java)
                        currentBatch.apply {
                            otherTolls = null
                            resultOtherEntity = null
                            batchNum = (mBatchList.size + 1).toString()
                        }
                        mBatchList.add(currentBatch)
                        val batchFee = FeeCalculateResult.BatchFee()
                        batchFee.apply {
                            batchNum = currentBatch.batchNum
                            propertyName = currentBatch.propertyName
                            entryTollDtos = currentBatch.entryTollDtos
                            otherTolls = currentBatch.otherTolls
                        }
                        mDetail?.calculateCostVo?.batchCostVos?.add(batchFee)
                        mBatchAdapter.notifyDataSetChanged()
                        // In audit and modify, the copy becomes the current batch and its cost is
                        // calculated alone, unless charge-by-car makes createData send all
                        // batches.
                        if(mType == 2 || mType == 3){
                            mCurrentPos = mBatchList.size-1
                            presenter.calculateCost(createData(2))
                        }

                        if (mBatchList.size == 0) {
                            findViewById<TextView>(R.id.tv_batch_number).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_batch_number).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_batch_number).text = "(" + mBatchList.size + ")"
                        }
                    }
                    R.id.tv_delete -> {
                        // At least one batch must remain. The check comes before anything is
                        // removed, so a refused delete changes nothing.
                        if (mBatchList.size == 1) {
                            ToastUtils.show("至少保留一个批次")
                            return
                        }

                        //移除费用列表里的费用
                        var deletePos = -1
                        // Fee entries are linked to batches by batchNum, not by position, so the
                        // number is read before the batch is removed.
                        val targetBatch = mBatchList[position].batchNum
                        mDetail?.calculateCostVo?.batchCostVos?.forEachIndexed { index, costVo ->
                            if(targetBatch.equals(costVo.batchNum)){
                                deletePos = index
                            }
                        }
                        if(deletePos>-1){
                            mDetail?.calculateCostVo?.batchCostVos?.removeAt(deletePos)
                        }


                        // The lookup uses a BatchFee holding only the number, so it finds a form
                        // entry only if BatchFee equality matches on batchNum. The local position
                        // here shadows the click position.
                        mDetail?.form?.batchCostVos?.apply {
                            val item = FeeCalculateResult.BatchFee()
                            item.batchNum = targetBatch
                            val position = indexOf(item)
                            if(position>=0){
                                removeAt(position)
                            }
                        }

                        // This uses the click position; the shadowing val above belongs to the
                        // apply block only.
                        mBatchList.removeAt(position)

                        //遍历剩余批次，修改number
                        mBatchList.forEachIndexed { index, batch ->
                            val oldNum = batch.batchNum
                            // Remaining batches are renumbered 1..n. The form entry found under
                            // the old number takes the new one: deleting batch "2" of three turns
                            // batch "3" into "2", and its form fee too.
                            val item = FeeCalculateResult.BatchFee()
                            item.batchNum = oldNum
                            batch.batchNum = (index+1).toString()
                            mDetail?.form?.batchCostVos?.apply {
                                val indexOf = indexOf(item)
                                if(indexOf>=0){
                                    get(indexOf).batchNum = batch.batchNum
                                }
                            }

                        }
                        // calculateCostVo entries are renumbered by list position. This lines them
                        // up with the batches only if both lists share the same order.
                        mDetail?.calculateCostVo?.batchCostVos?.forEachIndexed { index, batchFee ->
                            batchFee.batchNum = (index+1).toString()
                        }
                        mBatchAdapter.notifyDataSetChanged()
                        if (mBatchList.size == 0) {
                            findViewById<TextView>(R.id.tv_batch_number).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_batch_number).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_batch_number).text = "(" + mBatchList.size + ")"
                        }
                        // With charge-by-car on, the server recalculates for all batches;
                        // otherwise the total is rebuilt locally from the remaining cost data.
                        if(mType == 2 || mType == 3){
                            if(findViewById<Switch>(R.id.sv_car_fee).isChecked){
                                presenter.calculateCost(createData(2))
                            } else {
                                refreshCost(mDetail?.calculateCostVo)
                            }
                        }
                    }
                    R.id.ll_address -> {
                        // The chosen address comes back as request 109 and is stored as the origin
                        // of batch mCurrentPos.
                        AddressSelectActivity.start(this@EnterRegistActivity)
                    }
                    R.id.ll_product -> {
                        val productIds = ArrayList<String>()
                        // Ids of products already in the batch go to the selector; each product
                        // needs a non-null productId. The 105 result appends one product to this
                        // batch.
                        val batch = mBatchList[mCurrentPos]
                        batch.productDetailVos?.forEach {
                            productIds.add(it.productId!!)
                        }
                        ProductSelectActivity.start(this@EnterRegistActivity, productIds, if(mType == 0 || mType == 1) 2 else 1)
                    }
                    R.id.btn_stall -> {
                        // The per-batch stall picker opens with the vehicle flag false. Its result
                        // comes back as 104 without "flag", or as 135, and is written into
                        // mBatchList[mCurrentPos].
                        if (mBatchList[position].propertyId.isIdEmpty()) {
                            StallSelectActivity.startWithRegion(this@EnterRegistActivity, mBatchList[position].regionId, false)
                        } else {
                            StallSelectActivity.start(this@EnterRegistActivity, mBatchList[position].propertyId, false)
                        }
                    }
                    R.id.ll_merchant -> {
                        MerchantListActivity.start(this@EnterRegistActivity, mBatchList[position].sellerId, false)
                    }
                    R.id.tv_unfold -> {
                        // Only flips the fold state and redraws that row; nothing is recalculated.
                        mBatchList[position].foldFlag = !mBatchList[position].foldFlag
                        mBatchAdapter.notifyItemChanged(position)
                    }
                }
            }
        })
        // Callbacks from inside a batch row. Each sets mCurrentPos first so the matching result
        // handler or cost request targets that batch.
        mBatchAdapter.setChangeListener(object : BatchAdapter.OnChangeListener{
            //商品编辑
            override fun onProductClick(position: Int) {
                // Passes a copy of the batch's products to the list editor. Result 108 replaces
                // the batch's product list with the returned one.
                mCurrentPos = position
                val batchProducts =
                    ArrayList<ProductCatInfo>().apply {
                        val productDetailVos = mBatchList[mCurrentPos].productDetailVos
                        if(productDetailVos != null && productDetailVos.isNotEmpty()) {

                            addAll(productDetailVos)
                        }
                    }

                ProductCatEditActivity.start(
                        this@EnterRegistActivity,
                    batchProducts
                )
            }

            override fun onProductEditClick(batchPos: Int, productPos: Int) {
                mCurrentPos = batchPos
                mProductPos = productPos
                // Fetches the product's config before the info dialog opens. The product must
                // exist at these indexes, since productDetailVos is dereferenced with !!.
                showProductInfoDialog(mBatchList[mCurrentPos].productDetailVos!![mProductPos])
            }

            override fun onChange(batchPos: Int?) {
                // Only audit and modify recalculate. A null batchPos keeps the previous
                // mCurrentPos, so the cost scope stays whatever it was.
                if(mType == 2 || mType == 3) {
                    if(batchPos!=null){
                        mCurrentPos = batchPos
                    }
                    presenter.calculateCost(createData(2))
                }
            }

        })


        // Arrows start visible as for an editable form; refreshUi hides them for fields locked in
        // audit.
        findViewById<ImageView>(R.id.img_car_number_arrow).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_car_type_arrow).visibility = View.VISIBLE
        // The adapter gets its edit flags, config and type before being attached, so its first
        // bind already uses them.
        mBatchAdapter.mCanEdit = true
        mBatchAdapter.mAllConfig = mAllConfig
        mBatchAdapter.mEditType = mEditType
        mBatchAdapter.mType = mType
        findViewById<RecyclerView>(R.id.rv_batch).adapter = mBatchAdapter
        // Vouchers show in a three-column grid. Nested scrolling is off so the grid scrolls with
        // the page instead of on its own.
        uploadImageAdapter = UploadImageAdapter(uploadImageList)
        uploadImageAdapter?.setEdit(true)
        findViewById<RecyclerView>(R.id.rcy_voucher).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rcy_voucher).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rcy_voucher).adapter = uploadImageAdapter
        uploadImageAdapter?.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        uploadImageAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The add tile goes through presenter.judgePermission with the current list. The
                // delete tile removes that upload locally and sends no request.
                if (view.id == R.id.iv_add) {
                    presenter.judgePermission(uploadImageList)
                } else if (view.id == R.id.iv_delete) {
                        uploadImageList.removeAt(position)
                        uploadImageAdapter?.notifyDataSetChanged()
                }
            }
        })
        // The preview is rebuilt from uploaded URLs, using the URL as original, compressed and
        // cropped path alike. It then opens at the tapped position, so preview indexes match the
        // grid.
        uploadImageAdapter?.setOnItemClickListener { adapter, view, position ->
            if (adapter.getItem(position) != null) {
                val selectList = ArrayList<LocalMedia>()
                for (imageBean in uploadImageList) {
                    val media = LocalMedia()
                    media.path = imageBean.url
                    media.compressPath = imageBean.url
                    media.cutPath = imageBean.url
                    selectList.add(media)
                }
                PictureSelector.create(activity).openPreview()
                        .setImageEngine(GlideEngine.createGlideEngine() as ImageEngine)
                        .startActivityPreview(position, true, selectList)
            }
        }
    }

    override fun onDestroy() {
        mFeePop?.dismiss()
        mFeePop = null
        super.onDestroy()
    }

    // Results that are not RESULT_OK are ignored. Each branch casts its "data" extra to the type
    // it expects, so a missing or wrong extra throws.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            102 -> {
                // Stores the picked car type. In audit and modify the cost is then recalculated,
                // because car type feeds the fee calculation.
                mCarType = data?.getSerializableExtra("data") as CarType
                findViewById<TextView>(R.id.tv_car_type).text = mCarType.name
                if (mType == 2 || mType == 3) {
                    presenter.calculateCost(createData(2))
                }

            }
            // "flag" true means the vehicle-level area from the region row; false means a
            // per-batch stall.
            104 -> {
                if (data?.getBooleanExtra("flag", false) == true) {
                    // A region pick clears the stall id and name, so createData sends only the
                    // region and refreshUi later shows the region name.
                    if (data?.getBooleanExtra("is_region", false) == true) {
                        mDetail?.actualPropertyId = ""
                        mDetail?.actualPropertyName = ""
                        val region = data?.getSerializableExtra("region") as Region
                        mDetail?.actualRegionId = region.regionId
                        mDetail?.actualRegionName = region.regionName
                        findViewById<TextView>(R.id.tv_region).text = region.regionName
                    } else {
                        val stall = data?.getSerializableExtra("data") as Stall
                        mDetail?.actualRegionName = stall.regionName
                        mDetail?.actualRegionId = stall.regionId
                        mDetail?.actualPropertyId = stall.id
                        mDetail?.actualPropertyName = stall.code
                        findViewById<TextView>(R.id.tv_region).text = mDetail?.actualPropertyName
                    }

                    // A vehicle-level pick only triggers recalculation when mCurrentPos is not -1.
                    if ((mType == 2 || mType == 3) && mCurrentPos != -1) {
                        presenter.calculateCost(createData(2))
                    }
                } else {
                    // Fills the current batch with the stall, its region, merchant and seller.
                    // Branch 135 below does the same.
                    val stall = data?.getSerializableExtra("data") as Stall
                    val bach = mBatchList[mCurrentPos]
                    bach.propertyId = stall.id
                    bach.propertyName = stall.code
                    bach.regionId = stall.regionId
                    bach.regionName = stall.regionName
                    bach.merchant = stall.merchant
                    bach.sellerId = stall.sellerId
                    mBatchAdapter.notifyDataSetChanged()
                    if (mType == 2 || mType == 3) {
                        presenter.calculateCost(createData(2))
                    }
                }
            }
            135 -> { //摊位
                val stall = data?.getSerializableExtra("data") as Stall
                val batch = mBatchList[mCurrentPos]
                batch.propertyId = stall.id
                batch.propertyName = stall.code
                batch.regionId = stall.regionId
                batch.regionName = stall.regionName
                batch.merchant = stall.merchant
                batch.sellerId = stall.sellerId
                mBatchAdapter.notifyDataSetChanged()
                if (mType == 2 || mType == 3) {
                    presenter.calculateCost(createData(2))
                }
            }
            // Merges the edited fees from ModifyFeeActivity into four places by batchNum: the
            // form's batchCostVos, the batches' toll amounts, calculateCostVo and the totals.
            // Afterwards mBatchList is rebuilt from batchVos and the total recomputed. All indexOf
            // matches depend on the equality of BatchFee and the toll items.
            114 -> {
                val list = data?.getSerializableExtra("data") as ArrayList<FeeCalculateResult.BatchFee>

                if (null != mDetail) {
                    // With no form yet, the returned list becomes the form. The loop below then
                    // finds each fee in that same list and copies its values onto itself.
                    if (null == mDetail?.form) { //没有表单
                        mDetail?.form = VehicleDetail.Form()
                        mDetail?.form?.batchCostVos = list
                    }
                    //更新已经存在
                    list.forEach { fee ->
                        val indexOfForm = mDetail?.form?.batchCostVos?.indexOf(fee)
                        if (null != indexOfForm && indexOfForm >= 0) {
                            // A form entry found for this batch takes the new note. Its tolls are
                            // updated by matching item, and items not yet present are appended; a
                            // null list is replaced outright.
                            mDetail?.form?.batchCostVos?.get(indexOfForm)?.note = fee.note
                            //默认没有,有就修改数量
                            if (mDetail?.form?.batchCostVos?.get(indexOfForm)?.otherTolls == null) {
                                mDetail?.form?.batchCostVos?.get(indexOfForm)?.otherTolls =
                                    fee.otherTolls
                            } else {
                                //更新数量
                                fee.otherTolls?.forEach { serverOther ->
                                    val indexOtherTolls =
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.otherTolls?.indexOf(
                                            serverOther
                                        )
                                    if (null != indexOtherTolls && indexOtherTolls >= 0) {
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.otherTolls?.get(
                                            indexOtherTolls
                                        )?.amount = serverOther.amount
                                    } else {
                                        //添加
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.otherTolls?.add(
                                            serverOther
                                        )
                                    }
                                }
                            }
                            if (mDetail?.form?.batchCostVos?.get(indexOfForm)?.entryTollDtos == null) {
                                mDetail?.form?.batchCostVos?.get(indexOfForm)?.entryTollDtos =
                                    fee.entryTollDtos
                            } else {
                                fee.entryTollDtos?.forEach { serverEntry ->
                                    val indexEntryTolls =
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.entryTollDtos?.indexOf(
                                            serverEntry
                                        )
                                    if (null != indexEntryTolls && indexEntryTolls >= 0) {
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.entryTollDtos?.get(
                                            indexEntryTolls
                                        )?.amount = serverEntry.amount
                                    } else {
                                        mDetail?.form?.batchCostVos?.get(indexOfForm)?.entryTollDtos?.add(
                                            serverEntry
                                        )
                                    }
                                }
                            }
                        } else {
                            // A batch with no form entry gets the returned fee added as-is.
                            mDetail?.form?.batchCostVos?.add(fee)
                        }
                        //更新批次表单
                        mDetail?.batchVos?.forEach { batch ->
                            if (fee.batchNum == batch.batchNum) {
                                // Only toll items the batch already has are updated; nothing is
                                // added here.
                                fee.otherTolls?.forEach { other ->
                                    val indexOf =
                                        batch.resultOtherEntity?.otherIds?.indexOf(other)
                                    if (null != indexOf && indexOf >= 0) {
                                        batch.resultOtherEntity?.otherIds?.get(indexOf)?.amount =
                                            other.amount
                                    }
                                }

                                fee.entryTollDtos?.forEach { entry ->
                                    val indexOf =
                                        batch.entryTollDtos?.indexOf(entry)
                                    if (null != indexOf && indexOf >= 0) {
                                        batch.entryTollDtos?.get(indexOf)?.amount =
                                            entry.amount
                                    }
                                }
                                // The other-fee total is summed again from the updated items and
                                // kept to two decimals: amounts 10.5 and 3 give "13.50".
                                var sum = 0.0
                                batch.resultOtherEntity?.otherIds?.forEach { other ->
                                    sum = NumberUtils.add(sum, other.amount)
                                }
                                batch.resultOtherEntity?.amount =
                                    NumberUtils.toString(sum, 2)
                            }
                        }
                        //更新返回的费用,更新数量
                        mDetail?.calculateCostVo?.batchCostVos?.forEachIndexed { rootIndex, item ->
                            if (fee.batchNum == item.batchNum) {
                                fee.entryTollDtos?.forEach { entry ->
                                    val indexOf =
                                        item.entryTollDtos?.indexOf(entry)
                                    if (null != indexOf && indexOf >= 0) {
                                        item.entryTollDtos?.get(indexOf)?.amount =
                                            entry.amount
                                    }
                                }
                                fee.otherTolls?.forEach { other ->
                                    val indexOf =
                                        item.otherTolls?.indexOf(other)
                                    if (null != indexOf && indexOf >= 0) {
                                        item.otherTolls?.get(indexOf)?.amount =
                                            other.amount
                                        LogUtils.i("----rootIndex:" + rootIndex + ";otherIndex:" + indexOf)
                                        // An updated other-toll amount is also copied into the
                                        // mBatchList batch with the same number. Right after a
                                        // refreshUi those are the same objects as in batchVos.
                                        mBatchList.forEach { bach ->
                                            if (bach.batchNum == fee.batchNum) {
                                                val indexOf2 =
                                                    bach.otherTolls?.indexOf(other)
                                                if (null != indexOf2 && indexOf2 >= 0) {
                                                    bach.otherTolls?.get(indexOf2)?.amount =
                                                        other.amount
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Each total item takes the amount of the matching entry or other toll
                        // from this fee. If both match, the other toll wins because it is applied
                        // last.
                        mDetail?.calculateCostVo?.totalCast?.forEach { total ->
                            val indexEntryTolls = fee.entryTollDtos?.indexOf(total)
                            if (null != indexEntryTolls && indexEntryTolls >= 0) {
                                total?.amount = fee.entryTollDtos?.get(indexEntryTolls)?.amount
                            }
                            val indexOfForm2 = fee.otherTolls?.indexOf(total)
                            if (null != indexOfForm2 && indexOfForm2 >= 0) {
                                total?.amount = fee.otherTolls?.get(indexOfForm2)?.amount
                            }
                        }
                    }
                    // mBatchList is replaced with batchVos so the adapter shows the merged
                    // amounts.
                    mDetail?.batchVos?.let {
                        mBatchList.clear()
                        mBatchList.addAll(it)
                    }
                }
                mBatchAdapter.notifyDataSetChanged()
                refreshCost(mDetail?.calculateCostVo)
            }

            // Appends one product from the picker with name, proType and id only; quantity and
            // unit are filled in later. No recalculation follows.
            105 -> { //添加商品弹框
                val cat = data?.getSerializableExtra("data") as ProductCat
                val bach = mBatchList[mCurrentPos]
                if (bach.productDetailVos == null) {
                    bach.productDetailVos = ArrayList()
                }
                val info = ProductCatInfo()
                info.productName = cat.name
                info.proType = cat.proType
                info.productId = cat.typeId
                bach.productDetailVos?.add(info)
                mBatchAdapter.notifyDataSetChanged()
            }

            108 -> { //商品列表编辑返回
                val datas = data?.getSerializableExtra("datas") as ArrayList<ProductCatInfo>
                // The product list is emptied and refilled in place rather than replaced, and a
                // list is created first if it was missing. Only the current row is redrawn.
                if (null != datas) {
                    val productCatInfo = mBatchList[mCurrentPos].productDetailVos
                    if (null == productCatInfo || productCatInfo.isEmpty()) {
                        mBatchList[mCurrentPos].productDetailVos = ArrayList()
                    }

                    mBatchList[mCurrentPos].productDetailVos?.clear()
                    mBatchList[mCurrentPos].productDetailVos?.addAll(datas)
                }
                mBatchAdapter.notifyItemChanged(mCurrentPos)

                if (mType == 2 || mType == 3) {
                    presenter.calculateCost(createData(2))
                }
            }

            112 -> {
                val carNumber = data?.getStringExtra("car_number")
                findViewById<TextView>(R.id.tv_car_number).text = carNumber
            }

            // Unit and pack-type picks belong to the product dialog. If it was dismissed,
            // mProductDialog?. makes them no-ops.
            106 -> { //单位选择返回
                val unit = data?.getSerializableExtra("data") as com.solsarex.smart_platform.entity.Unit
                mProductDialog?.refreshUnit(unit)
            }

            107 -> { //包装方式选择
                val type = data?.getSerializableExtra("data") as PackType
                mProductDialog?.refreshPackType(type)
            }

            109 -> { //产地
                val address = data?.getStringExtra("address")
                val bach = mBatchList[mCurrentPos]
                bach.origin = address
                mBatchAdapter.notifyDataSetChanged()
            }

            117 -> { //商品新增弹框
                val info = data?.getSerializableExtra("info") as ProductCatInfo
                val bach = mBatchList[mCurrentPos]
                if (bach.productDetailVos == null) {
                    bach.productDetailVos = ArrayList<ProductCatInfo>()
                }
                bach.productDetailVos!!.add(info)
                mBatchAdapter.notifyDataSetChanged()
                if (mType == 2 || mType == 3) {
                    presenter.calculateCost(createData(2))
                }
            }

            // Both extras are cast as nullable, so a missing driver or entourage extra clears that
            // value on mDetail.
            116 -> {
                mDetail?.driverInfo =
                    data?.getSerializableExtra("driver") as VehicleDetail.DriverInfo?
                mDetail?.entourage = data?.getSerializableExtra("entourage") as VehicleDetail.Entourage?

            }

            // index is the batch position that was sent to OtherFeeEditActivity. mBatchList[index]
            // must still exist when the result arrives.
            127 -> {
                val other = data?.getSerializableExtra("data") as ResultOtherEntity?

                if (null != other) {
                    mDetail?.otherIds = other.ids
                    mDetail?.calculateCostVo?.batchCostVos?.let {
                        // calculateCostVo is updated only if the entry at the same index still has
                        // that batch's number, which keeps fees from landing on another batch
                        // after renumbering.
                        if (other.index < it.size) {
                            if (mBatchList[other.index].batchNum == mDetail?.calculateCostVo?.batchCostVos?.get(
                                    other.index
                                )?.batchNum
                            ) {
                                mDetail?.calculateCostVo?.batchCostVos?.get(other.index)?.otherTolls =
                                    other.otherIds
                            }
                        }

                    }
                    mBatchList[other.index].otherTolls = other.otherIds
                    mBatchList[other.index].resultOtherEntity = other
                    // The total is recomputed before listModifyOther is applied, so the budget id
                    // removal does not affect it.
                    refreshCost(mDetail?.calculateCostVo)
                    LogUtils.i("----ids:" + other.ids)
                    LogUtils.i("----listOther:" + other.otherIds)
                    //本地修改的须移除
                    listModifyOther.forEach { name ->
                        mDetail?.calculateCostVo?.budgetIds?.remove(name)

                    }
                }

            }

        }

        // The image pick is handled in a separate `when`. The product dialog takes the first
        // selected item; the voucher grid uploads them all, one after another.
        when (requestCode) {
            188 -> { //图片选择
                val datas = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
                // An empty pick returns early and leaves selectImage as it was.
                if (datas.isEmpty()) {
                    return
                }
                // With no product dialog showing, the whole pick becomes the voucher chain,
                // starting at index 0. With the dialog showing, only the first image is uploaded,
                // for the dialog.
                if (mProductDialog?.isShowing != true) {
                    selectImage = datas
                    presenter.uploadImageData(0, getImagePath(0))
                } else if ((datas.isNotEmpty()) && datas.size > 0) {
                    presenter.uploadImageData2(datas[0].availablePath)
                }
            }
        }
    }

    // The original path is kept as filePath next to the uploaded URL.
    private fun getImagePrimaryPath(position: Int): String {
        return selectImage[position].path
    }

    // Picks the cropped, compressed or original path of the selected image
    private fun getImagePath(position: Int): String {

        // Compressed images use compressPath; cropped ones that are not compressed use cutPath;
        // all others use path. Example: isCut true and isCompressed false gives cutPath, and
        // isCompressed true gives compressPath whether or not the image was cropped.
        return if (selectImage[position].isCut && !selectImage[position].isCompressed)
            selectImage[position].cutPath
        else if (!selectImage[position].isCompressed) {
            if (selectImage[position].isCut) {
                if (selectImage[position].isCompressed) {
                    selectImage[position].compressPath
                } else {
                    selectImage[position].path
                }
            } else {
                selectImage[position].path
            }

        } else {
            selectImage[position].compressPath

        }


    }

    private fun getImagePath(localMedia: LocalMedia): String {
        return localMedia.availablePath
    }

    // Stores the uploaded image and starts uploading the next selected one, if any
    fun returnUploadImageResult(position: Int, t: Map<String, String>) {
        // position must be the index given to presenter.uploadImageData, because the original path
        // is looked up with it. A missing "fileId" is stored as empty text.
        val bean = UploadImageBean()
        bean.path = t["url"]
        bean.url = t["url"]
        bean.filePath = getImagePrimaryPath(position)
        val s = t["fileId"]
        bean.fileId = s ?: ""
        uploadImageList.add(bean)
        uploadImageAdapter?.notifyDataSetChanged()
        // The next upload starts only after this one has returned. For three images the chain runs
        // 0, then 1, then 2 and stops, and the grid keeps the pick order.
        if (selectImage.size > position + 1) {
            presenter.uploadImageData(position + 1, getImagePath(position + 1))
        }
    }

    fun returnUploadImageResult2(t: Map<String, String>) {
        val bean = UploadImageBean()
        bean.path = t["url"]
        bean.url = t["url"]
        val s = t["fileId"]
        bean.fileId = s ?: ""
        // Only the product dialog receives this upload; with no dialog the result is dropped.
        if (mProductDialog != null){
            mProductDialog?.refreshImg(bean)
        }
    }

    // 用车辆详情刷新登记页面
    fun refreshUi(detail: VehicleDetail?, needTotal: Boolean?, needClear: Boolean? = true) {
        // Replaces mDetail with the loaded detail; null leaves the form as it was but still loads
        // rates in audit and modify. needClear false keeps the current mBatchList. needTotal must
        // be non-null whenever the order state is not "0".
        mDetail = detail
        val detailNN = mDetail

        if (detailNN != null) {
            if (detailNN.chargeByCar) {
                findViewById<Switch>(R.id.sv_car_fee).isChecked = true
                findViewById<RelativeLayout>(R.id.view_load_rate).visibility = View.VISIBLE
            } else {
                findViewById<Switch>(R.id.sv_car_fee).isChecked = false
                findViewById<RelativeLayout>(R.id.view_load_rate).visibility = View.GONE
            }

            // Modify mode drops the loaded budget ids; createData(2) rebuilds them from the
            // batches' tolls.
            if (mType == 3) {
                detailNN.budgetIds = null
            }
            // Only state "0" leaves the form editable; any other state switches to the audit
            // layout below.
            mEditType = if (detailNN.state == "0") 1 else 2

            findViewById<TextView>(R.id.tv_car_number).text = detailNN.carNumber
            mCarType.name = detailNN.carModel
            mCarType.carModelId = detailNN.carModelId
            findViewById<TextView>(R.id.tv_car_type).text = detailNN.carModel

            // A stall id that is empty or "0" counts as no stall, so the row shows the region name
            // instead.
            if (detailNN.actualPropertyId.isNullOrEmpty() || detailNN.actualPropertyId == "0") {
                findViewById<TextView>(R.id.tv_region).text = detailNN.actualRegionName
            } else {
                findViewById<TextView>(R.id.tv_region).text = detailNN.actualPropertyName
            }

            when {
                // Restores the arrival choice with the same styling as the click handlers: "1"
                // selects view_xiehuo, "0" selects view_yache, and any other value selects
                // neither.
                detailNN.arriveState == "1" -> {
                    mArrivalMode = 1
                    findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                    findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#0062FF"))
                    findViewById<ImageView>(R.id.img_xiehuo).visibility = View.VISIBLE
                    findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                    findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#2f2f2f"))
                    findViewById<ImageView>(R.id.img_yache).visibility = View.GONE
                }
                detailNN.arriveState == "0" -> {
                    mArrivalMode = 0
                    findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.WHITE, Color.parseColor("#0062FF"))
                    findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#0062FF"))
                    findViewById<ImageView>(R.id.img_yache).visibility = View.VISIBLE
                    findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                    findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#2f2f2f"))
                    findViewById<ImageView>(R.id.img_xiehuo).visibility = View.GONE
                }
                else -> {
                    mArrivalMode = -1
                    findViewById<RoundRelativeLayout>(R.id.view_xiehuo).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                    findViewById<TextView>(R.id.tv_xiehuo).setTextColor(Color.parseColor("#2f2f2f"))
                    findViewById<ImageView>(R.id.img_xiehuo).visibility = View.GONE
                    findViewById<RoundRelativeLayout>(R.id.view_yache).setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
                    findViewById<TextView>(R.id.tv_yache).setTextColor(Color.parseColor("#2f2f2f"))
                    findViewById<ImageView>(R.id.img_yache).visibility = View.GONE
                }
            }

            detailNN.batchVos?.let {
                if (needClear!!) {
                    mBatchList.clear()
                    mBatchList.addAll(it)
                }
            }

            // The adapter gets the state, edit type and mode before the notify below redraws the
            // rows.
            mBatchAdapter.setState(detailNN.state)
            mBatchAdapter.setMEditType(mEditType)
            mBatchAdapter.setMType(mType)

            //复核逻辑，显示金额（每一批和总金额都给出）
            if (mType == 2 || mType == 3) {
                // For audit and modify, each batch copies the amount and both toll lists from the
                // calculateCostVo entry with the same number.
                detailNN.batchVos?.forEach { batch ->
                    detailNN.calculateCostVo?.batchCostVos?.forEach {
                        if (batch.batchNum == it.batchNum) {
                            batch.amount = it.amount
                            batch.entryTollDtos = it.entryTollDtos
                            batch.otherTolls = it.otherTolls
                            //每批其它费用(原计算获取的）
                            if (batch.otherTolls != null && batch.resultOtherEntity == null) {
                                // Batches with other tolls but no summary get a ResultOtherEntity
                                // holding their budget ids, a copy of the items and the sum. The
                                // sum is stored with toString, so 15 becomes "15.0".
                                var resultOtherEntity = ResultOtherEntity()
                                var price = 0.0
                                val otherIds = java.util.ArrayList<String>()

                                batch.otherTolls?.forEach { feeItem ->
                                    feeItem.budgetId?.let { budgetId ->
                                        otherIds.add(budgetId)
                                    }
                                    price = NumberUtils.add(price, feeItem.amount)
                                }

                                resultOtherEntity.ids = otherIds
                                resultOtherEntity.amount = price.toString()
                                var itemList = ArrayList<FeeItem>()
                                itemList.addAll(batch.otherTolls!!)
                                resultOtherEntity.otherIds = itemList

                                batch.resultOtherEntity = resultOtherEntity

                                //原来的总金额中减去其它费用
                                detailNN.calculateCostVo?.let {
                                    // That sum is taken off totalAmount, kept to two decimals:
                                    // "100.00" minus 15 gives "85.00". The null check on
                                    // resultOtherEntity above means a batch already holding one is
                                    // not subtracted again.
                                    it.totalAmount =
                                        NumberUtils.toString(NumberUtils.sub(it.totalAmount, price), 2)
                                }

                            }
                        }
                    }
                }
            }
            mBatchAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_batch_number).text = "(" + mBatchList.size + ")"

            // Vouchers are replaced with the loaded ones; a null list leaves the grid empty.
            uploadImageList.clear()
            detailNN.certificateFileVos?.let {
                uploadImageList.addAll(it)
            }
            uploadImageAdapter?.notifyDataSetChanged()

            // The reservation time shows only for an editable order that has one.
            if (detailNN.state == "0" && !detailNN.reserveTime.isNullOrEmpty()) {
                findViewById<RoundRelativeLayout>(R.id.view_reserve_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_reserve_time).text = detailNN.reserveTime
            } else {
                findViewById<TextView>(R.id.tv_reserve_time).visibility = View.GONE
            }
            findViewById<RoundTextView>(R.id.tv_temporary).visibility =
                if (mEditType == 2 && detailNN.isTemporary == true) View.VISIBLE else View.GONE
            // Editable orders get the registration layout: both fields required with red
            // asterisks, arrows shown, the confirm button visible and the audit bar hidden.
            if (mEditType == 1) {
                findViewById<RoundLinearLayout>(R.id.view_get_car_number).visibility = View.GONE
                findViewById<ImageView>(R.id.img_car_number_arrow).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_car_type_arrow).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_car_number_label).text = "车牌号*"
                findViewById<TextView>(R.id.tv_car_type_label).text = "车型*"

                SpanUtil.setTextColorSpan(
                    findViewById<TextView>(R.id.tv_car_number_label),
                    Color.parseColor("#ff0000"),
                    "*"
                )

                SpanUtil.setTextColorSpan(
                    findViewById<TextView>(R.id.tv_car_type_label),
                    Color.parseColor("#ff0000"),
                    "*"
                )
                findViewById<RoundTextView>(R.id.tv_confirm).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.view_check).visibility = View.GONE
            } else {
                //允许设置车牌号
                canEditCarNumber = mType == 2 && mAllConfig.carNumber?.updated == true
                // In audit, car number and car type unlock separately, and only in mode 2 when
                // their config marks them as updated. Otherwise their arrows and asterisks are
                // removed.
                canEditCarMode = mType == 2 && mAllConfig.carMode?.updated == true

                if (canEditCarNumber) {
                    findViewById<TextView>(R.id.tv_car_number_label).text = "车牌号*"
                    SpanUtil.setTextColorSpan(
                        findViewById<TextView>(R.id.tv_car_number_label),
                        Color.parseColor("#ff0000"),
                        "*"
                    )
                    findViewById<ImageView>(R.id.img_car_number_arrow).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_car_number_label).text = "车牌号"
                    findViewById<ImageView>(R.id.img_car_number_arrow).visibility = View.GONE
                }

                if (canEditCarMode) {
                    findViewById<TextView>(R.id.tv_car_type_label).text = "车型*"
                    SpanUtil.setTextColorSpan(
                        findViewById<TextView>(R.id.tv_car_type_label),
                        Color.parseColor("#ff0000"),
                        "*"
                    )
                    findViewById<ImageView>(R.id.img_car_type_arrow).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_car_type_label).text = "车型"
                    findViewById<ImageView>(R.id.img_car_type_arrow).visibility = View.GONE
                }
                findViewById<RoundLinearLayout>(R.id.view_get_car_number).visibility = View.GONE
                // The car number text is disabled in audit; scanning stays open only through
                // view_car_number when canEditCarNumber is true.
                findViewById<TextView>(R.id.tv_car_number).isEnabled = false

                findViewById<RoundTextView>(R.id.tv_confirm).visibility = View.GONE
                findViewById<LinearLayout>(R.id.view_check).visibility = View.VISIBLE
                // First shows the server's totalAmount. refreshCost replaces it with the locally
                // summed total when needTotal is true.
                findViewById<TextView>(R.id.tv_total_fee).text =
                    "¥" + NumberUtils.toString(detailNN.calculateCostVo?.totalAmount, 2)

                if (needTotal!!) {
                    refreshCost(detailNN.calculateCostVo)
                }
            }

            if (mType == 2 || mType == 3) {
                if (!detailNN.auditRemark.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.etv_note).setText(detailNN.auditRemark)
                }
            }

            // The modify-fee button's visibility depends on VehicleUtil.checkAuthority("26").
            findViewById<RoundRelativeLayout>(R.id.tv_modify_fee).visibility =
                if (VehicleUtil.checkAuthority("26")) View.VISIBLE else View.GONE
        }

        // Rates are fetched on every refreshUi in audit and modify. refreshRate then picks the
        // index that matches the loaded loadingRate.
        if (mType == 2 || mType == 3) {
            getRateList()
        }
    }

    /**
     * 刷新计费
     */
    fun refreshCost(result: FeeCalculateResult?, calculateCost: String? = null) {
        // Only audit and modify add anything up; other modes always show "¥0.00". calculateCost
        // "1" additionally clears the form's entry tolls for the batches in the result.
        var totalFee = 0.0

        if (mType == 2 || mType == 3) {
            //修改、错单
            if (mDetail != null) {
                // Entry tolls are matched by batchNum. If none matched and the result has a batch,
                // its first one is appended to calculateCostVo; this covers a new or copied batch.
                val currentCost = mDetail!!.calculateCostVo
                var hasValue = false
                currentCost?.batchCostVos?.forEach { localItem ->
                    result?.batchCostVos?.forEach { newItem ->
                        if (localItem.batchNum == newItem.batchNum) {
                            localItem.entryTollDtos = newItem.entryTollDtos
                            hasValue = true
                        }
                    }
                }
                if (!hasValue) {
                    if (result != null && result.batchCostVos != null && result.batchCostVos!!.size > 0) {
                        mDetail!!.calculateCostVo?.batchCostVos?.add(result.batchCostVos!![0])
                    }
                }

                //品种保存了原来的费用设置后，重算之前需要清空原来品种的费用
                if (calculateCost == "1" && mDetail?.form != null) {
                    // Form entries for recalculated batches lose their entry tolls, so stale
                    // per-product toll values are not sent again.
                    mDetail!!.form!!.batchCostVos?.forEach { localItem ->
                        result?.batchCostVos?.forEach { newItem ->
                            if (localItem.batchNum == newItem.batchNum) {
                                //清空品种传递的通道费值
                                localItem.entryTollDtos = null
                            }
                        }
                    }
                }

                //修改的数据要用服务器返回的新的通道数据
                mDetail?.batchVos?.forEachIndexed { _, item ->
                    mDetail?.calculateCostVo?.batchCostVos?.forEach { calculateItem ->
                        if (item.batchNum == calculateItem.batchNum) {
                            // Entry tolls always come from the calculation. Other tolls are
                            // replaced only when the calculation returns a non-empty list, so an
                            // empty list keeps the local ones.
                            item.entryTollDtos = calculateItem.entryTollDtos
                            //其他通道费服务返回空列表时，保留原来的其他服务费用
                            if (calculateItem.otherTolls != null && calculateItem.otherTolls!!.size != 0) {
                                item.otherTolls = calculateItem.otherTolls
                            }
                        }
                    }
                }

                // The total is summed from mBatchList after entry tolls are copied in. Entry tolls
                // 20 and 5 plus one other toll of 3 give "¥28.00".
                mBatchList.forEachIndexed { _, batch ->
                    mDetail!!.calculateCostVo?.batchCostVos?.forEach { calculateItem ->
                        if (batch.batchNum == calculateItem.batchNum) {
                            batch.entryTollDtos = calculateItem.entryTollDtos
                        }
                    }
                    //入塘费（通道费）
                    batch.entryTollDtos?.forEach { fee ->
                        totalFee = NumberUtils.add(totalFee, fee.amount)
                        LogUtils.i("----:${fee.tollTypeName}:::${fee.amount}")
                    }

                    //其他通道费用
                    batch.otherTolls?.forEach { fee ->
                        totalFee = NumberUtils.add(totalFee, fee.amount)
                        LogUtils.i("----:${fee.tollTypeName}:::${fee.amount}")
                    }
                }
            }
            mBatchAdapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_total_fee).text = "¥" + NumberUtils.toString(totalFee, 2)
    }

    /**
     * 点击品种信息
     */
    private fun showProductInfoDialog(product: ProductCatInfo) {
        //进塘登记、送货登记需要传2
        val type = if (mType == 0 || mType == 1) 2 else 1
        // Uses the same 2/1 type mapping as onCreate. ProductInfoObserver receives the product
        // along with the config response.
        CommonService.getProductConfig(type, product.productId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(ProductInfoObserver(this@EnterRegistActivity, product))
    }

    /**
     * 获取出塘率列表
     */
    private fun getRateList() {
        // A successful response replaces rateList; a null body leaves it empty, and refreshRate
        // then shows no rates.
        CommonService.getLoadList()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<LoadRate>>() {
                    override fun onSucceed(t: List<LoadRate>?) {
                        rateList.clear()
                        t?.let { rateList.addAll(it) }
                        refreshRate()
                    }
                })
    }

    /**
     * 刷新出塘率，默认选中
     */
    private fun refreshRate() {

        // The container is cleared before items are added in rateList order, so child index i
        // always corresponds to rateList[i]. The click handler and the deselect call rely on that.
        findViewById<LinearLayout>(R.id.loadRateContainer).removeAllViews()
        // Rates are compared as numbers, so "0.9" and "0.90" match, and the last matching index
        // wins. If nothing matches, rateSelectIndex keeps its previous value, which is -1 (none) at
        // first.
        rateList.forEachIndexed { index, rate ->
            if (NumberUtils.toDouble(mDetail?.loadingRate) == NumberUtils.toDouble(rate.value)) {
                rateSelectIndex = index
            }
        }

        rateList.forEachIndexed { index, rate ->

            var item = layoutInflater.inflate(R.layout.item_load_rate, null)
            item.findViewById<TextView>(R.id.tv_rate_name).text = rateList[index].name
            setRateViewUi(item, index == rateSelectIndex)
            // Each item's tag holds its index, which the click handler reads back to know which
            // rate was tapped.
            item.tag = index
            item.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var position = v.tag as Int
                    // Tapping the selected rate does nothing; a rate cannot be deselected. A new
                    // pick restyles both items, resets mCurrentPos so the whole vehicle is priced,
                    // and recalculates.
                    if (rateSelectIndex != position) {
                        mCurrentPos = -1
                        if (rateSelectIndex >= 0) setRateViewUi(findViewById<LinearLayout>(R.id.loadRateContainer).getChildAt(rateSelectIndex), false)
                        setRateViewUi(findViewById<LinearLayout>(R.id.loadRateContainer).getChildAt(position), true)
                        rateSelectIndex = position
                        //修改出塘率
                        presenter.calculateCost(createData(2))
                    }
                }
            })
            // Each rate item is 50 by 24 dp with a 10 dp left margin; dip2px converts these for
            // the screen density.
            var params = LinearLayout.LayoutParams(DensityUtil.dip2px(this, 50f), DensityUtil.dip2px(this, 24f))
            params.leftMargin = DensityUtil.dip2px(this, 10f)
            findViewById<LinearLayout>(R.id.loadRateContainer).addView(item, params)
        }
    }

    /*****
     * 设置按钮状态
     */
    private fun setRateViewUi(item: View, isSelect: Boolean) {
        // The selected style uses a white fill, a blue border and text, and a check mark; the
        // unselected style uses a grey fill with no border and no check mark.
        var round = item.findViewById<RoundRelativeLayout>(R.id.view_rate)
        var rateText = item.findViewById<TextView>(R.id.tv_rate_name)
        var rateImg = item.findViewById<ImageView>(R.id.ivSelect)
        if (isSelect) {
            round.setRvBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#0062FF"))
            rateText.setTextColor(Color.parseColor("#0062FF"))
            rateImg.visibility = View.VISIBLE
        } else {
            round.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
            rateText.setTextColor(Color.parseColor("#2f2f2f"))
            rateImg.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Opens the form in the given mode for result 111. orderNo is passed even when null, but
         * onCreate reads it only for modes other than 0.
         */
        fun start(activity: Activity, type: Int, orderNo: String? = null, fromDetail: Boolean = true) {
            val intent = Intent(activity, EnterRegistActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("from_detail", fromDetail)
            activity.startActivityForResult(intent, 111)
        }

        /**
         * Always opens in mode 3 and passes errorFlag; from_detail is not set, so onCreate reads
         * it as true.
         */
        fun modify(activity: Activity, orderNo: String? = null, errorFlag: Boolean) {
            val intent = Intent(activity, EnterRegistActivity::class.java)
            intent.putExtra("type", 3)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("errorFlag", errorFlag)
            activity.startActivityForResult(intent, 111)
        }
    }
}
