/*
 * Runs the audit screen for a purchase subsidy record. The record comes either as a serialized
 * extra or by loading it from its id. onCreate starts four requests at once: the subsidy cap, the
 * detail, the user's current weighbridge and the rate list. getCarInfo needs both the weighbridge
 * and the detail, so whichever response arrives second triggers it. weightChange turns the edited
 * net weight and the chosen rate into a subsidy weight and amount. Picked voucher images are
 * uploaded one after another, and confirming submits the audit and returns RESULT_OK.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.jakewharton.rxbinding2.widget.RxTextView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceDetailEntity
import com.solsarex.smart_platform.entity.BridgeEntity
import com.solsarex.smart_platform.entity.CarInfoEntity
import com.solsarex.smart_platform.entity.RateEntity
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.RateAdapter
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.engine.GlideEngine

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_audit_subsidies.*

import java.io.File
import java.util.concurrent.TimeUnit

class AuditSubsidiesActivity : ToolbarActivity() {

	/**
	 * Comes from the "data" extra or from loadData; enterWeight is overwritten by the
	 * "enter_weight" extra, or filled from the exit weight in getCarInfo.
	 */
	var detail:AllowanceDetailEntity? = null

	/**
	 * Set by getUserBw; its id picks the weighbridge that getCarInfo reads, and its scale sets the
	 * rounding step in weightChange.
	 */
	var bridgeEntity: BridgeEntity? = null

	/**
	 * Latest weighbridge reading; submitting is refused until it is non-null, and its exitWeight
	 * is sent with the audit.
	 */
	var carInfoEntity: CarInfoEntity? = null

	/**
	 * realRate comes from the rate list, its default last entry, or a rate button's tag; while it
	 * is null, both weightChange and submitting stop early.
	 */
	var realNetWeight: String? = null
	var realRate: String? = null

	/**
	 * Net weight times rate, formatted to two decimals.
	 */
	var allowanceWeight: String? = null

	/**
	 * Unit price times subsidy weight with no decimals, replaced by the cap when it exceeds it.
	 */
	var realMoney: String? = null

	/**
	 * The ten rate buttons, so one click can reset them all before highlighting the chosen one.
	 */
	var listView:ArrayList<RoundTextView> = arrayListOf()
	var id: String? = null

	/**
	 * Upper limit on the subsidy amount; a value of 0 means weightChange applies no cap.
	 */
	var highAllowanceAmount: Int = 0

	/**
	 * Held so onDestroy can dispose it, since this subscription is not bound with
	 * bindUntilDestroy.
	 */
	private var weightDisposable: Disposable? = null

	companion object{
		/**
		 * The caller receives the result under request code 132; enterWeight replaces the detail's
		 * own value in onCreate.
		 */
		fun start(activity: Activity, entity: AllowanceDetailEntity,enterWeight:String?) {
			val intent = Intent(activity,AuditSubsidiesActivity::class.java)
			intent.putExtra("data",entity)
			intent.putExtra("enter_weight",enterWeight)
			activity.startActivityForResult(intent,132)
		}

		/**
		 * Adds FLAG_ACTIVITY_NEW_TASK because context may not be an Activity; the detail is then
		 * fetched by loadData.
		 */
		fun startById(context: Context,id:String) {
			val intent = Intent(context,AuditSubsidiesActivity::class.java)
			intent.putExtra("id", id)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			context.startActivity(intent)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_audit_subsidies)
		setToolbarTitle("采购补贴审核")
		// Listeners read state only when clicked, so registering them before detail is set is
		// fine.
		initEvent()
		if (intent.getSerializableExtra("data")!=null){
			detail = intent.getSerializableExtra("data") as AllowanceDetailEntity
			detail?.enterWeight = intent.getStringExtra("enter_weight")
		}
		// These requests run concurrently and their responses can arrive in any order.
		getHighAllowanceAmount()
		id = intent.getStringExtra("id")
		loadData()
		initView()
		getUserBw()
		getAllowancePercentage() // 补贴比例
		exitImgAdapter = Upload4ImageAdapter(exitImgList)
		exitImgAdapter?.isEdit = true
		rcy_leave.layoutManager = GridLayoutManager(this, 4)
		rcy_leave.isNestedScrollingEnabled = false
		rcy_leave.adapter = exitImgAdapter
		exitImgAdapter!!.addChildClickViewIds(R.id.iv_add, R.id.iv_delete)
		exitImgAdapter!!.setOnItemChildClickListener { adapter, view, i ->
			when (view.id) {
				R.id.iv_add -> {
					judgePermission()
				}

				R.id.iv_delete -> {
					val dialog = CommonConfirmDialog(activity, "温馨提示", "是否删除此凭证")
					dialog.setListener(object : CommonConfirmDialog.Listener {
						override fun onConfirm() {
							dialog.dismiss()
							// Removes by the clicked adapter position i, then refreshes the whole
							// grid.
							exitImgList.removeAt(i)
							exitImgAdapter?.notifyDataSetChanged()
						}
					})
					dialog.show()
				}
			}
		}
	}

	/**
	 * Called again after loadData, so listView is cleared first to avoid adding the buttons twice.
	 */
	fun initView() {
		detail?.let {
			tv_entry_weight.text = "${it.enterWeight}kg"
			tv_price.text = "${it.allowanceUprice}元/${it.allowanceUnit}"
			tv_plate.text = it.carNumber
		}
		listView.clear()
		listView.add(tv_rate_1)
		listView.add(tv_rate_2)
		listView.add(tv_rate_3)
		listView.add(tv_rate_4)
		listView.add(tv_rate_5)
		listView.add(tv_rate_6)
		listView.add(tv_rate_7)
		listView.add(tv_rate_8)
		listView.add(tv_rate_9)
		listView.add(tv_rate_10)
	}

	/**
	 * Until this response arrives the cap stays 0, and weightChange does not rerun when it does.
	 */
	private fun getHighAllowanceAmount() {
		AllowanceService.getHighAllowanceAmount()
			.compose(ResponseTransformer.transform())
			.compose(bindUntilDestroy())
			.subscribe(object : HttpObserver<Int>() {
				override fun onSucceed(t: Int?) {
					t?.run {
						highAllowanceAmount = this
					}
				}

				override fun showProgressDialog() = this@AuditSubsidiesActivity
			})
	}

	/**
	 * Without an id the screen relies on the "data" extra.
	 */
	private fun loadData() {
		if (id == null) {
			return
		}
		AllowanceService.getDetail(id!!, null)
			.compose(ResponseTransformer.transform())
			.compose(bindUntilDestroy())
			.subscribe(object : HttpObserver<AllowanceDetailEntity>() {
				override fun onSucceed(t: AllowanceDetailEntity?) {
					detail = t
					initView()
					// Only when the weighbridge is already known; otherwise getUserBw calls
					// getCarInfo once its response comes.
					bridgeEntity?.run {
						getCarInfo()
					}
				}
				override fun showProgressDialog() = this@AuditSubsidiesActivity
			})
	}

	private fun getCarInfo() {
		if (bridgeEntity == null) {
			ToastUtils.showShort("请先设置地磅")
			return
		}
		AllowanceService.getCarWeight(bridgeEntity!!.id, detail?.carNumber)
			.compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
			.subscribe(object : HttpObserver<CarInfoEntity>() {
				override fun onSucceed(t: CarInfoEntity?) {
					t?.let {
						carInfoEntity = it
						tv_c_weight.text = "${it.exitWeight}kg"
						tv_weight.text = "${it.exitWeight}kg"
						if (this@AuditSubsidiesActivity.detail?.enterWeight.isNullOrEmpty()){//如果没有入场净重，为称重比较
							this@AuditSubsidiesActivity.detail?.enterWeight = it.exitWeight
							tv_entry_weight.text = "${it.exitWeight}kg"
						}
					    // Net weight is exit minus entry, with the remainder below 100 removed.
					    // For example, exit 15350 and entry 5000 give 10350, tareVal 50 and
					    // rWeight 10300. When there was no entry weight, both weights are equal
					    // and the net weight is 0.
					    val subWeight=NumberUtils.sub(it.exitWeight,this@AuditSubsidiesActivity.detail!!.enterWeight)
						val tareVal=NumberUtils.toInt(subWeight)%100
						val rWeight=NumberUtils.toStringInt(NumberUtils.sub(subWeight,tareVal))
						tv_net_weight.text = "${rWeight}kg"
						// Setting the text fires the debounced textChanges stream, which reruns
						// weightChange.
						edit_weight.setText(rWeight)

					}
				}

				override fun showProgressDialog() = this@AuditSubsidiesActivity
			})
	}

	/**
	 * Builds the rate grid and preselects the last entry, so realRate is set without any click.
	 */
	fun getAllowancePercentage(){
		AllowanceService.getAllowancePercentage()
			.compose(ResponseTransformer.transform())
			.compose(bindUntilDestroy())
			.subscribe(object : HttpObserver<ArrayList<RateEntity>>(){
				override fun showToast(): Boolean = true
				override fun showProgressDialog()= this@AuditSubsidiesActivity
				override fun onSucceed(t: ArrayList<RateEntity>?) {
					recycler_rate.layoutManager = GridLayoutManager(this@AuditSubsidiesActivity,5)
					t?.run {
						val rateAdapter = RateAdapter(this)
						recycler_rate.adapter = rateAdapter
						rateAdapter.setOnItemClickListener { adapter, view, position ->
							rateAdapter.selIndex = position
							adapter.notifyDataSetChanged()
							realRate = this[position].allowancePercentage
							weightChange()
						}
						if(this.size>0){
							val rate = this.size-1
							rateAdapter.selIndex = rate
							rateAdapter.notifyDataSetChanged()
							realRate = this[rate].allowancePercentage
							weightChange()
						}
					}
				}

			})
	}


	fun getUserBw() {
		AllowanceService.getCurrentBw()
			.compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
			.subscribe(object : HttpObserver<BridgeEntity>() {

				override fun onSucceed(t: BridgeEntity?) {
					t?.run {
						bridgeEntity = t
					}
					// The detail may already be present from the intent extra, in which case the
					// reading can start now.
					if (detail!=null){
						getCarInfo()
					}
				}

				override fun onApiException(
					context: Context?,
					code: Int?,
					errMsg: String?,
					t: BridgeEntity?
				) {
					super.onApiException(context, code, errMsg, t)
					when (code) {
					}
				}

				override fun showProgressDialog() = this@AuditSubsidiesActivity

				// A missing weighbridge shows no toast here; getCarInfo reports it when the weight
				// is read.
				override fun showToast(): Boolean = false
			})
	}

	fun initEvent() {
		tv_ok.setOnClickListener {
			if (realRate==null){
				ToastUtils.showShort("请选择补贴比例")
				return@setOnClickListener
			}
			if (carInfoEntity==null){
				ToastUtils.showShort("请先读取重量")
				return@setOnClickListener
			}
			if (detail==null){
				return@setOnClickListener
			}
			// These checks run in order, and the first failure shows a toast and stops the submit.
			val weight = NumberUtils.toDouble(edit_weight.text)
			if (weight<0.0){
				ToastUtils.showShort("核定净重小于0")
				return@setOnClickListener
			}
			// Compares the net weight label with the edited value, so the edited weight may only
			// lower the net weight, never raise it.
			if (NumberUtils.sub(tv_net_weight.text.toString().replace("kg",""),edit_weight.text)<0.0){
				ToastUtils.showShort("核定净重不可大于净重")
				return@setOnClickListener
			}
			val dialog = CommonConfirmDialog(this, "温馨提示", "确定出场信息审核通过？")
			dialog.show()
			dialog.setListener(object : CommonConfirmDialog.Listener {
				override fun onConfirm() {

					val allowancePercentage = realRate
					val picList = arrayListOf<String>()
					// Only the uploaded URL of each voucher is sent.
					exitImgList?.forEach { picList.add(it.url) }
					AllowanceService.audit(allowancePercentage.toString(),edit_weight.text.toString(),
						carInfoEntity!!.exitWeight!!,detail!!.id!!,picList,
					detail?.enterWeight).compose(ResponseTransformer.transform())
						.compose(bindUntilDestroy())
						.subscribe(object:HttpObserver<Any?>(){
							override fun onSucceed(t: Any?) {
								ToastUtils.showShort("审核成功")
								// Delivered to the caller of start under request code 132.
								setResult(Activity.RESULT_OK)
								finish()
							}

							override fun showProgressDialog(): Context = this@AuditSubsidiesActivity

						})
				}
			})
		}
		btn_get_weight.setOnClickListener {
			this@AuditSubsidiesActivity.getCarInfo()
		}
		// Second way to pick a rate: each button's tag holds the rate string.
		val listen= View.OnClickListener {
			listView.forEach {
				it.setRvBackgroundColor(Color.parseColor("#f0f0f0"))
				it.setTextColor(resources.getColor(R.color.color_1f))
			}
			it?.let {
				val item=it as RoundTextView
				item.setTextColor(Color.WHITE)
				item.setRvBackgroundColor(Color.parseColor("#0062ff"))
				realRate = item.tag.toString()
				weightChange()
			}
		}
		tv_rate_1.setOnClickListener(listen)
		tv_rate_2.setOnClickListener(listen)
		tv_rate_3.setOnClickListener(listen)
		tv_rate_4.setOnClickListener(listen)
		tv_rate_5.setOnClickListener(listen)
		tv_rate_6.setOnClickListener(listen)
		tv_rate_7.setOnClickListener(listen)
		tv_rate_8.setOnClickListener(listen)
		tv_rate_9.setOnClickListener(listen)
		tv_rate_10.setOnClickListener(listen)
		// debounce emits on RxJava's computation scheduler by default, so weightChange is posted
		// back to the UI thread.
		weightDisposable = RxTextView.textChanges(edit_weight).skipInitialValue().debounce(Constant.TEXT_CHANGE_TIME_SPAN,
			TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread())
			.subscribe(Consumer<CharSequence> {
				runOnUiThread {
					weightChange()
				}
			})
	}


	override fun onDestroy() {
		weightDisposable?.dispose()
		super.onDestroy()
	}

	private var exitImgAdapter: Upload4ImageAdapter? = null
	private var exitImgList:ArrayList<UploadImageBean> = arrayListOf()

	/**
	 * Worked example: net 10300 and rate 0.5 give 5150.00 kg. With unit "t" that becomes 5.15, and
	 * price 200 gives 1030. With cap 1040 the cap check passes. With scale 50, round(20.6) is 21,
	 * giving 1050, which exceeds 1040, so the result becomes 20 × 50 = 1000.
	 */
	fun weightChange(){
		realNetWeight = edit_weight.text.toString()
		if(realNetWeight.isNullOrEmpty()){
			return
		}
		if(realRate == null){
			return
		}
		allowanceWeight =  NumberUtils.toString(NumberUtils.mul(realNetWeight,realRate),2)
		tv_sub_weight.text = "${allowanceWeight} kg"
		var weight = allowanceWeight
		if("t" == detail!!.allowanceUnit){
			weight = NumberUtils.div(weight,1000).toString()
		}
		realMoney = NumberUtils.toString(NumberUtils.mul(detail!!.allowanceUprice,weight),0)
		// When the amount is within the cap, the struck-through original stays empty.
		tv_m_money.text = ""
		if (highAllowanceAmount>0&&NumberUtils.sub(highAllowanceAmount,realMoney)<0){
			tv_m_money.text = "$realMoney 元"
			tv_m_money.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
			realMoney = "$highAllowanceAmount"
		}
		// A missing or zero scale becomes 1, which avoids dividing by zero and rounds to whole
		// yuan.
		var scale = NumberUtils.toInt(bridgeEntity?.scale)
		scale=if(scale==0) 1 else scale
		var output: Long = Math.round(NumberUtils.toDouble(realMoney) / (1.0 * scale)) * scale
		if (highAllowanceAmount>0&&output>highAllowanceAmount){
			output = (highAllowanceAmount / scale).toLong() * scale
		}
		tv_sub_money.text = "$output 元"
	}

	/**
	 * Media from the last picker result, uploaded one by one by uploadImageData.
	 */
	private var selectImage: ArrayList<LocalMedia> = arrayListOf()

	fun judgePermission() {
		val permissions = RxPermissions(activity)
		// Limits gallery selection so the voucher total stays at five.
		val maxNum = 5 - exitImgList.size;
		permissions.request(
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
		).subscribe(object : Consumer<Boolean> {
			@Throws(Exception::class)
			override fun accept(granted: Boolean) {
				if (granted) { // 申请成功
					val dialog = SelectPicModeDialog(this@AuditSubsidiesActivity)
					dialog.setListener(object : SelectPicModeDialog.Listener {
						override fun onSelect(type: Int) {
							// Clears the picker's cache before each new selection.
							PictureFileUtils.deleteAllCacheDirFile(this@AuditSubsidiesActivity)
							if (type == 1) {//拍照
								// The camera and gallery paths both use request code 188, which
								// onActivityResult handles.
								PictureSelector.create(this@AuditSubsidiesActivity)
									.openCamera(SelectMimeType.ofImage())
									.setCompressEngine(ImageFileCompressEngine())
									.setSandboxFileEngine(MeSandboxFileEngine())
									.isOriginalControl(false)
									.forResultActivity(188)
							} else {//相册
								PictureSelector.create(this@AuditSubsidiesActivity)
									.openGallery(SelectMimeType.ofImage())
									.setImageEngine(GlideEngine.createGlideEngine())
									.setCompressEngine(ImageFileCompressEngine())
									.setSandboxFileEngine(MeSandboxFileEngine())
									.isOriginalControl(false)
									.setMaxSelectNum(maxNum)
									.setMinSelectNum(1)
									.setSelectionMode(SelectModeConfig.MULTIPLE)
									.forResult(188)
							}
						}
					})
					dialog.show()
				} else {
					ToastUtils.showShort("读取内存卡权限被拒绝")
				}
			}
		})
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode != RESULT_OK) {
			return
		}
		if (requestCode == 188) {
			val result = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
			if (result.isNotEmpty()) {
				if (result.size > 0) {
					// Replaces the previous pick and starts the upload chain at index 0.
					selectImage.clear()
					selectImage.addAll(result)
					val path = selectImage[0].availablePath
					uploadImageData(0, path)
				}
			}

		}
	}

	/**
	 * Uploads one file. On success it starts the next index, so files go up strictly in sequence;
	 * a failure ends the chain, and later files are not sent.
	 */
	private fun uploadImageData(position: Int, imagePath: String) {
		val file = File(imagePath)
		if (!file.exists()) {
			ToastUtils.showShort("文件不存在，请修改文件路径")
			return
		}
		CommonService.uploadImage(file)
			.compose(ResponseTransformer.transform())
			.compose(bindUntilDestroy())
			.subscribe(object : HttpObserver<Map<String, String>>() {
				override fun onSucceed(t: Map<String, String>?) {
					if (t != null) {
						val b = UploadImageBean()
						// The returned url is stored as both path and url, and fileId defaults to
						// an empty string when absent.
						b.path = t["url"]
						b.url = t["url"]
						b.fileId = t["fileId"] ?: ""
						exitImgList.add(b)
						exitImgAdapter?.notifyDataSetChanged()
						if (selectImage.size > position + 1) {
							uploadImageData(
								position + 1,
								selectImage[position + 1].availablePath
							)
						}
					}
				}

				override fun onFailed(e: Throwable?, errMsg: String?) {
					ToastUtils.showShort("上传失败")
				}
			})
	}


}
