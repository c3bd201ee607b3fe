/*
 * Runs the login screen. On first launch a privacy dialog that cannot be cancelled must be
 * accepted. Accepting it opens a permission explanation and then a runtime permission request,
 * which finishes application setup. The login button checks the agreement box and both inputs,
 * then calls the login service with a loading dialog shown between onBefore and onFinish. On
 * success the token, phone and user type are saved to preferences, and the user type chooses the
 * next screen. Debug builds also get a button to switch and save the base address.
 */
package com.solsarex.smart_platform.ui.module.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.ui.activity.H5Activity
import cn.solsarex.android.common.ui.view.LoadingDialog
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.common.util.ToastUtils

import com.blankj.utilcode.util.LogUtils
import com.imuxuan.floatingview.FloatingView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.LoginResult
import com.solsarex.smart_platform.entity.TextViewClickModel
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.MainLoadActivity
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageMainActivity
import com.solsarex.smart_platform.ui.view.TextCustomClick
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.dialog.PermissionConfirmDialog
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.functions.Consumer

class LoginActivity : BaseActivity() {
    companion object {
        /**
         * Entry point for returning to login. It blanks the stored token and user type first, then
         * clears the task stack so back cannot return to the previous screens. NEW_TASK is needed
         * when the context is not an Activity. With a null context the preferences are still
         * cleared, but nothing is started.
         */
        fun start(context: Context?) {
            SpUtils.put("sp_auth", "")
            SpUtils.put("sp_user_type", "")
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(intent)
        }
    }

