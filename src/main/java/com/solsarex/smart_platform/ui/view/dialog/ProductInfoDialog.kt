/*
 * Bottom-sheet dialog for editing one product's quantity, unit, packaging type, load rate and four
 * certificate images, which hands the edited product to a Listener when confirmed. show() displays
 * the window, then calls initView to build and bind the views, then calls getRateList, whose
 * response fills rateList and lets refreshRate draw one selectable chip per load rate. Unit and
 * pack-type choices are made in separate activities and applied through refreshUnit and
 * refreshPackType. Image picking goes through judgePermission, which stores the target slot in
 * mImgSelectType so that refreshImg later knows which certificate the uploaded URL belongs to. The
 * refresh methods write to lateinit views, so they only work after show() has run initView.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.image.ImageLoader

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.DensityUtil
import com.luck.picture.lib.utils.PictureFileUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.LoadRate
import com.solsarex.smart_platform.entity.PackType
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.module.product_cat.PackTypeListActivity
import com.solsarex.smart_platform.ui.module.product_cat.UnitListActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.VehicleUtil
import com.solsarex.smart_platform.utils.engine.GlideEngine

class ProductInfoDialog : AlertDialog {

    /**
     * Serves as the context for the permission request, the picture picker, the unit and pack-type
     * activities, and the lifetime binding of the load-rate request.
     */
    var activity: BaseActivity
    private lateinit var viewLoadRate: View   //装载率
    private lateinit var loadRateContainer: LinearLayout  //装载率容器
    private lateinit var etvNumber: EditText
    private lateinit var tvUnit: TextView
    private lateinit var tvPackType: TextView
    /**
     * Index into rateList of the highlighted chip. It starts at 0, and refreshRate moves it to the
     * entry whose value parses as 1.0 when unitValue is "4". Confirm checks it against
     * rateList.indices because the list stays empty until the request succeeds.
     */
    private var rateSelectIndex = 0
    /**
     * Working copy that the dialog edits in place. The same instance is passed to onConfirm.
     */
    private var product: ProductCatInfo
    private var mAllConfig: AllConfig
    private var mListener: Listener? = null
    private var rateList = arrayListOf<LoadRate>()
    private var imageEngine: ImageEngine
    /**
     * Image slot being picked: 1 quarantine certificate, 2 customs declaration, 3 nucleic acid
     * proof, 4 disinfecting certificate. 0 means none yet, and refreshImg ignores any value
     * outside 1 to 4.
     */
    private var mImgSelectType: Int = 0

    /**
     * Previews for the four certificate slots, numbered like mImgSelectType.
     */
    private lateinit var imgQuarantineCertificate: RoundedImageView
    private lateinit var imgCustomsDeclaration: RoundedImageView
    private lateinit var imgNucleicAcidProofThing: RoundedImageView
    private lateinit var imgDisinfectingCertificate: RoundedImageView

    /**
     * Delete buttons paired with the previews above by the same slot number. Each one is visible
     * only while its slot holds a URL.
     */
    private lateinit var imgDelete1: View
    private lateinit var imgDelete2: View
    private lateinit var imgDelete3: View
    private lateinit var imgDelete4: View

    /**
     * requestWindowFeature has to run before setContentView, which happens later in initView, so
     * the constructor calls it. The empty ProductCatInfo and AllConfig let show() work without
     * data.
     */
    constructor(activity: BaseActivity) : super(activity, R.style.BottomDialog) {
        this.activity = activity
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        product = ProductCatInfo()
        mAllConfig = AllConfig()
        imageEngine = GlideEngine.createGlideEngine()
    }

    /**
     * The Gson round trip builds a separate ProductCatInfo, so edits made in the dialog do not
     * touch the caller's info object until onConfirm delivers the copy.
     */
    constructor(activity: BaseActivity, info: ProductCatInfo, config: AllConfig) : this(activity) {
        val gson = Gson()
        product = gson.fromJson(gson.toJson(info), object : TypeToken<ProductCatInfo>() {}.type)
        mAllConfig = config
    }

    /**
     * Inflates the layout, binds the fields, restores the product's current values, applies the
     * per-field config and wires every listener. Only show() calls it, and each call replaces the
     * lateinit views.
     */
    private fun initView() {
        val rootView = layoutInflater.inflate(R.layout.dialog_product_input, null)
        rootView.findViewById<View>(R.id.view_close).setOnClickListener { dismiss() }   //关闭弹窗
        rootView.findViewById<TextView>(R.id.tv_product_name).text = product.productName    //商品名称
        val viewProductNumber = rootView.findViewById<View>(R.id.view_product_number)   //商品数量父布局
        val tvProductNumberLabel = rootView.findViewById<TextView>(R.id.tv_product_number_label)   //商品数量字段
        etvNumber = rootView.findViewById(R.id.etv_product_number)   //商品数量数值
        val viewUnit = rootView.findViewById<View>(R.id.view_unit)   //单位父布局
        val tvUnitLabel = rootView.findViewById<TextView>(R.id.tv_unit_label)   //单位字段
        tvUnit = rootView.findViewById(R.id.tv_unit)  //单位值

        viewLoadRate = rootView.findViewById(R.id.view_load_rate)  //装载率布局
        val tvLoadRate = rootView.findViewById<TextView>(R.id.tv_load_rate_label)  //装载率说明
        loadRateContainer = rootView.findViewById(R.id.view_load_rate_container)  //装载率容器


        val viewPackType = rootView.findViewById<View>(R.id.view_pack_type)   //包装类型父布局
        val tvPackTypeLabel = rootView.findViewById<TextView>(R.id.tv_pack_type_label)   //包装类型字段
        tvPackType = rootView.findViewById(R.id.tv_pack_type)  //包装类型值

        val viewQuarantineCertificate = rootView.findViewById<View>(R.id.view_quarantine_certificate)   //检验检疫证明
        val tvQuarantineCertificateLabel =
            rootView.findViewById<TextView>(R.id.tv_quarantine_certificate_label)   //检验检疫证明
        imgQuarantineCertificate = rootView.findViewById(R.id.img_quarantine_certificate)   //检验检疫证明图片

        rootView.findViewById<View>(R.id.view_quarantine_certificate_img_container)
            .setOnClickListener {   //检验检疫证明上传
                // A tap only starts picking when the slot is empty. To replace an image, the user
                // must delete it first with imgDelete1.
                if (product.quarantineCertificate.isNullOrEmpty()) {
                    judgePermission(1)
                }
            }

        imgDelete1 = rootView.findViewById(R.id.iv_delete1)

        //报关单
        val viewCustomsDeclaration = rootView.findViewById<View>(R.id.view_customs_declaration)
        val tvCustomsDeclarationLabel =
            rootView.findViewById<TextView>(R.id.tv_customs_declaration_label)
        imgCustomsDeclaration = rootView.findViewById(R.id.img_customs_declaration)
        rootView.findViewById<View>(R.id.view_customs_declaration_img_container)
            .setOnClickListener {   //报关单上传
                if (product.customsDeclaration.isNullOrEmpty()) {
                    judgePermission(2)
                }
            }
        imgDelete2 = rootView.findViewById(R.id.iv_delete2)

        //核酸检验
        val viewNucleicAcidProofThing =
            rootView.findViewById<View>(R.id.view_nucleic_acid_proof_thing)
        val tvNucleicAcidProofThingLabel =
            rootView.findViewById<TextView>(R.id.tv_nucleic_acid_proof_thing_label)
        imgNucleicAcidProofThing = rootView.findViewById(R.id.img_nucleic_acid_proof_thing)
        rootView.findViewById<View>(R.id.view_nucleic_acid_proof_thing_img_container)
            .setOnClickListener {   //核酸检验证明上传
                if (product.nucleicAcidProofThing.isNullOrEmpty()) {
                    judgePermission(3)
                }
            }
        imgDelete3 = rootView.findViewById(R.id.iv_delete3)

        //消毒证明
        val viewDisinfectingCertificate =
            rootView.findViewById<View>(R.id.view_disinfecting_certificate)
        val tvDisinfectingCertificateLabel =
            rootView.findViewById<TextView>(R.id.tv_disinfecting_certificate_label)
        imgDisinfectingCertificate = rootView.findViewById(R.id.img_disinfecting_certificate)
        rootView.findViewById<View>(R.id.view_disinfecting_certificate_img_container)
            .setOnClickListener {   //消毒证明上传
                if (product.disinfectingCertificate.isNullOrEmpty()) {
                    judgePermission(4)
                }
            }
        imgDelete4 = rootView.findViewById(R.id.iv_delete4)

        // Null values leave the layout's default text in place.
        product.unit?.let {
            tvUnit.text = it
        }
        product.packTypeName?.let {
            tvPackType.text = it
        }

        //根据是否开启设置装载率界面
        VehicleUtil.setUiWithConfig(mAllConfig.packages, viewLoadRate, tvLoadRate, content = "实际装载率")

        // When exhibit is not true, neither branch runs, so the number field is not prefilled from
        // product.packages and keeps its layout state.
        if (mAllConfig.packages?.exhibit == true) {
            // With unitValue "4", the quantity is fixed at 1 and read-only, and the load-rate
            // chips replace it. Any other unit clears loadingRate and restores the stored packages
            // count.
            if (product.unitValue == "4") {
                etvNumber.setText("1")
                etvNumber.isEnabled = false
                viewLoadRate.visibility = View.VISIBLE
            } else {
                product.loadingRate = ""
                if (!product.packages.isNullOrEmpty()) {
                    etvNumber.setText(product.packages)
                }
                etvNumber.isEnabled = true
                viewLoadRate.visibility = View.GONE
            }
        }

        //根据已选择的信息设置界面
        if (product.quarantineCertificate.isNullOrEmpty()) {
            imgDelete1.visibility = View.GONE
            imgQuarantineCertificate.visibility = View.GONE
        } else {
            imgDelete1.visibility = View.VISIBLE
            imgQuarantineCertificate.visibility = View.VISIBLE
            ImageLoader.getInstance().load(product.quarantineCertificate)
                .into(imgQuarantineCertificate)
        }

        if (product.customsDeclaration.isNullOrEmpty()) {
            imgDelete2.visibility = View.GONE
            imgCustomsDeclaration.visibility = View.GONE
        } else {
            imgDelete2.visibility = View.VISIBLE
            imgCustomsDeclaration.visibility = View.VISIBLE
            ImageLoader.getInstance().load(product.customsDeclaration).into(imgCustomsDeclaration)
        }

        if (product.nucleicAcidProofThing.isNullOrEmpty()) {
            imgDelete3.visibility = View.GONE
            imgNucleicAcidProofThing.visibility = View.GONE
        } else {
            imgDelete3.visibility = View.VISIBLE
            imgNucleicAcidProofThing.visibility = View.VISIBLE
            ImageLoader.getInstance().load(product.nucleicAcidProofThing)
                .into(imgNucleicAcidProofThing)
        }

        if (product.disinfectingCertificate.isNullOrEmpty()) {
            imgDelete4.visibility = View.GONE
            imgDisinfectingCertificate.visibility = View.GONE
        } else {
            imgDelete4.visibility = View.VISIBLE
            imgDisinfectingCertificate.visibility = View.VISIBLE
            ImageLoader.getInstance().load(product.disinfectingCertificate)
                .into(imgDisinfectingCertificate)
        }


        // Nulling the URL lets the container tap start picking again and makes confirm validation
        // treat the slot as missing.
        imgDelete1.setOnClickListener {
            product.quarantineCertificate = null
            imgDelete1.visibility = View.GONE
            imgQuarantineCertificate.visibility = View.GONE
        }

        imgDelete2.setOnClickListener {
            product.customsDeclaration = null
            imgDelete2.visibility = View.GONE
            imgCustomsDeclaration.visibility = View.GONE
        }

        imgDelete3.setOnClickListener {
            product.nucleicAcidProofThing = null
            imgDelete3.visibility = View.GONE
            imgNucleicAcidProofThing.visibility = View.GONE
        }

        imgDelete4.setOnClickListener {
            product.disinfectingCertificate = null
            imgDelete4.visibility = View.GONE
            imgDisinfectingCertificate.visibility = View.GONE
        }

        //根据配置显示界面
        VehicleUtil.setUiWithConfig(mAllConfig.packages, viewProductNumber, tvProductNumberLabel)
        VehicleUtil.setUiWithConfig(
            mAllConfig.packages,
            viewUnit,
            tvUnitLabel,
            content = "单位"
        )
        VehicleUtil.setUiWithConfig(mAllConfig.packType, viewPackType, tvPackTypeLabel)
        VehicleUtil.setUiWithConfig(
            mAllConfig.quarantineCertificate,
            viewQuarantineCertificate,
            tvQuarantineCertificateLabel
        )
        VehicleUtil.setUiWithConfig(
            mAllConfig.customsDeclaration,
            viewCustomsDeclaration,
            tvCustomsDeclarationLabel
        )
        VehicleUtil.setUiWithConfig(
            mAllConfig.nucleicAcidProofThing,
            viewNucleicAcidProofThing,
            tvNucleicAcidProofThingLabel
        )
        VehicleUtil.setUiWithConfig(
            mAllConfig.disinfectingCertificate,
            viewDisinfectingCertificate,
            tvDisinfectingCertificateLabel
        )

        //单位选择
        viewUnit.setOnClickListener {
            // The chosen unit is applied through refreshUnit.
            UnitListActivity.start(activity, "")
        }

        //包装类型选择
        rootView.findViewById<View>(R.id.view_pack_type).setOnClickListener {
            // The chosen pack type is applied through refreshPackType.
            PackTypeListActivity.start(activity, "")
        }

        //键入面板事件
        rootView.findViewById<View>(R.id.view_confirm).setOnClickListener {
            // Checks run in order, and the first failure shows a toast and stops. A field is
            // required only when VehicleUtil.needCheck returns true for its config. The dialog
            // stays open after onConfirm, so any dismissal is left to the listener.
            val number = etvNumber.text.toString()
            val unit = tvUnit.text?.toString()
            val packType = tvPackType.text?.toString()
            if (VehicleUtil.needCheck(mAllConfig.packages)) {
                if (number.isEmpty()) {
                    ToastUtils.show("请输入商品数量")
                    return@setOnClickListener
                }
                if (unit.isNullOrEmpty()) {
                    ToastUtils.show("请选择单位")
                    return@setOnClickListener
                }
            }

            if (VehicleUtil.needCheck(mAllConfig.packType)) {
                if (packType.isNullOrEmpty()) {
                    ToastUtils.show("请选择包装类型")
                    return@setOnClickListener
                }
            }

            if (VehicleUtil.needCheck(mAllConfig.quarantineCertificate)) {
                if (product.quarantineCertificate.isNullOrEmpty()) {
                    ToastUtils.show("请上传检验检疫证明")
                    return@setOnClickListener
                }
            }

            if (VehicleUtil.needCheck(mAllConfig.customsDeclaration)) {
                if (product.customsDeclaration.isNullOrEmpty()) {
                    ToastUtils.show("请上传报关单")
                    return@setOnClickListener
                }
            }

            if (VehicleUtil.needCheck(mAllConfig.nucleicAcidProofThing)) {
                if (product.nucleicAcidProofThing.isNullOrEmpty()) {
                    ToastUtils.show("请上传核酸检测阴性证明")
                    return@setOnClickListener
                }
            }

            if (VehicleUtil.needCheck(mAllConfig.disinfectingCertificate)) {
                if (product.disinfectingCertificate.isNullOrEmpty()) {
                    ToastUtils.show("请上传消杀证明")
                    return@setOnClickListener
                }
            }

            if (product.unitValue == "4") {
                // An empty rateList, for example before getRateList has returned, always fails
                // this check.
                if (rateSelectIndex !in rateList.indices) {
                    ToastUtils.show("请选择装载率")
                    return@setOnClickListener
                }
                // For unitValue "4", packages and loadingRate both take the selected rate's value.
                // Example: a selected entry with value "0.8" sets both fields to "0.8".
                product.packages = rateList[rateSelectIndex].value
                product.loadingRate = rateList[rateSelectIndex].value
            } else {
                // Any other unit clears loadingRate and takes packages from the typed quantity, so
                // switching the unit away from "4" also drops a previously stored rate.
                product.loadingRate = ""
                product.packages = etvNumber.text.toString()
            }
            mListener?.onConfirm(product)
        }
        setContentView(rootView)
    }

    /**
     * Restyles one inflated item_load_rate chip. The selected style uses the blue text color and
     * shows iv_rate_right. The unselected style uses grey and transparent, dark text, and hides
     * iv_rate_right.
     */
    private fun setRateViewUi(rootView: View, select: Boolean) {
        if (select) {
            rootView.findViewById<RoundRelativeLayout>(R.id.view_rate)
                .setRvBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#0062FF"))
            rootView.findViewById<TextView>(R.id.tv_rate).setTextColor(Color.parseColor("#0062FF"))
            rootView.findViewById<ImageView>(R.id.iv_rate_right).visibility = View.VISIBLE
        } else {
            rootView.findViewById<RoundRelativeLayout>(R.id.view_rate)
                .setRvBackgroundColor(Color.parseColor("#E4E4E4"), Color.TRANSPARENT)
            rootView.findViewById<TextView>(R.id.tv_rate).setTextColor(Color.parseColor("#2f2f2f"))
            rootView.findViewById<ImageView>(R.id.iv_rate_right).visibility = View.GONE
        }
    }


    override fun show() {
        // super.show() comes first and initView second, so the content is set on a created window.
        // getRateList runs after initView because refreshRate needs loadRateContainer. Every
        // show() call rebuilds the views and repeats the request.
        super.show()
        initView()
        getRateList()
        if (window != null) {
            window!!.setGravity(Gravity.BOTTOM)
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            //背景全透明
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Without clearing this flag, the window may not let the soft keyboard show for
            // etvNumber.
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) //edittext等软键盘弹出
        }
    }

    /**
     * Applies a unit chosen elsewhere and must only be called after show(). Switching to "4"
     * forces the quantity to 1 and disables the field. Any other unit re-enables it but keeps the
     * current text. refreshRate then redraws the chips and, for "4", reselects the 1.0 entry.
     */
    fun refreshUnit(unit: com.solsarex.smart_platform.entity.Unit) {
        product.unit = unit.name
        product.unitId = unit.id
        product.unitValue = unit.value
        tvUnit.text = product.unit

        if (product.unitValue == "4") {
            etvNumber.setText("1")
            etvNumber.isEnabled = false
            viewLoadRate.visibility = View.VISIBLE
        } else {
            etvNumber.isEnabled = true
            viewLoadRate.visibility = View.GONE
        }
        refreshRate()
    }

    /**
     * Updates the name, the id and the label. Confirm reads the label text when validating.
     */
    fun refreshPackType(type: PackType) {
        product.packTypeName = type.name
        product.packTypeId = type.id
        tvPackType.text = product.packTypeName
    }

    /**
     * Writes the uploaded URL into the slot recorded by the latest judgePermission call, then
     * shows its preview and delete button.
     */
    fun refreshImg(image: UploadImageBean) {
        if (mImgSelectType == 1) {
            product.quarantineCertificate = image.url
            imgDelete1.visibility = View.VISIBLE
            imgQuarantineCertificate.visibility = View.VISIBLE
            ImageLoader.getInstance().load(image.url).into(imgQuarantineCertificate)
        } else if (mImgSelectType == 2) {
            product.customsDeclaration = image.url
            imgDelete2.visibility = View.VISIBLE
            imgCustomsDeclaration.visibility = View.VISIBLE
            ImageLoader.getInstance().load(image.url).into(imgCustomsDeclaration)
        } else if (mImgSelectType == 3) {
            product.nucleicAcidProofThing = image.url
            imgDelete3.visibility = View.VISIBLE
            imgNucleicAcidProofThing.visibility = View.VISIBLE
            ImageLoader.getInstance().load(image.url).into(imgNucleicAcidProofThing)
        } else if (mImgSelectType == 4) {
            product.disinfectingCertificate = image.url
            imgDelete4.visibility = View.VISIBLE
            imgDisinfectingCertificate.visibility = View.VISIBLE
            ImageLoader.getInstance().load(image.url).into(imgDisinfectingCertificate)
        }
    }


    fun setListener(l: Listener) {
        mListener = l
    }

    /**
     * Receives the edited product copy when all required fields pass validation.
     */
    interface Listener {
        fun onConfirm(data: ProductCatInfo)
    }


    fun judgePermission(type: Int) {
        // The slot is stored before anything else so that refreshImg can route the uploaded image
        // later.
        this.mImgSelectType = type
        val rxPermissions = RxPermissions(activity)
        // The emitted Boolean is true only when both permissions are granted, so denying either
        // one ends in the toast below.
        rxPermissions.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).subscribe { permission ->
            if (permission!!) {
                val builder = SelectPicModeDialog(activity)
                builder.setListener(object : SelectPicModeDialog.Listener {
                    // Here type is the capture mode chosen in SelectPicModeDialog, not the slot
                    // number, which is already in mImgSelectType. 1 opens the camera and any other
                    // value opens the gallery.
                    override fun onSelect(type: Int) {
                        // Clears the picker's cache directory before each new pick.
                        PictureFileUtils.deleteAllCacheDirFile(activity)
                        if (type == 1) {
                            // 单独拍照
                            PictureSelector.create(activity)
                                .openCamera(SelectMimeType.ofImage())//相机类型
                                .setCompressEngine(ImageFileCompressEngine())// 图片压缩
                                .setSandboxFileEngine(MeSandboxFileEngine())// 沙盒内存图片转为绝对路径
                                .isOriginalControl(false)
                                .forResultActivity(PictureConfig.CHOOSE_REQUEST)
                        } else {
                            //从相册中选择照片
                            PictureSelector.create(activity)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                                .setCompressEngine(ImageFileCompressEngine())// 图片压缩
                                .setSandboxFileEngine(MeSandboxFileEngine())// 沙盒内存图片转为绝对路径
                                .isOriginalControl(false)
                                .forResult(PictureConfig.CHOOSE_REQUEST)
                        }
                    }
                })
                builder.show()
            } else {
                ToastUtils.showShort("读取内存卡权限被拒绝")
            }
        }
    }

    //获取装载率列表
    private fun getRateList() {
        // Bound to the activity's lifetime through bindUntilDestroy. On success the list is
        // replaced, and a null body leaves it empty before the chips are redrawn.
        CommonService.getLoadList()
            .compose(ResponseTransformer.transform<List<LoadRate>>())
            .compose(activity.bindUntilDestroy<List<LoadRate>>())
            .subscribe(object : HttpObserver<List<LoadRate>>() {
                override fun onSucceed(t: List<LoadRate>?) {
                    rateList.clear()
                    t?.let { rateList.addAll(it) }
                    refreshRate()
                }
            })
    }

    //刷新装载率
    private fun refreshRate() {
        // Rebuilds all chips from rateList in list order, so child index i in loadRateContainer
        // always matches rateList[i].
        loadRateContainer.removeAllViews()
        // Every entry is scanned, so the last value that parses as 1.0 wins. Example: values
        // "0.5", "0.8", "1" select index 2. If nothing matches, the previous index stays.
        if (product.unitValue == "4") {
            rateList.forEachIndexed { index, loadRate ->
                if (NumberUtils.toDouble(loadRate.value) == 1.0) {
                    rateSelectIndex = index
                }
            }
        }
        rateList.forEachIndexed { index, loadRate ->
            val rateView = layoutInflater.inflate(R.layout.item_load_rate, null)
            rateView.findViewById<TextView>(R.id.tv_rate).text = rateList[index].name
            setRateViewUi(rateView, index == rateSelectIndex)
            // The tag carries the chip's index, so the shared click logic knows which entry was
            // tapped.
            rateView.tag = index
            rateView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Only the old and new chips are restyled, with no full rebuild. Tapping the
                    // chip that is already selected does nothing.
                    val newIndex = v.tag as Int
                    if (rateSelectIndex != newIndex) {
                        setRateViewUi(loadRateContainer.getChildAt(rateSelectIndex), false)
                        setRateViewUi(loadRateContainer.getChildAt(newIndex), true)
                        rateSelectIndex = newIndex
                    }
                }
            })
            // Each chip is 50dp by 24dp with a 10dp left margin, converted to pixels for the
            // current density.
            val params = LinearLayout.LayoutParams(
                DensityUtil.dip2px(context, 50f),
                DensityUtil.dip2px(context, 24f)
            )
            params.leftMargin = DensityUtil.dip2px(context, 10f)
            loadRateContainer.addView(rateView, params)
        }
    }
}
