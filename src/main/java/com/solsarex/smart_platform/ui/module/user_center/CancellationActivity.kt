/*
 * Runs the account cancellation screen. On create it loads the user info, shows a masked phone
 * number and then fetches an image verification code. The SMS code button starts a 60-second
 * countdown, and mIsCountDown guards it against repeated taps. Confirm requires both codes to be
 * filled in, then opens a dialog whose cancel button submits them and goes to login on success.
 * The countdown subscription is disposed in onDestroy because, unlike the requests, it is not
 * bound to the lifetime.
 */
package com.solsarex.smart_platform.ui.module.user_center

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import com.bumptech.glide.Glide
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import com.solsarex.smart_platform.utils.HttpObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_cancellation.*
import java.util.concurrent.TimeUnit

class CancellationActivity : ToolbarActivity() {


    private var mTimer: Disposable? = null
    /**
     * Length of the SMS resend countdown, in seconds.
     */
    private val mTime = 60
    var userInfo: UserInfo? = null
    var mIsCountDown = false // 定时器是否正在计时
    var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancellation)
        UserService.getUserInfo()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UserInfo>() {
            override fun onSucceed(t: UserInfo?) {
                val mobile = t?.mobile
                userInfo = t
                phone = t?.mobile
                // The image code is requested only when the mobile number has exactly 11
                // characters.
                if (!mobile.isNullOrEmpty() && mobile.length == 11) {
                    // For example, "13812345678" gives "13" + "****" + "5678", which is
                    // "13****5678".
                    val phoneNo = "${mobile.substring(0, 2)}****${mobile.substring(7, 11)}"
                    tv_phone.text = phoneNo
                    getImg()
                }
            }
        })

        setToolbarTitle("注销账户")
        initEvent()
    }

    fun getImg(){
        // Does nothing until the user info has set phone.
        phone?.let {
            UserService.getPhotoVerificationCode(it)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<String>() {
                        override fun onSucceed(t: String?) {
                            t?.let {
                                // The returned string is loaded by Glide as the image source for
                                // iv_code.
                                Glide.with(this@CancellationActivity).load(it).into(iv_code)
                            }
                        }
                    })

        }
    }

    fun initEvent() {
        tv_get_code.setOnClickListener {
            // The flag is set before the request is sent, so taps while it is pending are ignored.
            // A failure clears it, and a success leaves it set until the countdown ends.
            if (mIsCountDown) return@setOnClickListener
            mIsCountDown = true
            UserService.sendCodeForCancel()
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(data: Any?) {
                            setGetCodeView()
                        }

                        override fun onFailed(throwable: Throwable?, errorMsg: String?) {
                            mIsCountDown = false
                        }
                    })
        }

        iv_code.setOnClickListener {
            getImg()
        }
        tv_confirm.setOnClickListener {
            if (edit_code.text.isEmpty()){
                ToastUtils.showShort("请输入短信验证码")
                return@setOnClickListener
            }

            if (edit_pic_code.text.isEmpty()){
                ToastUtils.showShort("请输入图形验证码")
                return@setOnClickListener
            }
            // A new dialog and layout are built on each confirm tap.
            val dialog = AlertDialog.Builder(this@CancellationActivity).create()
            val inflate = layoutInflater.inflate(R.layout.dialog_cancellation, null)
            inflate.findViewById<View>(R.id.iv_close).setOnClickListener {
                dialog.dismiss()
            }
            // This tv_cancel button performs the cancellation, sending the image code first and
            // the SMS code second. The dialog is closed before the request is sent.
            inflate.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dialog.dismiss()
                UserService.cancelUser(edit_pic_code.text.toString(),edit_code.text.toString())
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun onSucceed(data: Any?) {
                                ToastUtils.showShort("注销成功")
                                // Opens login but does not finish this activity here.
                                LoginActivity.start(this@CancellationActivity)
                            }

                            override fun onFailed(throwable: Throwable?, errorMsg: String?) {

                            }
                        })
            }
            dialog.setView(inflate)
            dialog.show()
        }

    }


    override fun onDestroy() {
        // Stops the countdown so its ticks no longer update views after the activity is destroyed.
        mTimer?.dispose()
        mTimer = null
        super.onDestroy()
    }


    fun setGetCodeView() {
        tv_get_code.setTextColor(Color.parseColor("#999999"))
        // The interval emits 0 after one second, which shows 60. Emission 59 shows 1, and emission
        // 60 gives l = 0, which resets the button, so it stays locked for about 61 seconds.
        mTimer = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(time: Long?) {
                        val l = mTime - time!!
                        if (l > 0) {
                            tv_get_code.text = "${l}秒后重新获取"
                        } else {
                            mIsCountDown = false
                            // The subscription disposes of itself from inside its own tick handler
                            // once the count reaches zero.
                            mTimer?.dispose()
                            tv_get_code.setTextColor(Color.parseColor("#0062FF"))
                            tv_get_code.text = "获取验证码"
                        }
                    }
                })
    }
}
