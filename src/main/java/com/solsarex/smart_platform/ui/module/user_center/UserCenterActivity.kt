/*
 * Shows the signed-in user's profile screen: onCreate wires click handlers, then fetches the user
 * info over HTTP, stores it in mUserInfo and has initUserView draw it into the avatar, name and
 * mobile views. The user-info and change-password clicks do nothing until that fetch has
 * succeeded. Logging out asks for confirmation in a dialog, calls offWork and opens the login
 * screen only when that call succeeds. UserInfo objects posted on EventBus update the avatar
 * between onCreate and onDestroy.
 */
package com.solsarex.smart_platform.ui.module.user_center

import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.bumptech.glide.Glide
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.utils.HttpObserver

import kotlinx.android.synthetic.main.activity_user_center.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserCenterActivity : ToolbarActivity() {
    /**
     * Null until getUserInfo succeeds, so clicks that need the user are ignored until then.
     */
    private var mUserInfo: UserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        // Paired with unregister in onDestroy; without this registration onUserEvent is never
        // delivered.
        EventBus.getDefault().register(this)
        setToolbarTitle("个人中心")
        view_print_setting.setOnClickListener {
            startActivity(
                Intent(this@UserCenterActivity,
                    PrintSettingActivity::class.java)
            )
        }
        view_modify_pwd.setOnClickListener {
            if (mUserInfo != null) {
                ModifyPwdActivity.start(this@UserCenterActivity)
            }
        }
        tv_logout.setOnClickListener {
            val alterDialog = CommonConfirmDialog(this, "温馨提示", "是否退出登录？")
            alterDialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    // Only onSucceed acts, so if offWork fails the dialog stays open and the user
                    // stays on this screen.
                    UserService.offWork()
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun onSucceed(t: Any) {
                                alterDialog.dismiss()
                                LoginActivity.start(this@UserCenterActivity)
                            }
                        })

                }

            })

            alterDialog.show()
        }

        rl_user_info.setOnClickListener {
            if (mUserInfo != null) {
                UserInfoActivity.start(this, mUserInfo!!)
            }
        }

        view_account_setting.setOnClickListener {
            startActivity(
                Intent(this@UserCenterActivity,
                    AccountActivity::class.java)
            )
        }

        view_add_setting.setOnClickListener {
            StallActivity.start(this@UserCenterActivity, 2,null)
        }

        UserService.getUserInfo()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<UserInfo>() {
                override fun onSucceed(t: UserInfo) {
                    // Set before initUserView, which reads the field rather than the callback
                    // argument.
                    mUserInfo = t
                    initUserView()
                }
            })
    }


    /**
     * Does nothing while mUserInfo is null; the default avatar shows until Glide loads face.
     */
    fun initUserView() {
        mUserInfo?.apply {
            Glide.with(this@UserCenterActivity)
                .load(face)
                .placeholder(R.mipmap.ic_default_avatar)
                .into(img_avatar)
            tv_user_name.text = nickName
            tv_mobile.text = username
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(userInfo: UserInfo) {
        // Only face is copied onto the user already loaded; if none has loaded yet, the event
        // changes nothing and initUserView draws nothing.
        mUserInfo?.apply {
            face = userInfo.face
        }

        initUserView()
    }
}
