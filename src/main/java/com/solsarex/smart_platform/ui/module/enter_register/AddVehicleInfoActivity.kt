/*
 * Lets a user enter, or only view, a vehicle driver's name and phone and attach proof images for
 * the driver and for accompanying personnel, then returns the edited data to the caller. onCreate
 * copies the incoming driver and entourage objects into fresh fields, builds two lists of image
 * slots from the field configuration for the given type, and binds each list to its own
 * FieldPicAdapter. Tapping an empty slot records the list (picType) and index (pos), requests
 * permissions and opens a camera or gallery picker with request code 188. onActivityResult uploads
 * the first picked file, and the upload callback writes the returned url into that slot and the
 * matching DriverInfo or Entourage field. The check button validates the required fields and
 * returns both objects as the result of request code 116.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.ui.widget.FieldPicAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.VehicleUtil
import com.solsarex.smart_platform.utils.engine.GlideEngine

import kotlinx.android.synthetic.main.activity_add_vehicle_info.*

import java.io.File

class AddVehicleInfoActivity : ToolbarActivity() {
    /**
     * Index of the slot waiting for an image, set together with picType when a slot is tapped and
     * read again only in the upload success callback.
     */
    private var pos = 0
    /**
     * Controls the toolbar title, the hints and enabled state of the two text fields, the check
     * button's visibility and whether slot clicks are handled at all.
     */
    private var mCanEdit = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_vehicle_info)

        // When an extra is missing, the screen defaults to editable and to type 1.
        mCanEdit = intent.getBooleanExtra("can_edit", true)
        // This replaces the field initializer value 2 on every start, with 1 when the "type" extra
        // is absent.
        mType = intent.getIntExtra("type", 1)

        // Both casts are nullable, so a missing extra yields null and the matching run block below
        // is skipped.
        val driver = intent.getSerializableExtra("driver_info") as VehicleDetail.DriverInfo?
        val admittedPersonnel = intent.getSerializableExtra("entourage") as VehicleDetail.Entourage?

        mDriverInfo = VehicleDetail.DriverInfo()
        mEntourage = VehicleDetail.Entourage()
        // Only the listed properties are copied: five for the driver and three for the entourage,
        // so any other data on the incoming objects is not part of the returned result.
        driver?.run {
            mDriverInfo.driver = this.driver
            mDriverInfo.driverTel = this.driverTel
            mDriverInfo.healthCode = this.healthCode
            mDriverInfo.itineraryCode = this.itineraryCode
            mDriverInfo.nucleicAcidProofOne = this.nucleicAcidProofOne
        }

        admittedPersonnel?.run {
            mEntourage.healthCode = this.healthCode
            mEntourage.itineraryCode = this.itineraryCode
            mEntourage.nucleicAcidProofOne = this.nucleicAcidProofOne
        }
        // Set before the lists are filled and bound, so the adapters know the mode from their
        // first bind.
        mDriverAdapter.mCanEdit = mCanEdit
        mEntourageAdapter.mCanEdit = mCanEdit

        if (mCanEdit) {
            setToolbarTitle("添加车辆人员信息")
        } else {
            setToolbarTitle("车辆人员信息")
        }

        // The configuration chosen by mType decides which image slots exist and, through
        // needCheck, which fields are required.
        mAllconfig = VehicleUtil.formartConfig(VehicleUtil.getFieldConfigList(mType))
        // Each RecyclerView needs its own LayoutManager instance, because one manager cannot be
        // attached to two RecyclerViews at once.
        val layoutManager = LinearLayoutManager(this)
        val layoutManager2 = LinearLayoutManager(this)
        rv_driver.layoutManager = layoutManager
        rv_driver.adapter = mDriverAdapter
        rv_entourage.layoutManager = layoutManager2
        rv_entourage.adapter = mEntourageAdapter

        // Both branches show the same stored text; only the hint and whether the field accepts
        // input differ.
        if (mCanEdit) {
            etv_driver_name.hint = "请输入司机名称"
            etv_driver_name.isEnabled = true
            etv_driver_name.setText(mDriverInfo.driver)
        } else {
            etv_driver_name.hint = ""
            etv_driver_name.isEnabled = false
            etv_driver_name.setText(mDriverInfo.driver)
        }
        if (mCanEdit) {
            etv_driver_mobile.hint = "请输入司机联系电话"
            etv_driver_mobile.isEnabled = true
            etv_driver_mobile.setText(mDriverInfo.driverTel)
            tv_check.visibility = View.VISIBLE
        } else {
            etv_driver_mobile.hint = ""
            etv_driver_mobile.isEnabled = false
            etv_driver_mobile.setText(mDriverInfo.driverTel)
            tv_check.visibility = View.GONE
        }
        // The adapters were built on these same list objects, so the lists must be cleared and
        // refilled in place rather than reassigned, or the adapters would keep showing the old
        // lists.
        mDriverList.clear()
        mEntourageList.clear()
        VehicleUtil.setUiWithConfig(
            mAllconfig?.driver,
            view_diver_name,
            tv_driver_name_label,
            mCanEdit
        )
        VehicleUtil.setUiWithConfig(
            mAllconfig?.driverTel,
            view_driver_mobile,
            tv_driver_mobile_label,
            mCanEdit
        )
        VehicleUtil.setUiWithConfig(
            mAllconfig?.driverTel,
            view_driver_mobile,
            tv_driver_mobile_label,
            mCanEdit
        )

        // Each shown field adds one slot to both lists in the same order (health code, itinerary
        // code, nucleic acid proof), so an index means the same field in both lists. For example,
        // if only the health code and the nucleic acid proof are shown, each list has two slots
        // and index 1 is the nucleic acid proof. Each slot is prefilled with the url already
        // stored on the copied objects.
        val healthCode = mAllconfig.healthCode
        if (healthCode != null && healthCode.exhibit) {
            val driver = FiledConfig()
            driver.enter = healthCode.enter
            driver.name = healthCode.name
            driver.url = mDriverInfo.healthCode
            mDriverList.add(driver)
            val ent = FiledConfig()
            ent.enter = healthCode.enter
            ent.name = healthCode.name
            ent.url = mEntourage.healthCode
            mEntourageList.add(ent)
        }
        val itineraryCode = mAllconfig.itineraryCode
        if (itineraryCode != null && itineraryCode.exhibit) {
            val driver = FiledConfig()
            driver.enter = itineraryCode.enter
            driver.name = itineraryCode.name
            driver.url = mDriverInfo.itineraryCode
            mDriverList.add(driver)
            val ent = FiledConfig()
            ent.enter = itineraryCode.enter
            ent.name = itineraryCode.name
            ent.url = mEntourage.itineraryCode
            mEntourageList.add(ent)
        }
        val nucleicAcidProofOne = mAllconfig.nucleicAcidProofOne
        if (nucleicAcidProofOne != null && nucleicAcidProofOne.exhibit) {
            val driver = FiledConfig()
            driver.enter = nucleicAcidProofOne.enter
            driver.name = nucleicAcidProofOne.name
            driver.url = mDriverInfo.nucleicAcidProofOne
            mDriverList.add(driver)

            val ent = FiledConfig()
            ent.enter = nucleicAcidProofOne.enter
            ent.name = nucleicAcidProofOne.name
            ent.url = mEntourage.nucleicAcidProofOne
            mEntourageList.add(ent)

        }
        // An empty driver list hides only its RecyclerView, while an empty entourage list hides
        // the whole entourage section.
        if (mDriverList.size == 0) {
            rv_driver.visibility = View.GONE
        } else {
            rv_driver.visibility = View.VISIBLE
            mDriverAdapter.notifyDataSetChanged()
        }

        if (mEntourageList.size == 0) {
            view_entourage.visibility = View.GONE
        } else {
            view_entourage.visibility = View.VISIBLE
            mEntourageAdapter.notifyDataSetChanged()
        }

        // Click listeners are only registered in edit mode, so in read-only mode tapping images or
        // delete icons does nothing.
        if (mCanEdit) {
            mDriverAdapter.addChildClickViewIds(R.id.view_img_container, R.id.iv_delete)
            mDriverAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    i: Int
                ) {
                    when (view.id) {
                        R.id.view_img_container -> {
                            // Only an empty slot opens the picker; a slot that already has an
                            // image must be cleared with the delete icon first.
                            if (mDriverList[i].url.isNullOrEmpty()) {
                                picType = 1
                                pos = i
                                judgePermission()
                            }
                        }
                        R.id.iv_delete -> {
                            // The slot's url is cleared first and then copied to the model field
                            // whose name matches. A slot whose name matches none of the three
                            // literals is cleared on screen only.
                            mDriverList[i].url = ""
                            mDriverAdapter.notifyItemChanged(i)
                            if (mDriverList[i].name == "健康码") {
                                mDriverInfo.healthCode = mDriverList[i].url
                            } else if (mDriverList[i].name == "行程码") {
                                mDriverInfo.itineraryCode = mDriverList[i].url
                            } else if (mDriverList[i].name == "核酸检测阴性证明") {
                                mDriverInfo.nucleicAcidProofOne = mDriverList[i].url
                            }
                        }
                        else -> {
                        }
                    }
                }
            })
            mEntourageAdapter.addChildClickViewIds(R.id.view_img_container, R.id.iv_delete)
            mEntourageAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    i: Int
                ) {
                    when (view.id) {
                        R.id.view_img_container -> {
                            if (mEntourageList[i].url.isNullOrEmpty()) {
                                // Marks the entourage list as the target, so the upload callback
                                // writes to mEntourageList and mEntourage.
                                picType = 2
                                pos = i
                                judgePermission()
                            }
                        }
                        R.id.iv_delete -> {
                            mEntourageList[i].url = ""
                            mEntourageAdapter.notifyItemChanged(i)
                            if (mEntourageList[i].name == "健康码") {
                                mEntourage.healthCode = mEntourageList[i].url
                            } else if (mEntourageList[i].name == "行程码") {
                                mEntourage.itineraryCode = mEntourageList[i].url
                            } else if (mEntourageList[i].name == "核酸检测阴性证明") {
                                mEntourage.nucleicAcidProofOne = mEntourageList[i].url
                            }
                        }
                        else -> {
                        }
                    }
                }
            })
        }

        // The text fields are copied into mDriverInfo before validation, so the checks and the
        // returned result both use the current input. Checks run in a fixed order: name, phone,
        // then each image field, with the driver before the entourage. The first failure shows a
        // toast and stops the click.
        tv_check.setOnClickListener {
            mDriverInfo.driver = etv_driver_name.text.toString()
            mDriverInfo.driverTel = etv_driver_mobile.text.toString()

            if (VehicleUtil.needCheck(mAllconfig.driver) && mDriverInfo.driver.isNullOrEmpty()) {
                ToastUtils.show("请输入司机名称")
                return@setOnClickListener
            }
            if (VehicleUtil.needCheck(mAllconfig.driverTel)
                && mDriverInfo.driverTel.isNullOrEmpty()
            ) {
                ToastUtils.show("请输入司机联系电话")
                return@setOnClickListener
            }
            // For example, if the health code is required and the driver's is uploaded but the
            // entourage's is empty, the second toast is shown and nothing is returned.
            if (VehicleUtil.needCheck(mAllconfig.healthCode)) {
                if (mDriverInfo.healthCode.isNullOrEmpty()) {
                    ToastUtils.show("请上传司机健康码")
                    return@setOnClickListener
                }
                if (mEntourage.healthCode.isNullOrEmpty()) {
                    ToastUtils.show("请上传随车人员健康码")
                    return@setOnClickListener
                }
            }
            /**
             * 行程码
             */
            if (VehicleUtil.needCheck(mAllconfig.itineraryCode)) {
                if (mDriverInfo.itineraryCode.isNullOrEmpty()) {
                    ToastUtils.show("请上传司机行程码")
                    return@setOnClickListener
                }
                if (mEntourage.itineraryCode.isNullOrEmpty()) {
                    ToastUtils.show("请上传随车人员行程码")
                    return@setOnClickListener
                }
            }
            /**
             * 核酸检测阴性证明
             */
            if (VehicleUtil.needCheck(mAllconfig.nucleicAcidProofOne)) {
                if (mDriverInfo.nucleicAcidProofOne.isNullOrEmpty()) {
                    ToastUtils.show("请上传司机核酸检测阴性证明")
                    return@setOnClickListener
                }
                if (mEntourage.nucleicAcidProofOne.isNullOrEmpty()) {
                    ToastUtils.show("请上传随车人员核酸检测阴性证明")
                    return@setOnClickListener
                }
            }

            // The result keys are "driver" and "entourage", which differ from the "driver_info"
            // key that start uses for input.
            val intent = Intent()
            intent.putExtra("driver", mDriverInfo)
            intent.putExtra("entourage", mEntourage)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * RxPermissions emits a single boolean that is true only when both storage and camera are
     * granted. A denial only shows a toast, so the slot stays empty and can be tapped again.
     */
    fun judgePermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .subscribe { b ->
                if (b) {
                    val dialog = SelectPicModeDialog(this)
                    dialog.setListener(object : SelectPicModeDialog.Listener {
                        override fun onSelect(type: Int) {
                            // 清除图片选择缓存文件
                            PictureFileUtils.deleteAllCacheDirFile(this@AddVehicleInfoActivity)
                            // Dialog type 1 opens the camera and any other value opens the
                            // gallery. Both paths use request code 188, which is the code
                            // onActivityResult checks.
                            if (type == 1) {
                                // 进入相机
                                PictureSelector.create(this@AddVehicleInfoActivity)
                                    .openCamera(SelectMimeType.ofImage())
                                    .setCompressEngine(ImageFileCompressEngine()) // 设置相机拍照压缩引擎
                                    .setSandboxFileEngine(MeSandboxFileEngine())
                                    .isOriginalControl(false)
                                    .forResultActivity(188)
                            } else {
                                // 进入相册
                                PictureSelector.create(this@AddVehicleInfoActivity)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setImageEngine(GlideEngine.createGlideEngine()) // 图片加载引擎
                                    .setCompressEngine(ImageFileCompressEngine()) // 设置压缩引擎
                                    .setSandboxFileEngine(MeSandboxFileEngine())
                                    .isOriginalControl(false)
                                    .forResult(188)
                            }
                        }
                    })
                    dialog.show()
                } else {
                    ToastUtils.showShort("读取内存卡权限被拒绝")
                }
            }
    }

    /**
     * Only a successful result with code 188 is handled. Only the first selected item is uploaded,
     * and its availablePath is asserted non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                val result: ArrayList<LocalMedia> = PictureSelector.obtainSelectorList(data)
                if (result.isNotEmpty() && result.size > 0) {
                    val media = result[0]
                    var uploadPath = media.availablePath
                    uploadImageData(uploadPath!!)
                }
            }
        }
    }

    /**
     * A missing file shows a toast and no request is sent. Otherwise the upload is unwrapped by
     * ResponseTransformer and bound to the activity's lifetime with bindUntilDestroy.
     */
    fun uploadImageData(imagePath: String) {
        val file = File(imagePath)
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }

        CommonService.uploadImage(file)
            .compose(ResponseTransformer.transform())
            .compose(this.bindUntilDestroy()).subscribe(object : HttpObserver<Map<String, String>>() {

                 override fun onBefore() {
                    super.onBefore()
                    // Shown when the upload observer starts, before the response arrives.
                    ToastUtils.showShort("正在上传...")
                }

                // The target slot comes from picType and pos as they stand when the response
                // arrives; picType 1 means the driver list and any other value means the entourage
                // list. A null body still shows the success toast but changes nothing. The url is
                // read from the "url" key and then copied to the model field whose name matches.
                override fun onSucceed(t: Map<String, String>?) {
                    ToastUtils.showShort("上传成功")
                    t?.let {
                        if (picType == 1) {
                            mDriverList[pos].url = t["url"]
                            mDriverAdapter.notifyDataSetChanged()
                            if (mDriverList[pos].name == "健康码") {
                                mDriverInfo.healthCode = mDriverList[pos].url
                            } else if (mDriverList[pos].name == "行程码") {
                                mDriverInfo.itineraryCode = mDriverList[pos].url
                            } else if (mDriverList[pos].name == "核酸检测阴性证明") {
                                mDriverInfo.nucleicAcidProofOne = mDriverList[pos].url
                            }
                        } else {
                            mEntourageList[pos].url = t["url"]
                            mEntourageAdapter.notifyDataSetChanged()
                            if (mEntourageList[pos].name == "健康码") {
                                mEntourage.healthCode = mEntourageList[pos].url
                            } else if (mEntourageList[pos].name == "行程码") {
                                mEntourage.itineraryCode = mEntourageList[pos].url
                            } else if (mEntourageList[pos].name == "核酸检测阴性证明") {
                                mEntourage.nucleicAcidProofOne = mEntourageList[pos].url
                            }
                        }


                    }
                }

                // Failure only shows a toast; the slot stays empty, so the user can tap it again.
                override fun onFailed(e: Throwable?, errMsg: String?) {
                    ToastUtils.showShort("上传失败")
                }
            })

    }

    /**
     * Both are assigned near the start of onCreate, before any listener or callback can read them.
     */
    private lateinit var mDriverInfo: VehicleDetail.DriverInfo
    private lateinit var mEntourage: VehicleDetail.Entourage

    companion object {
        /**
         * The caller receives the edited objects in its onActivityResult with request code 116
         * under the keys "driver" and "entourage". Passing null for either object starts that
         * party with empty fields.
         */
        fun start(
            activity: Activity,
            canEdit: Boolean,
            type: Int,
            driverInfo: VehicleDetail.DriverInfo?,
            entourage: VehicleDetail.Entourage?
        ) {
            val intent = Intent(activity, AddVehicleInfoActivity::class.java)
            intent.putExtra("can_edit", canEdit)
            intent.putExtra("type", type)
            intent.putExtra("driver_info", driverInfo)
            intent.putExtra("entourage", entourage)
            activity.startActivityForResult(intent, 116)
        }
    }

    /**
     * Selects the field configuration in onCreate; the value set here is replaced there from the
     * intent.
     */
    private var mType = 2

    /**
     * Each adapter holds its list object, so changes to a list followed by a notify call are what
     * update the screen.
     */
    private var mDriverList = arrayListOf<FiledConfig>()
    private var mDriverAdapter = FieldPicAdapter(mDriverList)
    private var mEntourageList = arrayListOf<FiledConfig>()
    private var mEntourageAdapter = FieldPicAdapter(mEntourageList)

    // 字段配置
    private var mAllconfig: AllConfig = AllConfig()

    // 1 代表司机 2 随车人员
    private var picType = 1
}
