/*
 * The app's home screen. It first checks for a saved auth token; without one it hands off to login
 * and stops. After that check passes, it caches two field-config lists and the user profile in
 * SpUtils, attaches click handlers that open the feature screens, and may jump straight to a
 * vehicle detail screen named in the launch intent's "type" and "data" extras. Each time the
 * screen resumes, it reloads the home counters and badges, so they stay current after the user
 * comes back from another screen. Each server call goes through ResponseTransformer.transform()
 * and bindUntilDestroy() before an HttpObserver subscribes, and only the success callbacks are
 * handled here.
 */
package com.solsarex.smart_platform

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.SpUtils

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.entity.HomeData
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.allowance.AllowanceListActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceReceiveActivity
import com.solsarex.smart_platform.ui.module.allowance.Apply4SSubsidiesActivity
import com.solsarex.smart_platform.ui.module.allowance.Apply4SubsidiesActivity
import com.solsarex.smart_platform.ui.module.enter_register.EnterRegistActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleListActivity
import com.solsarex.smart_platform.ui.module.fee.FeeRecordListActivity
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import com.solsarex.smart_platform.ui.module.msg.MsgListActivity
import com.solsarex.smart_platform.ui.module.scan.CarNumberScanActivity
import com.solsarex.smart_platform.ui.module.scan.ScanActivity
import com.solsarex.smart_platform.ui.module.user_center.ModifyPwdActivity
import com.solsarex.smart_platform.ui.module.user_center.UserCenterActivity
import com.solsarex.smart_platform.ui.view.dialog.SelectScanModeDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.HttpObserver

class MainActivityback : BaseActivity() {

