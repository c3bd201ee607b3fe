/*
 * Screen for changing the account password with an SMS code. onCreate loads the user's profile to
 * show a masked phone number, then initEvent wires the two buttons. Requesting a code sets
 * mIsCountDown, and on success setGetCodeView starts a once-a-second ticker kept in mTimer.
 * Confirming checks the three fields and submits them. onDestroy disposes the ticker, because
 * unlike the network calls it is not tied to bindUntilDestroy.
 */
package com.solsarex.smart_platform.ui.module.user_center

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_modify_pwd.*

class ModifyPwdActivity : ToolbarActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ModifyPwdActivity::class.java))
        }
    }


    // Ticker that drives the resend countdown. It is held here so the last tick and onDestroy can
    // dispose it.
    private var mTimer: Disposable? = null
    // Countdown length in seconds.
    private val mTime = 60
    // Guards the code button. It is set before the SMS request so repeated taps send nothing, and
    // cleared when the request fails or the countdown ends.
    var mIsCountDown = false//是否正在倒数
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_pwd)
        UserService.getUserInfo()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object :HttpObserver<UserInfo>(){
                override fun onSucceed(t: UserInfo?) {
                    val phone=t?.mobile
                    // Only 11-digit numbers are masked; anything else leaves tv_phone unchanged.
                    // The first two and last four digits are kept, so 13812345678 becomes
                    // 13****5678.
                    if (!phone.isNullOrEmpty()&&phone.length==11){
                        val sb=StringBuilder()
                        val phoneS=sb.append(phone.substring(0,2))
                            .append("****")
                            .append(phone.substring(7,11))
                            .toString()
                        tv_phone.text=phoneS
                    }
                }
            })
        setToolbarTitle("修改密码")
        initEvent()
    }

    private fun initEvent() {
        tv_get_code.setOnClickListener {
            if (mIsCountDown) {
                return@setOnClickListener
            }
            mIsCountDown = true

            UserService.getSmsCode()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        setGetCodeView()
                    }

                    override fun onFailed(e: Throwable, errMsg: String) {
                        mIsCountDown = false
                    }
                })
        }
        tv_confirm.setOnClickListener {
            val code = edit_code.text.toString()
            val oldPwd = edit_old_pwd.text.toString()
            val newPwd = edit_new_pwd.text.toString()
            // Fields are checked in the order code, old password, new password. The first empty
            // one shows a toast and nothing is sent.
            if (code.isEmpty()) {
                ToastUtils.show("请输入手机验证码")
                return@setOnClickListener
            }
            if (oldPwd.isEmpty()) {
                ToastUtils.show("请输入原密码")
                return@setOnClickListener
            }
            if (newPwd.isEmpty()) {
                ToastUtils.show("请输入新的密码")
                return@setOnClickListener
            }
            UserService.updatePassword(code,oldPwd,newPwd)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object :HttpObserver<Any>(){
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("修改成功")
                        // After success the user is sent to the login screen; this activity is not
                        // finished here.
                        LoginActivity.start(UiUtils.getContext())
                    }

                })
        }
    }

    fun setGetCodeView() {
        tv_get_code.setTextColor(Color.parseColor("#999999"))
        // The first tick arrives after one second with it = 0, so the label counts from 60 down to
        // 1. At it = 60 the time reaches 0, the flag, colour and text are restored and the ticker
        // disposes itself.
        mTimer = Observable.interval(1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val time = mTime - it
                if (time > 0) {
                    tv_get_code.text = time.toString() + "秒后重新获取"
                } else {
                    mIsCountDown = false
                    mTimer?.dispose()
                    tv_get_code.setTextColor(Color.parseColor("#0062FF"))
                    tv_get_code.text = "获取验证码"
                }
            }
    }

    override fun onDestroy() {
        // Stops the ticker so it no longer writes to the views after the activity is gone.
        mTimer?.dispose()
        mTimer = null
        super.onDestroy()
    }
}
