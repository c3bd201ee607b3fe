package com.solsarex.smart_platform.ui.module.main

import android.view.View

import com.solsarex.smart_platform.MyApplication

/**
 * The home's on/off-duty button: it shows "上班" while the user's currState is "0", so a tap then
 * starts work, and "下班" otherwise, so a tap ends it. Ignored until the user info has loaded.
 */
class StateClickListener(private val fragment: HomeFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        val userInfo = MyApplication.instance().userInfo ?: return
        if ("0" == userInfo.currState) {
            fragment.work()
        } else {
            fragment.offWork()
        }
    }
}