    /**
     * Hold the extras last read by toDetail. Each call overwrites them, so they always reflect the
     * current intent.
     */
    var type: String? = null
    var data: String? = null

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
         * Activity, which Android otherwise rejects. The two extras are the ones toDetail reads
         * later.
         */
        fun startNewTask(context: Context, type: String, data: String) {
            val intent = Intent(context, MainActivityback::class.java)
            intent.putExtra("type", type)
            intent.putExtra("data", data)
            LogUtils.i("type-----${type}")
            LogUtils.i("data-----${data}")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Nothing past this point runs for a logged-out user. Any "type"/"data" extras in the
        // launch intent are dropped rather than kept until after login.
        if (checkLogin()) {
            getFieldConfig()
            initEvent()
            getUserInfo()

            // This runs after the screen is set up, so the detail screen opens on top of a working
            // home screen.
            toDetail()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // toDetail reads extras through getIntent(). Without setIntent it would still see the
        // extras of the first launch.
        setIntent(intent)
        toDetail()
    }

    fun toDetail() {
        type = intent.getStringExtra("type")
        data = intent.getStringExtra("data")
        LogUtils.i("type-----${type}")
        LogUtils.i("data-----${data}")
        // A detail screen opens only when both extras are usable. For example, type "0" with data
        // "A123" goes to startFromFee, and type "5" with "A123" goes to start. A null type, or
        // data that is null or "", opens nothing.
        if (type != null && !data.isNullOrEmpty()) {
            // type "0" opens the detail from the fee side, any other type opens the plain detail
            if ("0" == type) {
                VehicleDetailActivity.startFromFee(this, data!!)
            } else {
                VehicleDetailActivity.start(this, data!!)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only the first one, so counts changed on
        // other screens show up here.
        getHomeData()
    }

    /**
     * Neither button closes the dialog; each only starts another screen. With cancel and
     * outside-touch turned off, the dialog stays on this screen until one of those screens takes
     * over.
     */
    private fun showModifyPwdDialog() {
        val dialog = AlertDialog.Builder(this).create()
        val view = layoutInflater.inflate(R.layout.dialog_modify_pwd_tip, null)
        view.findViewById<View>(R.id.tv_change).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                LoginActivity.start(this@MainActivityback)
            }
        })
        view.findViewById<View>(R.id.tv_modify_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ModifyPwdActivity.start(this@MainActivityback)
            }
        })
        dialog.setView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Uses findViewById, so it depends on setContentView having already run in onCreate.
     */
    private fun initEvent() {
        findViewById<LinearLayout>(R.id.view_user).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MainActivityback, UserCenterActivity::class.java))
            }
        })
        findViewById<RelativeLayout>(R.id.rl_query_enter_regist).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                EnterRegistActivity.start(this@MainActivityback, 0, null, false)
            }
        })
        findViewById<ImageView>(R.id.iv_scan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val dialog = SelectScanModeDialog(this@MainActivityback)
                dialog.setListener(object : SelectScanModeDialog.Listener {
                    override fun onSelect(type: Int) {
                        // Type 1 opens the plate scanner. Any other value opens the general
                        // scanner.
                        if (type == 1) {
                            CarNumberScanActivity.start(this@MainActivityback)
                        } else {
                            ScanActivity.start(this@MainActivityback)
                        }
                    }
                })
                dialog.show()
            }
        })
        findViewById<RelativeLayout>(R.id.rl_vehicle_record).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MainActivityback, VehicleListActivity::class.java))
            }
        })
        findViewById<RelativeLayout>(R.id.rl_fee_record).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MainActivityback, FeeRecordListActivity::class.java))
            }
        })
        findViewById<ImageView>(R.id.iv_msg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MainActivityback, MsgListActivity::class.java))
            }
        })
        // The unread badge opens the same message list as the icon beside it.
        findViewById<RoundTextView>(R.id.tv_msg_count).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MainActivityback, MsgListActivity::class.java))
            }

        })
        findViewById<RelativeLayout>(R.id.rl_allowance).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MainActivityback, Apply4SubsidiesActivity::class.java))
            }
        })
        findViewById<RelativeLayout>(R.id.rl_allowance_list).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MainActivityback, AllowanceListActivity::class.java))
            }
        })
        findViewById<RelativeLayout>(R.id.rl_allowance_receive).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MainActivityback, AllowanceReceiveActivity::class.java))
            }

        })
        findViewById<RelativeLayout>(R.id.rl_allowance_small).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MainActivityback, Apply4SSubsidiesActivity::class.java))
            }

        })
        // The small-allowance list uses the numbered AllowanceListActivity.start entry point. The
        // general list above is opened with a plain intent.
        findViewById<RelativeLayout>(R.id.rl_allowance_s_list).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                AllowanceListActivity.start(this@MainActivityback, 2)
            }

        })

    }

    private fun checkLogin(): Boolean {
        // A token that is missing (null) or empty counts as logged out.
        val token = SpUtils.getString("sp_auth")
        if (token.isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing here means pressing back on the login screen does not return to this home
            // screen.
            finish()
            return false
        }
        return true
    }

    private fun getFieldConfig() {
        // Configs 1 and 2 are requested separately with no ordering between them, and each is
        // stored under its own key. A null response is saved as an empty JSON array "[]", so
        // readers always find a parseable list. On failure nothing is written and any earlier
        // cached value stays.
        CommonService.getFieldConfig(1)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<FiledConfig>?>() {
                override fun onSucceed(t: List<FiledConfig>?) {
                    val datas: MutableList<FiledConfig> = ArrayList()
                    if (t != null) datas.addAll(t)
                    SpUtils.put("sp_field_config", JSON.toJSONString(datas))
                }
            })
        // Same flow as above for config 2, which goes under "sp_field_config2".
        CommonService.getFieldConfig(2)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<FiledConfig>?>() {
                override fun onSucceed(t: List<FiledConfig>?) {
                    val datas: MutableList<FiledConfig> = ArrayList()
                    if (t != null) datas.addAll(t)
                    SpUtils.put("sp_field_config2", JSON.toJSONString(datas))
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored before the request code is checked.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 112) {
            if (data != null) {
                data.getStringExtra("car_number")
            }
        }
    }

    private fun getHomeData() {
        UserService.getHomeData()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<HomeData?>() {
                override fun onSucceed(t: HomeData?) {
                    // A null body leaves the counters showing their previous values.
                    if (t != null) {
                        findViewById<TextView>(R.id.tv_arrival_number).text = "${t.arrival}"
                        findViewById<TextView>(R.id.tv_purchase_number).text = "${t.purchase}"
                        findViewById<TextView>(R.id.tv_exit_number).text = "${t.exitNum}"
                        // A toll count of zero or less hides the badge instead of showing "0". For
                        // example, 3 shows "3" and 0 hides it.
                        if (t.tollNum > 0) {
                            findViewById<RoundTextView>(R.id.tv_toll_count).visibility = View.VISIBLE
                            findViewById<RoundTextView>(R.id.tv_toll_count).text = "${t.tollNum}"
                        } else {
                            findViewById<RoundTextView>(R.id.tv_toll_count).visibility = View.GONE
                        }
                        if (t.msgNum > 0) {
                            findViewById<RoundTextView>(R.id.tv_msg_count).visibility = View.VISIBLE
                            findViewById<RoundTextView>(R.id.tv_msg_count).text = "${t.msgNum}"
                            if (t.msgNum > 99) {
                                findViewById<RoundTextView>(R.id.tv_msg_count).text = "99+"
                            }
                        } else {
                            findViewById<RoundTextView>(R.id.tv_msg_count).visibility = View.GONE
                        }
                    }
                }

            })
    }

    private fun getUserInfo() {
        UserService.getUserInfo()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<UserInfo?>() {
                override fun onSucceed(t: UserInfo?) {
                    if (t != null) {
                        // Caches the whole profile object so other screens can read it from
                        // SpUtils.
                        SpUtils.put("sp_user_info", t)
                        // Glide is tied to this activity's lifecycle. The default avatar shows
                        // while the face image loads, and it also stays if the load fails.
                        Glide.with(this@MainActivityback)
                            .load(t.face)
                            .placeholder(R.mipmap.ic_default_avatar)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = t.nickName
                        // Checked each time onCreate fetches the profile, so the prompt appears on
                        // every launch for as long as the server reports firstLogin.
                        if (t.firstLogin) {
                            showModifyPwdDialog()
                        }
                    }
                }
            })
    }

}
