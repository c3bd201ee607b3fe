/*
 * Lets the user supply a license plate either by typing it on a custom keyboard or by
 * photographing it for a remote OCR service to read, then returns the plate to the caller as the
 * "car_number" extra with RESULT_OK. mType2 selects the mode: 1 shows the camera panel and
 * requests camera and storage permissions before starting the preview, and 2 shows the typed-input
 * panel. onCreate starts in mode 2, and the two tab views switch modes through refreshUi. Typed
 * text flows from etv_no through a TextWatcher into carNumber and the per-character cells built in
 * initCarInput. Photos go through takePictureCallback, which compresses, Base64-encodes and
 * uploads the image.
 */
package com.solsarex.smart_platform.ui.module.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.common.util.ToastUtils

import com.baidu.ocr.ui.camera.CameraView
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.ImageUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CarNumberOcr
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.keyboard.KeyboardUtil

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

class CarNumberScanActivity : BaseActivity() {

    companion object {
        /**
         * Opens this screen for a result with request code 112; the caller reads the plate from
         * the "car_number" extra of the returned intent.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, CarNumberScanActivity::class.java)
            activity.startActivityForResult(intent, 112)
        }
    }

    /**
     * Bound to etv_no in initCarInput; null until then.
     */
    private var keyboardUtil : KeyboardUtil? = null

    /**
     * Created while the activity is constructed on the main thread, so posted work runs on the
     * main looper.
     */
    var mHandler = Handler()
    /**
     * Latest text of etv_no, rewritten on every edit and read by the confirm button; the watcher
     * trims it to at most 8 characters.
     */
    private var carNumber: String? = null

    /**
     * Display cells for the characters after the first, filled by index in afterTextChanged; empty
     * until the first layout pass of ll_number.
     */
    private var tvList: ArrayList<TextView> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_number_scan)
        StatusBarUtils.translucentStatusBar(this, true)
        // The translucent status bar lets content draw beneath it, so the title bar is pushed down
        // by the status bar height.
        val marginHeight = StatusBarUtils.getStatusBarHeight(this)
        val layoutParams = findViewById<RelativeLayout>(R.id.view_title).layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = marginHeight
        findViewById<RelativeLayout>(R.id.view_title).layoutParams = layoutParams
        val mMarkDatas = findViewById<CameraView>(R.id.camera_view).markView
        initCarInput()
        // Enters typed-input mode directly, and the tab colours below are set by hand to match;
        // refreshUi then shows view_2 without requesting camera permission.
        mType2 = 2
        findViewById<RoundTextView>(R.id.tv_tab_input).setRvBackgroundColor(Color.parseColor("#99ffffff"), Color.WHITE)
        findViewById<RoundTextView>(R.id.tv_tab_input).setTextColor(Color.parseColor("#2f2f2f"))
        findViewById<RoundTextView>(R.id.tv_tab_take).setRvBackgroundColor(Color.parseColor("#00000000"), Color.WHITE)
        findViewById<RoundTextView>(R.id.tv_tab_take).setTextColor(Color.WHITE)
        refreshUi()
        initEvent()
    }

    /**
     * Current mode: 1 is camera and 2 is typed input. The initial 1 is replaced by 2 in onCreate
     * before the first refreshUi.
     */
    private var mType2 = 1
    private val takePictureCallback = object : CameraView.OnTakePictureCallback {
        override fun onPictureTaken(bitmap: Bitmap) {
            mHandler.post {
                Flowable.create(object : FlowableOnSubscribe<String> {
                    override fun subscribe(emitter: FlowableEmitter<String>) {
                        // Runs on an io thread because of subscribeOn. It compresses toward a 300
                        // KB limit (300 * 1024 = 307200 bytes), and if compressByQuality returns
                        // null it falls back to the bytes from bitmap2Bytes.
                        val bs = ImageUtils.compressByQuality(bitmap, (300 * 1024).toLong())
                        emitter.onNext(EncodeUtils.base64Encode2String(bs ?: ImageUtils.bitmap2Bytes(bitmap)))
                        emitter.onComplete()
                    }
                }, BackpressureStrategy.LATEST)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap { t ->
                            CommonService.getCarNumberInfo(t)
                                .compose(bindUntilDestroy())
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<CarNumberOcr>() {
                            // Ties the request's progress dialog to this screen.
                            override fun showProgressDialog(): Context = activity
                            override fun onSucceed(t: CarNumberOcr?) {
                                // Only the first recognized plate is used; a null response, null
                                // list or empty list leaves the screen open with no result set
                                // here.
                                t?.plates?.let {
                                    if (it.isNotEmpty()) {
                                        val licenseValue = it[0].txt
                                        val intent = Intent()
                                        intent.putExtra("car_number", licenseValue)
                                        setResult(RESULT_OK, intent)
                                        finish()
                                    }
                                }
                            }
                        })
            }
        }
    }

    private fun initCarInput() {
        findViewById<LinearLayout>(R.id.ll_number).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Each cell gets one seventh of the row width; for example, a 700 px row gives 100
                // px cells.
                val singleWidth = findViewById<LinearLayout>(R.id.ll_number).width / 7
                // Removed at once so the cells are built a single time, after the first layout,
                // when the row width is no longer 0.
                findViewById<LinearLayout>(R.id.ll_number).viewTreeObserver.removeOnGlobalLayoutListener(this)
                findViewById<LinearLayout>(R.id.ll_number).removeAllViews()
                // Cleared together with the child views so that indices in tvList keep matching
                // the children of ll_number.
                tvList.clear()
                for (i in 0..7) {
                    val textView = TextView(this@CarNumberScanActivity)
                    textView.textSize = 18f
                    textView.setTextColor(Color.parseColor("#2f2f2f"))
                    textView.gravity = Gravity.CENTER
                    val layoutParams = LinearLayout.LayoutParams(singleWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                    findViewById<LinearLayout>(R.id.ll_number).addView(textView, layoutParams)
                    tvList.add(textView)
                }
            }
        })

        keyboardUtil = KeyboardUtil(this, findViewById<EditText>(R.id.etv_no))
        // Suppresses the system input method for etv_no and shows the custom keyboard instead.
        keyboardUtil?.hideSoftInputMethod()
        keyboardUtil?.showKeyboard()
        findViewById<EditText>(R.id.etv_no).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit blanks all cells and redraws them from the full text, so deleted
                // characters leave nothing stale.
                findViewById<TextView>(R.id.tv_province).text = ""
                for (i in tvList.indices) {
                    tvList[i].text = ""
                }
                carNumber = findViewById<EditText>(R.id.etv_no).text.toString()
                if (carNumber.isNullOrEmpty()) {
                    return
                }
                // The first character goes to tv_province and the rest go to the cells in order;
                // for input "X12345", X shows in tv_province and 1 to 5 fill the first five cells.
                findViewById<TextView>(R.id.tv_province).text = carNumber!![0].toString()
                val noStr = carNumber!!.substring(1)
                // Checking against noStr length leaves the cells beyond the input blank.
                for (i in 0..7) {
                    if (i < noStr.length) {
                        tvList[i].text = noStr[i].toString()
                    }
                }
                // Text over 8 characters is cut to its first 8 and written back, which fires this
                // watcher again and redraws the cells from the shorter text; the cursor is then
                // moved to the end.
                if (carNumber!!.length > 8) {
                    carNumber = carNumber!!.substring(0, 8)
                    findViewById<EditText>(R.id.etv_no).setText(carNumber)
                    findViewById<EditText>(R.id.etv_no).setSelection(carNumber!!.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Accepts 7 or more characters; because the watcher caps input at 8, only lengths
                // 7 and 8 pass.
                if (carNumber.isNullOrEmpty()) {
                    ToastUtils.show("请输入车牌号")
                } else if (carNumber!!.length < 7) {
                    ToastUtils.show("请输入正确的车牌号")
                } else {
                    val intent = Intent()
                    intent.putExtra("car_number", carNumber)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    private fun initEvent() {
        findViewById<RelativeLayout>(R.id.view_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<RoundTextView>(R.id.tv_tab_take).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Acts only on a real mode change, so repeated taps don't re-request permissions
                // or restart the preview.
                if (mType2 != 1) {
                    mType2 = 1
                    findViewById<RoundTextView>(R.id.tv_tab_take).setRvBackgroundColor(Color.parseColor("#99ffffff"), Color.WHITE)
                    findViewById<RoundTextView>(R.id.tv_tab_take).setTextColor(Color.parseColor("#2f2f2f"))
                    findViewById<RoundTextView>(R.id.tv_tab_input).setRvBackgroundColor(Color.parseColor("#00000000"), Color.WHITE)
                    findViewById<RoundTextView>(R.id.tv_tab_input).setTextColor(Color.WHITE)
                    refreshUi()
                }
            }

        })
        findViewById<RoundTextView>(R.id.tv_tab_input).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Same guard as the camera tab: a tap while already in input mode changes nothing.
                if (mType2 != 2) {
                    mType2 = 2
                    findViewById<RoundTextView>(R.id.tv_tab_input).setRvBackgroundColor(Color.parseColor("#99ffffff"), Color.WHITE)
                    findViewById<RoundTextView>(R.id.tv_tab_input).setTextColor(Color.parseColor("#2f2f2f"))
                    findViewById<RoundTextView>(R.id.tv_tab_take).setRvBackgroundColor(Color.parseColor("#00000000"), Color.WHITE)
                    findViewById<RoundTextView>(R.id.tv_tab_take).setTextColor(Color.WHITE)
                    refreshUi()
                }
            }

        })
        // 拍照按钮
        findViewById<ImageView>(R.id.take_photo_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // CameraView is given pic.jpg in the external storage root and hands the bitmap to
                // takePictureCallback; writing there relies on the storage permission requested in
                // judgePermission.
                findViewById<CameraView>(R.id.camera_view).takePicture(File(Environment.getExternalStorageDirectory(), "pic.jpg"), takePictureCallback)
            }

        })
    }

    private fun refreshUi() {
        // Both panels are hidden first so that exactly one is visible afterwards.
        findViewById<RelativeLayout>(R.id.view_1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.view_2).visibility = View.GONE
        if (mType2 == 1) {
            findViewById<RelativeLayout>(R.id.view_1).visibility = View.VISIBLE
            // Every switch into camera mode requests permissions again before the preview can
            // start.
            judgePermission()
        } else {
            findViewById<LinearLayout>(R.id.view_2).visibility = View.VISIBLE
        }
    }

    fun judgePermission() {
        // The request emits a single boolean that is true only when every listed permission is
        // granted; on false the preview is not started and nothing is shown.
        RxPermissions(activity!!).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        findViewById<CameraView>(R.id.camera_view).start()
                    }
                }
    }

    override fun onDestroy() {
        // stop is called even when the camera was never started, as happens when the user stays in
        // input mode.
        findViewById<CameraView>(R.id.camera_view).stop()
        super.onDestroy()
    }

}
