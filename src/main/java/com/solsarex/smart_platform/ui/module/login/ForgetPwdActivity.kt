/*
 * Resets a forgotten password in three steps: the user types a phone number, requests an SMS code,
 * then submits the code with a new password. The activity is itself the TextWatcher for all three
 * fields, so every edit refreshes the clear icon, the show/hide icon and the submit button's
 * background. A successful code request starts a one-second countdown held in `timer` that keeps
 * the code button disabled until it runs out. Both network calls go through ResponseTransformer
 * and bindUntilDestroy, and a successful reset closes the screen.
 */
package com.solsarex.smart_platform.ui.module.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_forget_pwd.*

import java.util.concurrent.TimeUnit

class ForgetPwdActivity : BaseActivity(), TextWatcher {

    /**
     * Countdown subscription; it is disposed before a new countdown starts, when the count reaches
     * zero, and in onDestroy, so at most one countdown runs at a time.
     */
    private var timer: Disposable? = null

    companion object {
        fun start(context: Activity?) {
            val intent = Intent(context, ForgetPwdActivity::class.java)
            // Started for a result with request code 101; with a null context nothing is started.
            context?.startActivityForResult(intent,101)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)
        StatusBarUtils.setStatusBarTextColor(this, true)
        StatusBarUtils.setStatusBarLightMode(this, Color.WHITE)
        val topMargin = UiUtils.getStatusBarHeight(this)
        // The cast requires the toolbar's parent to be a LinearLayout, and the top margin equal to
        // the status bar height moves the toolbar below the status bar area.
        val toolBarParam = (toolbar.layoutParams as LinearLayout.LayoutParams)
        toolBarParam.topMargin = topMargin
        toolbar.layoutParams = toolBarParam
        initView()
    }

    private fun initView() {
        img_back.setOnClickListener { finish() }
        // 输入框监听
        et_phone.addTextChangedListener(this)
        et_code.addTextChangedListener(this)
        et_psd.addTextChangedListener(this)
        // 清空手机号
        iv_clear.setOnClickListener { et_phone.setText(null) }
        // 获取验证码
        tv_get_code.setOnClickListener {
            // Only emptiness is checked here; the phone number's format is not validated before
            // the request.
            if (et_phone.text.isNullOrEmpty()) {
                ToastUtils.show("请输入手机号码")
                return@setOnClickListener
            }
            getCode()
        }
        // 显示/隐藏密码
        iv_psd_status.setOnClickListener { showOrHide() }
        // 重置密码
        tv_complete.setOnClickListener { if(checkData()) resetPsd() }
    }

    /**
     * 重置密码
     */
    private fun resetPsd() {
        val phone = et_phone.text.toString()
        val code = et_code.text.toString()
        val psd = et_psd.text.toString()
        // Arguments are passed as code, phone, password.
        UserService.resetPassword(code,phone,psd)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>(){
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("设置成功")
                    finish()
                }
            })
    }

    /**
     * 显示或隐藏密码
     */
    private fun showOrHide() {
        val index = et_psd.selectionStart //记录光标开始的位置
        // Any input type other than exactly text plus password switches to hidden, so the first
        // tap's effect depends on the type the layout sets.
        if (et_psd.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            //隐藏密码
            et_psd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            iv_psd_status.setImageResource(R.mipmap.ic_psd_close)
        } else {
            //显示密码
            et_psd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            iv_psd_status.setImageResource(R.mipmap.ic_psd_open)
        }
        // Changing inputType can move the cursor, so the position saved before the change is
        // restored here.
        et_psd.setSelection(index) //重新设置光标位置
    }

    /**
     * 获取验证码
     */
    private fun getCode() {
        UserService.getSmsCode2(et_phone.text.toString())
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    // 60秒倒计时
                    timer?.dispose()
                    // interval emits 0 at once and then every second: tick 0 shows 60s, tick 59
                    // shows 1s, and tick 60 gives zero, which ends the countdown and re-enables
                    // the button.
                    timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object :Consumer<Long>{
                            override fun accept(t: Long?) {
                                // interval never emits null, so the non-null assertion cannot
                                // throw here.
                                val remainder = 60 - t!!
                                if (remainder>0){
                                    tv_get_code.isEnabled = false
                                    tv_get_code.text = "重新获取(${remainder}s)"
                                    tv_get_code.setTextColor(ContextCompat.getColor(this@ForgetPwdActivity, R.color.color_88))
                                }else{
                                    timer?.dispose()
                                    tv_get_code.isEnabled = true
                                    tv_get_code.text = "获取验证码"
                                    tv_get_code.setTextColor(ContextCompat.getColor(this@ForgetPwdActivity, R.color.color_3f))
                                }
                            }
                        })
                }
            })
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // The clear icon follows only the phone field and the eye icon follows only the password
        // field.
        iv_clear.visibility = if (et_phone.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        iv_psd_status.visibility = if (et_psd.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        tv_complete.setBackgroundResource(if (isEnable()) R.drawable.shape_rec_3f_r8 else R.drawable.shape_rec_dc_r8)
    }

    /**
     * 判断输入的数据是否符合条件
     *
     * @return true:手机号、验证码、密码均非空  false:否
     */
    private fun isEnable(): Boolean{
        return !et_phone.text.isNullOrEmpty() && !et_code.text.isNullOrEmpty() && !et_psd.text.isNullOrEmpty()
    }

    /**
     * 验证数据是否符合要求
     */
    private fun checkData(): Boolean {
        if (!isEnable()) return false
        // length() counts characters, so 8 and 20 pass, while 7 or 21 are rejected with a toast.
        if (et_psd.length() !in 8..20)  {
            ToastUtils.show("请输入8至20位的新密码")
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is not bound to bindUntilDestroy, so disposing it here stops ticks from
        // updating views after the activity is destroyed.
        timer?.dispose()
    }
}
