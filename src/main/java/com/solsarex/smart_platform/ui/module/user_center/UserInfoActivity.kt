/*
 * Shows a user's department, job and avatar from a UserInfo passed in the launching intent, and
 * lets the user replace the avatar. Tapping the avatar asks for storage and camera permission,
 * offers camera or gallery through PictureSelector, and the picked image comes back to
 * onActivityResult under request code 188. uploadImageData then chains two requests: it uploads
 * the file, then saves the returned URL as the user's face. After that it redraws the avatar and
 * posts the updated UserInfo on EventBus. Separately, eight quick taps on the label open a dialog
 * that switches the base URL stored in SpUtils and MyApplication.
 */
package com.solsarex.smart_platform.ui.module.user_center

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.H5Activity
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils

import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.engine.GlideEngine

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import org.greenrobot.eventbus.EventBus

class UserInfoActivity : ToolbarActivity() {

    /**
     * Null when the "data" extra is missing; initView then leaves the views untouched and a
     * successful upload skips the local update.
     */
    var userInfo: UserInfo? = null

    val COUNTS = 8//点击次数
    val DURATION: Long = 2000//规定有效时间
    /**
     * Holds uptime stamps of the last COUNTS label taps, oldest at index 0; unfilled slots stay 0.
     */
    var mHits = LongArray(COUNTS)//初始化全部为0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        setToolbarTitle("账户信息")
        // The nullable cast turns a missing extra into null, but an extra of another type would
        // throw.
        userInfo = intent.getSerializableExtra("data") as UserInfo?

