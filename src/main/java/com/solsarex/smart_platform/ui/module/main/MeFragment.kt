/*
 * Personal-centre screen that loads the current user, shows the avatar, nickname and mobile, and
 * opens the print, password, account, stall, weighbridge and user-info screens from its rows. A
 * "type" argument of 2 hides ll_normal. Logout asks for confirmation, calls UserService.offWork
 * and then opens LoginActivity. onInit registers with EventBus and onDestroyView unregisters, so
 * avatar events posted while the view exists reach onUserEvent.
 */
package com.solsarex.smart_platform.ui.module.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ProgressFragment
import cn.solsarex.android.common.util.AppUtils
import com.bumptech.glide.Glide
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import com.solsarex.smart_platform.ui.module.user_center.AccountActivity
import com.solsarex.smart_platform.ui.module.user_center.ModifyPwdActivity
import com.solsarex.smart_platform.ui.module.user_center.PrintSettingActivity
import com.solsarex.smart_platform.ui.module.user_center.StallActivity
import com.solsarex.smart_platform.ui.module.user_center.UserInfoActivity
import com.solsarex.smart_platform.ui.module.weighbridge.SetWeighbridgeActivityV2
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.utils.HttpObserver
import kotlinx.android.synthetic.main.frag_me.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : ProgressFragment() {

    /**
     * This stays null until onLoad succeeds, and the password and user-info rows do nothing until
     * then.
     */
    private var mUserInfo: UserInfo? = null
    /**
     * 1、正常个人中心 2、访客身份个人中心
     */
    private var mType = 1

    override fun onCreateContentResId(): Int {
        return R.layout.frag_me
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // Missing arguments and a missing key both fall back to 1.
        mType = arguments?.getInt("type", 1) ?: 1
        if (mType == 2) {
            ll_normal.visibility = View.GONE
        }
        view_print_setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(context, PrintSettingActivity::class.java))
            }
        })
        view_modify_pwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mUserInfo != null) ModifyPwdActivity.start(activity!!)
            }
        })
        tv_logout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = CommonConfirmDialog(activity!!,"温馨提示","是否退出登录？")
                dialog.setListener(object : CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        // The dialog is closed before the request starts, so it does not stay open
                        // while offWork runs.
                        dialog.dismiss()
                        UserService.offWork()
                                .compose(ResponseTransformer.transform())
                                .compose(bindUntilDestroy())
                                .subscribe(object : HttpObserver<Any>() {
                                    override fun showToast(): Boolean {
                                        return false
                                    }

                                    // The response is ignored, and the only follow-up is the
                                    // navigation in onFinish.
                                    override fun onSucceed(t: Any?) {

                                    }

                                    override fun onFinish() {
                                        // The login screen is opened from onFinish, not onSucceed,
                                        // and the activity!! here requires the fragment to still
                                        // be attached when the callback runs.
                                        LoginActivity.start(activity!!)
                                    }
                                })
                    }
                })
                dialog.show()
            }
        })
        rl_user_info.setOnClickListener(View.OnClickListener {
            // The loaded user is handed to UserInfoActivity, which posts back a UserInfo that
            // onUserEvent receives.
            if (mUserInfo != null) UserInfoActivity.start(activity!!, mUserInfo!!)
        })
        view_account_setting.setOnClickListener(View.OnClickListener { startActivity(Intent(context, AccountActivity::class.java)) })
        view_add_setting.setOnClickListener(View.OnClickListener {
            StallActivity.start(activity!!,2,null)
        })
        view_weighbridge_setting.setOnClickListener(View.OnClickListener {
            SetWeighbridgeActivityV2.start(activity!!)
        })

        view_version.visibility=View.VISIBLE
        tv_version.text= AppUtils.getVersionName()
        // Registration happens at the end of onInit and pairs with the unregister in
        // onDestroyView. EventBus throws if the same subscriber registers twice without
        // unregistering in between.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * UserInfoActivity posts the user after a new avatar is saved; only the face is taken.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(userInfo: UserInfo) {
        // If the event arrives before onLoad has succeeded, mUserInfo is null, so the new face is
        // dropped and initUserView draws nothing.
        mUserInfo?.face = userInfo.face
        initUserView()
    }

    override fun onLoad() {
        UserService.getUserInfo()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun onSucceed(t: UserInfo?) {
                        // A null result keeps mUserInfo null, and initUserView then leaves the
                        // views unchanged.
                        mUserInfo = t
                        initUserView()
                    }
                })
    }

    /**
     * This does nothing while mUserInfo is null, and context!! requires an attached fragment.
     * Glide shows default_touxiang until the face image loads.
     */
    fun initUserView() {
        if (mUserInfo != null) {
            Glide.with(context!!).load(mUserInfo!!.face)
                    .placeholder(R.mipmap.default_touxiang)
                    .into(img_avatar)
            tv_user_name.text = mUserInfo!!.nickName
            tv_mobile.text = mUserInfo!!.mobile
        }
    }
}
