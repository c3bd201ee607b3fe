/*
 * Hosts a three-tab main screen in which one container, fl_container, switches among three
 * fragments held in fields: the code hides the others and then shows or adds the chosen one.
 * onCreate sends a user with no stored "sp_auth" value to login and finishes. Otherwise it builds
 * the tabs, may open a detail screen from the intent extras, and refreshes the cached user info.
 * mCurrentIndex is the only record of the selected tab: click handlers update it,
 * onSaveInstanceState stores it, and initFragment reads it back after recreation. A posted
 * LoadEntity event or an OK result for request code 167 makes the home fragment reload.
 */
package com.solsarex.smart_platform.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentTransaction

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.SpUtils

import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.entity.load.LoadEntity
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.load.LoadDetailActivity
import com.solsarex.smart_platform.ui.module.load.LoadHomeFragment
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import com.solsarex.smart_platform.ui.module.main.MeFragment
import com.solsarex.smart_platform.ui.module.main.MessageFragment
import com.solsarex.smart_platform.utils.HttpObserver

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainLoadActivity : BaseActivity() {
    /**
     * Selected tab: 0 is home, 1 is message and 2 is me. Only tab clicks and restored state change
     * it, and it is saved under "index" so that a recreated activity reopens the same tab.
     */
    private var mCurrentIndex = 0

    /**
     * These instances are created fresh with every activity object, so after recreation they are
     * not yet added; initFragment removes the restored copies so that only these three are used.
     */
    private val mHomeFragment = LoadHomeFragment()
    private val mMsgFragment = MessageFragment()
    private val mMeFragment = MeFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_load)
        // Registration happens before the login check and onDestroy always unregisters, so the
        // pair stays matched even when checkLogin finishes the activity at once.
        EventBus.getDefault().register(this)
        val bundle = Bundle()
        // The arguments are attached here, before any transaction can add mMeFragment.
        bundle.putInt("type", 2)
        mMeFragment.arguments = bundle
        if (checkLogin()) {
            initFragment(savedInstanceState)
            initEvent()
            // This runs only on a fresh start. After recreation the same intent is still attached,
            // and acting on it again would reopen the detail screen.
            if (savedInstanceState == null) {
                toDetail()
            }
            getUserInfo()
        }
    }

    /**
     * Runs once per passed login check. A null result is ignored; any other result replaces both
     * the in-memory copy on MyApplication and the persisted copy under "sp_user_info".
     */
    private fun getUserInfo() {
        UserService.getUserInfo()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<UserInfo>() {
                override fun onSucceed(t: UserInfo?) {
                    t?.let {
                        MyApplication.instance().userInfo = it
                        SpUtils.put("sp_user_info", it)
                    }
                }
            })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // toDetail reads getIntent(), so without setIntent it would read the extras of the first
        // launch again.
        setIntent(intent)
        toDetail()
    }

    private fun toDetail() {
        // Both extras must be present and data must be non-empty. Only type "103" acts: type "103"
        // with data "x" starts LoadDetailActivity with "x", and any other type does nothing.
        val type = intent.getStringExtra("type")
        val data = intent.getStringExtra("data")
        if (type == null || data.isNullOrEmpty()) {
            return
        } else if (type == "103") {
            LoadDetailActivity.start(this, data)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("index", mCurrentIndex)
    }

    /**
     * Each handler ignores a click on the tab that is already selected. Otherwise it records the
     * index, swaps the fragments, resets all three tabs to the grey look with normalTab, and then
     * paints the clicked tab in the selected colour. The reset must come first, or normalTab would
     * undo the highlight.
     */
    private fun initEvent() {
        findViewById<LinearLayout>(R.id.view_home).setOnClickListener {
            if (mCurrentIndex != 0) {
                mCurrentIndex = 0
                setFragmentSelected(0)
                normalTab()
                findViewById<ImageView>(R.id.img_home)
                    .setImageResource(R.mipmap.tabbar_home_02)
                findViewById<TextView>(R.id.tv_home)
                    .setTextColor(Color.parseColor("#0062FF"))
            }
        }
        findViewById<LinearLayout>(R.id.view_msg).setOnClickListener {
            if (mCurrentIndex != 1) {
                mCurrentIndex = 1
                setFragmentSelected(1)
                normalTab()
                findViewById<ImageView>(R.id.img_msg)
                    .setImageResource(R.mipmap.tabbar_massage_02)
                findViewById<TextView>(R.id.tv_msg)
                    .setTextColor(Color.parseColor("#0062FF"))
            }
        }
        findViewById<LinearLayout>(R.id.view_me).setOnClickListener {
            if (mCurrentIndex != 2) {
                mCurrentIndex = 2
                setFragmentSelected(2)
                normalTab()
                findViewById<ImageView>(R.id.img_me)
                    .setImageResource(R.mipmap.tabbar_wode_02)
                findViewById<TextView>(R.id.tv_me)
                    .setTextColor(Color.parseColor("#0062FF"))
            }
        }
    }

    /**
     * A null or empty "sp_auth" value counts as logged out: login opens, this activity finishes,
     * and false tells onCreate to skip all setup.
     */
    private fun checkLogin(): Boolean {
        SpUtils.getString("sp_auth").let {
            if (it.isNullOrEmpty()) {
                startActivity(Intent(this@MainLoadActivity, LoginActivity::class.java))
                finish()
                return false
            }
        }
        return true
    }

    /**
     * On restore, the fragments the manager re-created in fl_container are removed in the same
     * transaction that adds the new field instances, so old and new copies do not stack. Tabs 1
     * and 2 repaint the tab bar here; tab 0 leaves the bar as the layout draws it.
     */
    private fun initFragment(savedInstanceState: Bundle?) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (savedInstanceState != null) {
            mCurrentIndex = savedInstanceState.getInt("index")
            supportFragmentManager.fragments
                .filter { it.id == R.id.fl_container }
                .forEach { fragmentTransaction.remove(it) }
        }
        hideAllFragment(fragmentTransaction)
        when (mCurrentIndex) {
            0 -> {
                if (mHomeFragment.isAdded) {
                    fragmentTransaction.show(mHomeFragment)
                } else {
                    fragmentTransaction.add(R.id.fl_container, mHomeFragment)
                }
            }
            1 -> {
                normalTab()
                findViewById<ImageView>(R.id.img_msg)
                    .setImageResource(R.mipmap.tabbar_massage_02)
                findViewById<TextView>(R.id.tv_msg)
                    .setTextColor(Color.parseColor("#0062FF"))
                if (mMsgFragment.isAdded) {
                    fragmentTransaction.show(mMsgFragment)
                } else {
                    fragmentTransaction.add(R.id.fl_container, mMsgFragment)
                }
            }
            2 -> {
                normalTab()
                findViewById<ImageView>(R.id.img_me)
                    .setImageResource(R.mipmap.tabbar_wode_02)
                findViewById<TextView>(R.id.tv_me)
                    .setTextColor(Color.parseColor("#0062FF"))
                if (mMeFragment.isAdded) {
                    fragmentTransaction.show(mMeFragment)
                } else {
                    fragmentTransaction.add(R.id.fl_container, mMeFragment)
                }
            }
        }
        fragmentTransaction.commit()
    }

    /**
     * Hiding everything and then showing or adding the target means each fragment is added at most
     * once and keeps its state while hidden. An index outside 0..2 commits only the hides and
     * leaves the container blank.
     */
    private fun setFragmentSelected(tabIndex: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hideAllFragment(fragmentTransaction)
        when (tabIndex) {
            0 -> mHomeFragment.let {
                if (it.isAdded) {
                    fragmentTransaction.show(it)
                } else {
                    fragmentTransaction.add(R.id.fl_container, it)
                }
            }
            1 -> mMsgFragment.let {
                if (it.isAdded) {
                    fragmentTransaction.show(it)
                } else {
                    fragmentTransaction.add(R.id.fl_container, it)
                }
            }
            2 -> mMeFragment.let {
                if (it.isAdded) {
                    fragmentTransaction.show(it)
                } else {
                    fragmentTransaction.add(R.id.fl_container, it)
                }
            }
        }
        fragmentTransaction.commit()
    }

    /**
     * Each fragment is checked with isAdded, so a tab never opened is left out of the transaction.
     */
    private fun hideAllFragment(transcation: FragmentTransaction) {
        if (mHomeFragment.isAdded) {
            transcation.hide(mHomeFragment)
        }
        if (mMsgFragment.isAdded) {
            transcation.hide(mMsgFragment)
        }
        if (mMeFragment.isAdded) {
            transcation.hide(mMeFragment)
        }
    }

    private fun normalTab() {
        findViewById<ImageView>(R.id.img_home)
            .setImageResource(R.mipmap.tabbar_home_01)
        findViewById<TextView>(R.id.tv_home)
            .setTextColor(Color.parseColor("#888888"))

        findViewById<ImageView>(R.id.img_msg)
            .setImageResource(R.mipmap.tabbar_massage_01)
        findViewById<TextView>(R.id.tv_msg)
            .setTextColor(Color.parseColor("#888888"))

        findViewById<ImageView>(R.id.img_me)
            .setImageResource(R.mipmap.tabbar_wode_01)
        findViewById<TextView>(R.id.tv_me)
            .setTextColor(Color.parseColor("#888888"))
    }

    /**
     * Delivered on the main thread for every posted LoadEntity. The event's content is not read;
     * its arrival alone triggers the reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveOrderEvent(data: LoadEntity) {
        mHomeFragment.onLoad()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is dropped, and among OK results only request code 167
        // reloads the home list.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 167) {
            mHomeFragment.onLoad()
        }
    }

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the caller pass a context that is not an activity. The type
         * and data extras are what toDetail checks, whether the intent arrives in onCreate or in
         * onNewIntent.
         */
        fun startNewTask(context: Context, type: String, data: String) {
            val intent = Intent(context, MainLoadActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("data", data)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