    /**
     * Stays null until the first login attempt, because onBefore creates it. That is why every use
     * goes through ?. calls.
     */
    var mLoadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        StatusBarUtils.setStatusBarLightMode(this@LoginActivity,Color.WHITE)
        StatusBarUtils.setStatusBarTextColor(this@LoginActivity,true)
        setAgreementClick()
        // Only the dialog's agree button sets this flag, so the dialog reappears on every launch
        // until it is accepted.
        if (!SpUtils.getBoolean("sp_private_agree", false)) {
            showPrivateAgreeDialog()
        }
        //忘记密码跳转
        findViewById<TextView>(R.id.tv_forget_psd).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ForgetPwdActivity.start(this@LoginActivity)
            }

        })
        //登陆
        findViewById<TextView>(R.id.tv_login).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                //是否选择用户协议
                val checkBox = findViewById<CheckBox>(R.id.cb_agreement)
                // The checks run in order: agreement, then phone, then password. The first failure
                // shows a toast and returns, so each tap shows at most one message. Inputs are not
                // trimmed, so a field holding only spaces counts as filled.
                if (!checkBox.isChecked){
                    ToastUtils.show("请先同意用户协议")
                    return
                }
                val phoneNum = findViewById<EditText>(R.id.et_phone).text.toString()
                val pwd = findViewById<EditText>(R.id.et_psd).text.toString()
                if (phoneNum.isEmpty()){
                    ToastUtils.show("请输入手机号")
                    return
                }
                if (pwd.isEmpty()){
                    ToastUtils.show("请输入密码")
                    return
                }
                UserService.login(phoneNum,pwd)
                    .compose(ResponseTransformer.transform())
                    .compose(this@LoginActivity.bindUntilDestroy())
                    .subscribe(object : HttpObserver<LoginResult>(){

                        // The phone is saved only after a successful login, and this stored value
                        // is what prefills the field at the end of onCreate next time. When t is
                        // null, the token and role are stored as null.
                        override fun onSucceed(t: LoginResult?) {
                            SpUtils.put("sp_login_phone", phoneNum)
                            SpUtils.put("sp_auth", t?.access_token)
                            val userType = t?.roleType
                            SpUtils.put("sp_user_type", userType)
                            // A null role matches none of the values, so it falls through to
                            // MainActivity.
                            if (userType == "2" || userType == "3" ){
                                //加载身份的账号进入主加载页
                                startActivity(Intent(this@LoginActivity, MainLoadActivity::class.java))
                            }else if (userType == "5"){ //冷库管理员
                                startActivity(Intent(this@LoginActivity, ColdStorageMainActivity::class.java))
                            }else{ //主页
                                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                            }

                            // Finishing removes the login screen, so back from the target screen
                            // does not come here.
                            finish()
                        }

                        // Each attempt builds a new dialog and overwrites the reference from any
                        // earlier attempt. onFinish closes only the latest one.
                        override fun onBefore() {
                            mLoadingDialog = LoadingDialog()
                            mLoadingDialog?.initDialog(this@LoginActivity)
                            mLoadingDialog?.setTitle("正在登录...")
                            mLoadingDialog?.show()
                        }
                        override fun onFinish() {
                            mLoadingDialog?.close()
                        }

                        // The parent's handling always runs first. Only code 402 adds the
                        // explanatory dialog; every other code gets only the base handling and a
                        // log line.
                        override fun onApiException(context: Context?, code: Int?, errMsg: String?, t: LoginResult?) {
                            super.onApiException(context, code, errMsg, t)
                            LogUtils.i("----code:$code")
                            if (code == 402) {
                                val dialog = CommonConfirmDialog(this@LoginActivity, "温馨提示", "该账户已注销，如需继续使用\n请联系管理员申请恢复?")
                                dialog.setListener(object : CommonConfirmDialog.Listener {
                                    override fun onConfirm() {
                                    }
                                })
                                dialog.show()
                            }
                        }
                    })
            }
        })

        val btn: Button = findViewById(R.id.btn_switch_address)
        // The address switcher is visible only when AppUtils reports a debug build.
        btn.visibility = if (!AppUtils.isDebug()) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.btn_switch_address).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showSingleChoiceDialog()
            }

        })

        //登录成功后手机号保存功能
        val loginPhone =   SpUtils.getString("sp_login_phone")
        // Prefill runs whenever the stored value is not null, so a stored empty string simply sets
        // empty text.
        if(loginPhone!=null){
            findViewById<EditText>(R.id.et_phone).setText(loginPhone)
        }

    }

    /**
     * 用戶協議文字設置
     */
    private fun setAgreementClick() {
        // Each entry pairs a text segment with a clickable flag and an index. The plain lead-in
        // uses -1, and the two titles use 0 and 1 when handed to TextCustomClick.
        val arrayList = ArrayList<TextViewClickModel>()
        arrayList.add(TextViewClickModel("登录即代表你同意", false, -1))
        arrayList.add(TextViewClickModel("《用户协议》", true, 0))
        arrayList.add(TextViewClickModel("《隐私政策》", true, 1))
        val textCustomClick = findViewById<TextCustomClick>(R.id.tv_agreement)
        textCustomClick.setTextView(arrayList)
    }

    private fun showSingleChoiceDialog() {
        val items = arrayOf(
            "https://cloud.platform.example",
            "https://cold.partner.example",
            "https://app.platform.example",
            "http://203.0.113.10:8201",
            "http://10.0.0.222:8202",
            "http://10.0.0.212:8202"
        )
        // Finds the position of the current MyApplication.BASE_URL in the list. For example, a
        // match on the third entry gives checkedIndex 2. If there is no match, the first entry is
        // preselected.
        var i = 0
        var checkedIndex = 0
        items.forEach {
            if (it == MyApplication.BASE_URL) {
                checkedIndex = i
            }
            i++
        }
        //临时选中
        var yourChoice = checkedIndex
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("域名")
        dialog.setSingleChoiceItems(items, checkedIndex) { _, which ->
            yourChoice = which
        }
        dialog.setPositiveButton("确定") { _, _ ->
            SpUtils.put("sp_base_url", items[yourChoice])
            MyApplication.BASE_URL = items[yourChoice]
        }
        dialog.show()
    }

    private fun showPrivateAgreeDialog() {
        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_private_agree, null)
        alertDialog.setView(view)
        // Back and outside touches are blocked, so the only ways out are the agree and exit
        // buttons.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
        // The attributes are changed after show(), so the dialog spans the full width with its
        // height fitted to the content.
        var params: WindowManager.LayoutParams? = null
        val window = alertDialog.window
        if (window != null) {
            params = window.attributes
        }
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        alertDialog.window?.attributes = params

        val tvPrivate = view.findViewById<TextView>(R.id.tv_content)
        val content = "请您务必谨慎阅读充分理解服务协议和隐私政策条款,您可阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击同意接受我们的服务"
        val spanString = SpannableString(content)
        // indexOf finds the first occurrence of the title in the fixed text. The color span and
        // the click span cover the same range, from that index to index plus the six characters of
        // the title.
        val agreeIndex = content.indexOf("《用户协议》")
        spanString.setSpan(
            ForegroundColorSpan(Color.parseColor("#26ceb4")),
            agreeIndex,
            agreeIndex + "《用户协议》".length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spanString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                H5Activity.start(this@LoginActivity, R.style.AppTheme,"https://app.platform.example/agreement/UserAgreement.html","用户协议")
            }

            // Turns off the underline that ClickableSpan draws by default.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, agreeIndex, agreeIndex + "《用户协议》".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The privacy title goes through the same two-span steps as the agreement title, but its
        // click opens the URL from Constant.
        val privacyIndex = content.indexOf("《隐私政策》")
        spanString.setSpan(
            ForegroundColorSpan(Color.parseColor("#26ceb4")),
            privacyIndex,
            privacyIndex + "《隐私政策》".length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spanString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                H5Activity.start(this@LoginActivity, R.style.AppTheme,Constant.HOME_PRIVACY_POLICY_URL,"隐私政策")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, privacyIndex, privacyIndex + "《隐私政策》".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvPrivate.text = spanString
        // LinkMovementMethod is what lets the ClickableSpans receive taps. The transparent
        // highlight hides the pressed background.
        tvPrivate.movementMethod = LinkMovementMethod.getInstance()
        tvPrivate.highlightColor = resources.getColor(R.color.color_transparent)
        val btnAgree = view.findViewById<TextView>(R.id.tv_agree)
        val tvExit = view.findViewById<TextView>(R.id.tv_exit)
        tvExit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                exitAPP()
            }
        })
        btnAgree.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The flag is stored before the prompt closes, so the next launch skips both this
                // dialog and the permission flow.
                SpUtils.put("sp_private_agree", true)
                showPermissionDialog()
                alertDialog.dismiss()
            }
        })
    }

    /**
     * 完全關閉退出APP
     */
    private fun exitAPP() {
        // Uses the utilcode AppUtils, not the common AppUtils imported for the debug check.
        com.blankj.utilcode.util.AppUtils.exitApp()
    }

    private fun showPermissionDialog() {
        //权限弹窗
        val dialog = PermissionConfirmDialog.newInstance(
            "1.为了完成各类场景的分享功能，我们需要申请您设备的读取及写入存储器权限\n"
                    + "2.为了识别您的设备，保证完全风控,我们需要申请您设备的电话权限\n"
                    + "3.当您使用扫一扫、商品图片上传等功能时,我们需要申请您设备的摄像头权限"
        )
        // newInstance may return null. In that case neither the listener nor show runs, and no
        // permission request happens.
        dialog?.setOnClickListener(object : PermissionConfirmDialog.OnClickListener{
            override fun onConfirm(type: Int) {
                // Type 1 (去授权) starts the permission request; 暂不 skips it.
                if (type == 1) {
                    checkPermissions()
                }
            }

        })
        dialog?.show(this.supportFragmentManager, "permission")
    }

    @SuppressLint("CheckResult")
    private fun checkPermissions() {
        // RxPermissions emits true only if all three permissions are granted. The value is ignored
        // here, so postInitApplication runs once the request completes, whatever the user chose.
        val rxPermission: RxPermissions = RxPermissions(this)
        rxPermission.request(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).subscribe(
            object : Consumer<Boolean>{
                override fun accept(t: Boolean?) {
                    MyApplication.postInitApplication()
                }
            }

        )
    }

    override fun onResume() {
        super.onResume()
        // Removes any floating view each time this screen comes to the front, including when it
        // returns from the agreement pages.
        FloatingView.get().remove()
    }

}
