/*
 * Checks for a stored login value first, then hosts four tab fragments in one container and
 * switches between them by hiding and showing them. The selected tab lives in mCurrentIndex, which
 * survives recreation through the saved state. A tab click records the index, calls
 * setFragmentSelected to swap fragments, then calls normalTab to grey out every tab before
 * highlighting the chosen one. On first creation and on each new intent, the "type" and "data"
 * extras are read, and type "201" opens the detail screen. A list of operate-button entries is
 * fetched, stored in the application and in preferences, and only then does the home fragment
 * re-check its authorization.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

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

import com.alibaba.fastjson.JSON
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.MainLoadActivity
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import com.solsarex.smart_platform.ui.module.main.MeFragment
import com.solsarex.smart_platform.ui.module.main.MessageFragment
import com.solsarex.smart_platform.utils.HttpObserver

class ColdStorageMainActivity : BaseActivity() {

    /**
     * Tab index: 0 home, 1 statistics, 2 messages, 3 me. It is saved under "index" and read back
     * in initFragment.
     */
    private var mCurrentIndex = 0

    /**
     * These fragments are created with each activity instance. After recreation they are new
     * objects, so initFragment removes the old container fragments before adding these.
     */
    private val mHomeFragment = HomeFragment()

    private val mStatisticsFragment = StatisticsFragment()

    private val mMsgFragment = MessageFragment()

    private val mMeFragment = MeFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cold_storage_main)
        // The "type" 2 argument is given to MeFragment here, before any transaction adds it.
        val bundle = Bundle()
        bundle.putInt("type", 2)
        mMeFragment.arguments = bundle
        // If this returns false, checkLogin has already opened the login screen and finished this
        // activity, so no tabs or requests are set up.
        if (checkLogin()) {
            initFragment(savedInstanceState)
            initEvent()
            userOperateBtn()
            // Runs only on a fresh start, so a recreated activity does not open the detail screen
            // a second time from the same launch intent.
            if (savedInstanceState == null) {
                formNotification()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in initFragment to restore the selected tab.
        outState.putInt("index", mCurrentIndex)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets formNotification read the new extras instead of the
        // launch intent's.
        setIntent(intent)
        formNotification()
    }


    /**
     * 判断是否有通知
     */
    private fun formNotification() {

        // Both extras are required, and data must be non-empty. Only "201" leads anywhere; any
        // other type is ignored.
        val type = intent.getStringExtra("type")
        val data = intent.getStringExtra("data")


        if (type == null) {
            return
        }

        if (data.isNullOrEmpty()) {
            return
        }

        when (type) {
            "201" -> {
                ColdStorageDetailActivity.start(this, data)
            }

            else -> {
            }
        }


    }

    /**
     * 获取工作台权限
     */
    private fun userOperateBtn() {
        // The response is unwrapped by ResponseTransformer and tied to the activity through
        // bindUntilDestroy before the observer receives it.
        CommonService.userOperateBtn()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<HomeItemEntity>>() {
                    override fun onSucceed(t: List<HomeItemEntity>?) {
                        // A null result becomes an empty list, so listBtns is never null and the
                        // stored JSON is "[]".
                        val list = ArrayList<HomeItemEntity>()
                        if (t != null) {
                            list.addAll(t)
                        }
                        MyApplication.instance().listBtns = list
                        SpUtils.put("userOperateBtn", JSON.toJSONString(list))
                        // Called only after the list is stored in both places.
                        mHomeFragment.getAuth()
                    }
                })
    }

    /**
     * 启动App
     */
    companion object {

        /**
         * 跳转
         */
        fun start(context: Context) {
            // No extras are set, so formNotification returns early on the null type when this
            // screen opens.
            val intent = Intent(context, ColdStorageMainActivity::class.java)
            context.startActivity(intent)

        }

        /**
         * Opens this screen with the notification extras, which formNotification routes.
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
         */
        fun startNewTask(context: Context, type: String, data: String) {
            val intent = Intent(context, ColdStorageMainActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("data", data)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }


    /**
     * 判断是否已经登录
     */
    private fun checkLogin(): Boolean {
        // A missing or empty "sp_auth" value counts as logged out.
        val sp_auth = SpUtils.getString("sp_auth")
        return if (sp_auth.isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            false
        } else {
            true
        }
    }

    /**
     * Each handler ignores taps on the tab that is already current. Otherwise it swaps the
     * fragment, resets all four tabs with normalTab, and then highlights the tapped tab, so the
     * highlight must come after normalTab.
     */
    private fun initEvent() {
        val homeParent = findViewById<LinearLayout>(R.id.view_home)
        homeParent.setOnClickListener {
            if (mCurrentIndex != 0) {
                mCurrentIndex = 0
                setFragmentSelected(0)
                normalTab()
                val homeIcon = findViewById<ImageView>(R.id.img_home)
                homeIcon.setImageResource(R.mipmap.tabbar_home_02)
                val homeText = findViewById<TextView>(R.id.tv_home)
                homeText.setTextColor(Color.parseColor("#0062FF"))
            }
        }

        val statisticsParent = findViewById<LinearLayout>(R.id.view_statistics)
        statisticsParent.setOnClickListener {
            if (mCurrentIndex != 1) {
                mCurrentIndex = 1
                setFragmentSelected(1)
                normalTab()
                val statisticsIcon = findViewById<ImageView>(R.id.img_statistics)
                statisticsIcon.setImageResource(R.mipmap.tabbar_tongji_02)
                val statisticsText = findViewById<TextView>(R.id.tv_statistics)
                statisticsText.setTextColor(Color.parseColor("#0062FF"))
            }
        }

        val msgParent = findViewById<LinearLayout>(R.id.view_msg)
        msgParent.setOnClickListener {
            if (mCurrentIndex != 2) {
                mCurrentIndex = 2
                setFragmentSelected(2)
                normalTab()
                val msgIcon = findViewById<ImageView>(R.id.img_msg)
                msgIcon.setImageResource(R.mipmap.tabbar_massage_02)
                val msgText = findViewById<TextView>(R.id.tv_msg)
                msgText.setTextColor(Color.parseColor("#0062FF"))
            }
        }

        val meParent = findViewById<LinearLayout>(R.id.view_me)
        meParent.setOnClickListener {
            if (mCurrentIndex != 3) {
                mCurrentIndex = 3
                setFragmentSelected(3)
                normalTab()
                val meIcon = findViewById<ImageView>(R.id.img_me)
                meIcon.setImageResource(R.mipmap.tabbar_wode_02)
                val meText = findViewById<TextView>(R.id.tv_me)
                meText.setTextColor(Color.parseColor("#0062FF"))
            }
        }
    }

    /**
     * When restoring, every fragment left in fl_container by the previous instance is removed in
     * the same transaction that adds the new one. Without this, stale copies would overlap the new
     * ones. For example, a saved index of 2 removes the old fragments, highlights the messages tab
     * and adds mMsgFragment. Case 0 leaves the tab bar as the layout draws it.
     */
    private fun initFragment(savedInstanceState: Bundle?) {
        val transaction = supportFragmentManager.beginTransaction()
        if (savedInstanceState != null) {
            mCurrentIndex = savedInstanceState.getInt("index")
            supportFragmentManager.fragments
                .filter { it.id == R.id.fl_container }
                .forEach { transaction.remove(it) }
        }
        // On a fresh start nothing is added yet, so this hides nothing.
        hideAllFragment(transaction)
        when (mCurrentIndex) {
            0 -> if (mHomeFragment.isAdded) {
                transaction.show(mHomeFragment)
            } else {
                transaction.add(R.id.fl_container, mHomeFragment)
            }
            1 -> {
                normalTab()
                findViewById<ImageView>(R.id.img_statistics).setImageResource(R.mipmap.tabbar_tongji_02)
                findViewById<TextView>(R.id.tv_statistics).setTextColor(Color.parseColor("#0062FF"))
                if (mStatisticsFragment.isAdded) {
                    transaction.show(mStatisticsFragment)

                } else {
                    transaction.add(R.id.fl_container, mStatisticsFragment)
                }
            }
            2 -> {
                normalTab()
                findViewById<ImageView>(R.id.img_msg).setImageResource(R.mipmap.tabbar_massage_02)
                findViewById<TextView>(R.id.tv_msg).setTextColor(Color.parseColor("#0062FF"))
                if (mMsgFragment.isAdded) {
                    transaction.show(mMsgFragment)
                } else {
                    transaction.add(R.id.fl_container, mMsgFragment)
                }
            }
            3 -> {
                normalTab()
                findViewById<ImageView>(R.id.img_me).setImageResource(R.mipmap.tabbar_wode_02)
                findViewById<TextView>(R.id.tv_me).setTextColor(Color.parseColor("#0062FF"))
                if (mMeFragment.isAdded) {
                    transaction.show(mMeFragment)
                } else {
                    transaction.add(R.id.fl_container, mMeFragment)
                }
            }
        }
        // The transaction holds every removal, hide and add, so they are applied together.
        transaction.commit()
    }


    /**
     * The first selection of a tab adds its fragment; later selections only show it, so hidden
     * fragments keep their views and state. An index outside 0..3 commits a transaction that only
     * hides.
     */
    private fun setFragmentSelected(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragment(transaction)
        when (index) {
            0 -> if (mHomeFragment.isAdded) {
                transaction.show(mHomeFragment)
            } else {
                transaction.add(R.id.fl_container, mHomeFragment)
            }
            1 -> if (mStatisticsFragment.isAdded) {
                transaction.show(mStatisticsFragment)

            } else {
                transaction.add(R.id.fl_container, mStatisticsFragment)
            }
            2 -> if (mMsgFragment.isAdded) {
                transaction.show(mMsgFragment)
            } else {
                transaction.add(R.id.fl_container, mMsgFragment)
            }
            3 -> if (mMeFragment.isAdded) {
                transaction.show(mMeFragment)
            } else {
                transaction.add(R.id.fl_container, mMeFragment)
            }
        }
        transaction.commit()
    }

    /**
     * Only fragments already added are hidden.
     */
    private fun hideAllFragment(transcation: FragmentTransaction) {
        if (mHomeFragment.isAdded) {
            transcation.hide(mHomeFragment)
        }
        if (mStatisticsFragment.isAdded) {
            transcation.hide(mStatisticsFragment)
        }
        if (mMsgFragment.isAdded) {
            transcation.hide(mMsgFragment)
        }
        if (mMeFragment.isAdded) {
            transcation.hide(mMeFragment)
        }

    }


    /**
     * Sets every tab to its "01" icon and grey text. Callers then highlight the active tab.
     */
    private fun normalTab() {
        val homeIcon = findViewById<ImageView>(R.id.img_home)
        homeIcon.setImageResource(R.mipmap.tabbar_home_01)
        val homeText = findViewById<TextView>(R.id.tv_home)
        homeText.setTextColor(Color.parseColor("#888888"))

        val statisticsIcon = findViewById<ImageView>(R.id.img_statistics)
        statisticsIcon.setImageResource(R.mipmap.tabbar_tongji_01)
        val statisticsText = findViewById<TextView>(R.id.tv_statistics)
        statisticsText.setTextColor(Color.parseColor("#888888"))

        val msgIcon = findViewById<ImageView>(R.id.img_msg)
        msgIcon.setImageResource(R.mipmap.tabbar_massage_01)
        val msgText = findViewById<TextView>(R.id.tv_msg)
        msgText.setTextColor(Color.parseColor("#888888"))

        val meIcon = findViewById<ImageView>(R.id.img_me)
        meIcon.setImageResource(R.mipmap.tabbar_wode_01)
        val meText = findViewById<TextView>(R.id.tv_me)
        meText.setTextColor(Color.parseColor("#888888"))

    }
}
