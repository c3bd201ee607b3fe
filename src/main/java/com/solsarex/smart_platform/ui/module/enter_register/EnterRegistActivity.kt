package com.solsarex.smart_platform.ui.module.enter_register

import android.graphics.Color
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import com.luck.picture.lib.entity.LocalMedia
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.LoadRate
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.ui.view.dialog.ProductInfoDialog
import com.solsarex.smart_platform.ui.widget.BatchAdapter
import com.solsarex.smart_platform.ui.widget.UploadImageAdapter
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.VehicleUtil
import kotlinx.android.synthetic.main.activity_enter_regist.*

class EnterRegistActivity : ToolbarActivity() {
    private val presenter by lazy { EnterRegistPresenter(this) }

    private var uploadImageAdapter: UploadImageAdapter? = null

    var mType = 0
    var mFromDetail = true
    var mErrorFlag = false

    private var canEditCarMode = false
    private var canEditCarNumber = false
    private lateinit var mAllConfig: AllConfig // 所有配置
    private var mCarType = CarType() // 车类型
    private var mArrivalMode = -1 // 到车方式
    private var uploadImageList = ArrayList<UploadImageBean>()
    private var selectImage = ArrayList<LocalMedia>()

    internal lateinit var mBatchAdapter: BatchAdapter  // 选择货品适配器

    internal var mBatchList = ArrayList<Batch>()    // 选择的货品列表
    internal var mCurrentPos = -1
    internal var mProductPos = 0
    internal var mProductDialog: ProductInfoDialog? = null

    private var mDetail: VehicleDetail? = null

    private var mGoodType = 0 // 货物类型
    private var rateList = ArrayList<LoadRate>()
    private var rateSelectIndex = 0
    private var mOrderNo: String? = null

    internal var mShowFeeFlag = false

    internal var mEditType = 1

    var listModifyOther = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_regist)
        mType = intent.getIntExtra("type", 0)
        mFromDetail = intent.getBooleanExtra("from_detail", true)
        mErrorFlag = intent.getBooleanExtra("errorFlag", false)
        // Types 0 and 1 (registration) read field config set 2 and every other type reads set 1.
        // This must run before the product row is seeded and before initUiWithConfig, since both
        // read mAllConfig.
        mAllConfig = VehicleUtil.formartConfig(VehicleUtil.getFieldConfigList(if (mType == 0 || mType == 1) 2 else 1))
        mBatchAdapter = BatchAdapter(this, mBatchList)
        // Type 0 is a new entry with no order; every other type, including 2 and 3, loads the
        // existing order by its orderNo.
        if (mType != 0) {
            mOrderNo = intent.getStringExtra("orderNo")
            presenter.getDetail(mOrderNo)
        }else {
            view_reserve_time.visibility = View.GONE
            tv_car_number_label.text = "车牌号*"
            tv_car_type_label.text = "车型*"
            // The label text assigned above contains the "*", so only that character is coloured
            // red.
            SpanUtil.setTextColorSpan(tv_car_number_label, Color.parseColor("#ff0000"), "*")
            SpanUtil.setTextColorSpan(tv_car_type_label, Color.parseColor("#ff0000"), "*")
            tv_confirm.visibility = View.VISIBLE
            view_check.visibility = View.GONE
            // A new entry starts from an empty VehicleDetail rather than null.
            mDetail = VehicleDetail()
            if (mAllConfig.showProductInfo) {
                mBatchList.clear()
                // Seed one blank product row so the list opens with a row to fill in.
                mBatchList.add(Batch())
            }
        }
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
        initView()
        initUiWithConfig()
        initEvent()
    }

    private fun initUiWithConfig(){
        VehicleUtil.setUiWithConfig(mAllConfig.carNumber, view_car_number, tv_car_number_label)
        VehicleUtil.setUiWithConfig(mAllConfig.goodType, view_good_type, tv_good_type_label)
        // mEditType starts at 1, so the goods-type row is hidden only if it was changed before
        // this point.
        if (mEditType != 1) {
            view_good_type.visibility = View.GONE
        }
        VehicleUtil.setUiWithConfig(mAllConfig.carMode, view_car_type, tv_car_type_label)
        VehicleUtil.setUiWithConfig(mAllConfig.actualRegion, view_region, tv_region_label)
        VehicleUtil.setUiWithConfig(mAllConfig.arriveState, view_arrival_mode, tv_arrival_mode_label)
        view_vehicle_member_info.visibility =  if (mAllConfig.showDriverInfo) View.VISIBLE else View.GONE
        // The batch section shows if any of the three is enabled; a null shopName or merchant
        // config counts as hidden.
        view_batch_info.visibility = if (mAllConfig.showProductInfo || (mAllConfig.shopName?.exhibit == true) || (mAllConfig.merchant?.exhibit == true)) View.VISIBLE else View.GONE

        // 红色*
        SpanUtil.setTextColorSpan(tv_load_rate_label, Color.parseColor("#ff0000"), "*")
    }
}