        findViewById<CircleImageView>(R.id.img_avatar).setOnClickListener {
            judgePermission()
        }
        findViewById<RelativeLayout>(R.id.rl_agreement).setOnClickListener {
            H5Activity.start(this, R.style.AppTheme, "https://app.company.example/agreement/UserAgreement.html", "用户协议")
        }
        findViewById<RelativeLayout>(R.id.rl_privacy).setOnClickListener {
            H5Activity.start(this, R.style.AppTheme, Constant.HOME_PRIVACY_POLICY_URL, "隐私政策")
        }
        findViewById<RelativeLayout>(R.id.rl_cancellation).setOnClickListener {
            startActivity(Intent(this, CancellationActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_lable).setOnClickListener {
            continuousClick(COUNTS, DURATION)
        }


        initView()
    }

    fun initView() {
        userInfo?.let {
            findViewById<TextView>(R.id.tv_department).text = it.depName
            findViewById<TextView>(R.id.tv_post).text = it.job
            Glide.with(this)
                .load(it.face)
                .error(R.mipmap.default_touxiang)
                .circleCrop()
                .into(findViewById<CircleImageView>(R.id.img_avatar))

        }
    }

    fun judgePermission() {
        // RxPermissions emits one Boolean that is true only when both permissions are granted; any
        // refusal goes to the toast branch.
        RxPermissions(activity).request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, //读取设备外部存储
            Manifest.permission.CAMERA  // 相机
        ).subscribe {
            if (it) {
                val dialog = SelectPicModeDialog(this)
                dialog.setListener(object : SelectPicModeDialog.Listener {
                    override fun onSelect(type: Int) {
                        // Each pick first empties PictureSelector's cache directory before opening
                        // camera or gallery.
                        PictureFileUtils.deleteAllCacheDirFile(this@UserInfoActivity)
                        // Type 1 opens the camera; any other value opens the gallery.
                        if (type == 1) {
                            // 相机
                            PictureSelector.create(this@UserInfoActivity)
                                .openCamera(SelectMimeType.ofImage())
                                .setCompressEngine(ImageFileCompressEngine())// 压缩引擎
                                .setSandboxFileEngine(MeSandboxFileEngine())// 沙盒
                                .isOriginalControl(false)// 原图
                                .forResultActivity(188)
                        } else {
                            // 相册
                            PictureSelector.create(this@UserInfoActivity)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setCompressEngine(ImageFileCompressEngine())//压缩引擎
                                .setSandboxFileEngine(MeSandboxFileEngine())//沙盒
                                .isOriginalControl(false)
                                .setMaxSelectNum(1)// 文件最大选择数
                                .setMinSelectNum(1)//文件最小选择数
                                .setSelectionMode(1)//文件选择模式：单选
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so a cancelled camera or gallery screen does nothing.
        when (resultCode) {
            RESULT_OK -> when (requestCode) {

                188 -> {
                    // 图片选择结果回调
                    val selectList = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
                    // An empty selection is ignored; only the first item is used, matching the
                    // single-select gallery setup.
                    if (selectList.isNotEmpty()) {
                        // availablePath is the path PictureSelector reports as usable, which can
                        // be a compressed or sandbox copy rather than the original file.
                        val path = selectList[0].availablePath
                        uploadImageData(path)
                    }
                }
            }
        }
    }

    private fun uploadImageData(imagePath: String) {
        val imageFile = File(imagePath)
        //判断文件是否存在
        if (!imageFile.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }

        CommonService.uploadImage(imageFile)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>>() {
                override fun onSucceed(t: Map<String, String>?) {
                    if (t != null) {
                        val bean = UploadImageBean()
                        // Both path and url take the "url" entry, so a response without it sends
                        // null to editUserInfo; a missing "fileId" becomes "".
                        bean.path = t.get("url")
                        bean.url = t.get("url")
                        bean.fileId = t.get("fileId") ?: ""

                        // The profile edit starts only after the upload succeeds, because it needs
                        // the URL the upload returns.
                        UserService.editUserInfo(bean.url, null)
                            .compose(ResponseTransformer.transform())
                            .compose(bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any?>() {
                                override fun onSucceed(t: Any?) {
                                    ToastUtils.showShort("修改成功")
                                    userInfo?.let {
                                        // The in-memory UserInfo is changed in place, so the
                                        // object posted on EventBus carries the new face URL.
                                        it.face = bean.url
                                        EventBus.getDefault().post(it)
                                        Glide.with(this@UserInfoActivity)
                                            .load(it.face)
                                            .error(R.mipmap.default_touxiang)
                                            .circleCrop()
                                            .into(findViewById<CircleImageView>(R.id.img_avatar))
                                    }
                                }
                            })
                    }
                }

                // Covers only the upload request; the nested profile-edit observer overrides just
                // onSucceed here.
                override fun onFailed(e: Throwable?, errMsg: String?) {
                    ToastUtils.showShort("上传失败")
                }
            })
    }

    /**
     * 连续点击N次事件
     */
    private fun continuousClick(count: Int, time: Long) {
        //每次点击时，数组向前移动一位
        System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
        //为数组最后一位赋值
        mHits[mHits.size - 1] = SystemClock.uptimeMillis()
        // Fires when the oldest of the last eight taps is within DURATION of now. Example: taps at
        // 0, 200, … 1400 ms give mHits[0] = 0 ≥ 1400 − 2000 = −600, so the check passes. While
        // slots still hold 0 the check fails, as long as uptime exceeds DURATION.
        if (mHits[0] >= SystemClock.uptimeMillis() - DURATION) {
            // Clearing the window makes the next tap start a fresh count instead of firing again
            // right away.
            mHits = LongArray(COUNTS)
            //初始化数组
            Toast.makeText(this, "连续点击了8次", Toast.LENGTH_LONG).show()
            showSingleChoiceDialog()
        }
    }

    private fun showSingleChoiceDialog() {
        // Fixed list of selectable base URLs; the stored value must exactly equal one entry to be
        // preselected.
        val singleChoiceItems = arrayOf("https://cloud.company.example", "https://app.company.example","http://203.0.113.10:8201","http://pending-app.company.example")
        var yourChoice = 0
        // Not cancelable and with only a positive button, so the dialog closes through the confirm
        // button.
        val singleChoiceDialog: AlertDialog.Builder = AlertDialog.Builder(this).setCancelable(false)
        singleChoiceDialog.setTitle("域名")

        // 第二个参数是默认选项，默认选中当前使用的域名
        var default = 0
        // Preselects the entry equal to the current BASE_URL; if none matches, the first entry
        // stays selected.
        for (i in singleChoiceItems) {
            if (i == MyApplication.BASE_URL) {
                default = singleChoiceItems.indexOf(i)
            }
        }
        yourChoice = default
        singleChoiceDialog.setSingleChoiceItems(
            singleChoiceItems, default,
            DialogInterface.OnClickListener { dialog, which -> yourChoice = which })
        singleChoiceDialog.setPositiveButton("确定",
            DialogInterface.OnClickListener { dialog, which ->
                SpUtils.put("sp_base_url", singleChoiceItems.get(yourChoice))
                MyApplication.BASE_URL = singleChoiceItems.get(yourChoice)
            })

        singleChoiceDialog.show()
    }

    companion object {

        fun start(activity: Activity, userInfo: UserInfo) {
            val intent = Intent(activity, UserInfoActivity::class.java)
            intent.putExtra("data", userInfo)
            // Starts with request code 122; the result reaches the caller's onActivityResult.
            activity.startActivityForResult(intent, 122)
        }
    }

}
