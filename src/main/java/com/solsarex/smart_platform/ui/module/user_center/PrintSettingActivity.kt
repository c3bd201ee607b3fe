/*
 * Screen with two print switches, one for printing after audit and one for printing after payment.
 * Each switch first shows the value cached in SpUtils, defaulting to true. getConfig then fetches
 * the server settings and overwrites both the switches and the cache. Toggling a switch writes the
 * cache and sends the new value through change.
 */
package com.solsarex.smart_platform.ui.module.user_center

import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.PrintSettings
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.utils.HttpObserver

import kotlinx.android.synthetic.main.activity_print_setting.*

class PrintSettingActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_setting)
        setToolbarTitle("打印设置")
        // The cached values let the switches show the last known state before the server answers.
        sv_print1.isChecked = SpUtils.getBoolean("sp_auto_audit_print", true)
        sv_print2.isChecked = SpUtils.getBoolean("sp_auto_pay_print", true)
        sv_print1.setOnCheckedChangeListener { view, isChecked ->
            SpUtils.put("sp_auto_audit_print", isChecked)
            change(1, isChecked)
        }
        sv_print2.setOnCheckedChangeListener { view, isChecked ->
            SpUtils.put("sp_auto_pay_print", isChecked)
            change(2, isChecked)
        }
        getConfig()
    }

    // The same flag is passed for both boolean arguments of editPrintSetting, and type tells which
    // switch changed (1 for audit, 2 for pay, per the listeners). Because the cache is written
    // before the request, a failed request still leaves the new value cached.
    fun change(type: Int, isCheck: Boolean) {
        UserService.editPrintSetting(isCheck, isCheck, type)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {

                }
            })
    }

    fun getConfig(){
        UserService.getPrintSettings()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<PrintSettings>() {
                override fun onSucceed(t: PrintSettings?) {
                    // A null body leaves the switches and cache as they were loaded from SpUtils.
                    if (t!=null){
                        sv_print1.isChecked = t.audit
                        sv_print2.isChecked = t.payAfter
                        SpUtils.put("sp_auto_audit_print", t.audit)
                        SpUtils.put("sp_auto_pay_print", t.payAfter)
                    }
                }
            })
    }
}
