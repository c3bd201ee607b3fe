/*
 * The main screen after login. It first checks for a stored auth value. If one is present, it
 * fetches and caches field configuration, the operation button list and user info, and may check
 * for a new app version. It then shows one of five tab fragments in the shared fl_container. The
 * selected tab lives in mCurrentIndex and survives recreation. Every tab switch hides all added
 * fragments, then shows or adds the chosen one in a single transaction. "type"/"data" intent
 * extras open a detail screen, both at creation and in onNewIntent. EventBus events refresh the
 * home list or pop up a floating prompt, and appClick and planClick map item ids to screens.
 */
package com.solsarex.smart_platform

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentTransaction

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.SpUtils

import com.alibaba.fastjson.JSON
import com.imuxuan.floatingview.FloatingView
import com.solsarex.smart_platform.entity.AllowanceDetailEntity
import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.entity.HomeData
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.entity.Plan
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.entity.VersionInfo
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.agreement.AgreementListActivity
import com.solsarex.smart_platform.ui.module.agreement.approval.ManageListActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceDetailActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceListActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceReceiveActivity
import com.solsarex.smart_platform.ui.module.allowance.Apply4SSubsidiesActivity
import com.solsarex.smart_platform.ui.module.allowance.Apply4SubsidiesActivity
import com.solsarex.smart_platform.ui.module.bill.BillListActivity
import com.solsarex.smart_platform.ui.module.central_settlement.CentralSettlementMonitorActivity
import com.solsarex.smart_platform.ui.module.electricity.ElectricityActivity
import com.solsarex.smart_platform.ui.module.electricity.MeterReadingActivity
import com.solsarex.smart_platform.ui.module.enter_register.EnterRegistActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleListActivity
import com.solsarex.smart_platform.ui.module.fee.FeeRecordListActivity
import com.solsarex.smart_platform.ui.module.inspection.InspectionListActivity
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import com.solsarex.smart_platform.ui.module.main.AppFragment
import com.solsarex.smart_platform.ui.module.main.HomeFragment
import com.solsarex.smart_platform.ui.module.main.MeFragment
import com.solsarex.smart_platform.ui.module.main.MessageFragment
import com.solsarex.smart_platform.ui.module.main.StatisticsFragment
import com.solsarex.smart_platform.ui.module.repair.RepairDetailActivity
import com.solsarex.smart_platform.ui.module.repair.RepairRecordList
import com.solsarex.smart_platform.ui.module.statistics.StatisticsActivity
import com.solsarex.smart_platform.ui.module.user_center.ModifyPwdActivity
import com.solsarex.smart_platform.ui.view.dialog.AppUpdateDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.HttpObserver

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Selected tab: 0 home, 1 app, 2 statistics, 3 message, 4 me. It is saved under "index" and
     * read back in initFragment. The click handlers compare against it, so tapping the tab that is
     * already selected does nothing.
     */
    private var mCurrentIndex = 0
    /**
     * The tab fragments are created with the activity. After recreation, initFragment replaces
     * these instances with the ones the fragment manager restored, so no tab is ever added to the
     * container twice.
     */
    private var mHomeFragment = HomeFragment()
    private var mAppFragment = AppFragment()
    private var mStatisticsFragment = StatisticsFragment()
    private var mMsgFragment = MessageFragment()
    private var mMeFragment = MeFragment()

    /**
     * Holds the launching intent's "type" and "data" extras as last read by toDetail. Both are
     * overwritten on every toDetail call, including when they are null.
     */
    var type: String?=null
    var data: String?=null
    companion object{
        /**
         * The new-task flag lets callers without an activity context start this screen. The extras
         * are consumed by toDetail, where type "0", "1" or "4" with non-empty data opens a detail
         * screen.
         */
        fun startNewTask(context: Context, type:String, data:String){
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("type",type)
            intent.putExtra("data",data)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initEvent and initFragment, because both look up tab
        // views and the fl_container by id.
        setContentView(R.layout.activity_main_v2)
        //注册
        EventBus.getDefault().register(this)

        // When checkLogin fails, it has already started the login screen and called finish. In
        // that case no request is sent, no handler is bound and no fragment is attached, although
        // EventBus is still registered and onDestroy still unregisters it.
        if(checkLogin()){
            getFieldConfig()
            userOperateBtn()
            initEvent()
            getUserInfo()
            // A recreated activity receives the same intent again. Running toDetail only on a
            // fresh start keeps the detail screen from opening a second time after recreation,
            // such as a rotation.
            if(savedInstanceState == null){
                toDetail()
            }
            // Runs after toDetail, so a detail screen can open on top while the tab fragment is
            // being attached underneath.
            initFragment(savedInstanceState)
            if(!AppUtils.isDebug()){
                //版本更新
                checkVersion()
            }
        }

        showLoadDialog()
    }
    override fun onDestroy() {
        // Matches the register call in onCreate, which runs on every path. Unregistering here
        // keeps the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the tab index is stored here. The fragments are restored by the fragment manager
        // itself, and initFragment re-links the fields to those restored instances.
        outState.putInt("index", mCurrentIndex)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeItemEvent(data: HomeItemEntity) {
        // Any HomeItemEntity posted on the bus makes the home fragment reload its common list on
        // the main thread. The event's contents are not read.
        mHomeFragment.getCommonList()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(data: AllowanceDetailEntity) {
        // Each AllowanceDetailEntity event reuses the FloatingView singleton with the view_btn
        // layout and adds it again. Each new event replaces the text and tag of the previous
        // prompt.
        FloatingView.get().customView(R.layout.view_btn)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.BOTTOM or Gravity.RIGHT
        // Margins are pixels: 8 from the right edge and 500 from the bottom, with gravity
        // anchoring the view to the bottom-right corner.
        params.setMargins(params.leftMargin, params.topMargin, 8, 500)
        FloatingView.get().layoutParams(params)
        FloatingView.get().add();
        // The text is the car number followed by a fixed two-line prompt. carNumber must be
        // non-null, because the next span call takes its length with !! and would throw otherwise.
        val ss = SpannableString(data.carNumber+"已上磅\n立即审核->")
        val span = StyleSpan(Typeface.BOLD)
        // The bold span covers exactly the car number. For "AB1234" it spans indices 0 to 6,
        // exclusive at the end, so the appended prompt stays in normal weight.
        ss.setSpan(span, 0, data.carNumber!!.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        FloatingView.get().view.findViewById<TextView>(R.id.float_tv).text = ss
        // The record id is kept as the text view's tag so the click listener below can read it
        // without capturing the event object.
        FloatingView.get().view.findViewById<TextView>(R.id.float_tv).tag = data.id
        // Tapping the icon toggles the prompt text between VISIBLE and GONE, which collapses the
        // floating view down to just the icon.
        FloatingView.get().view.findViewById<View>(R.id.iv).setOnClickListener {
            if (FloatingView.get().view.findViewById<TextView>(R.id.float_tv).visibility == View.VISIBLE) {
                FloatingView.get().view.findViewById<TextView>(R.id.float_tv).visibility = View.GONE
            } else {
                FloatingView.get().view.findViewById<TextView>(R.id.float_tv).visibility = View.VISIBLE
            }
        }
        FloatingView.get().view.findViewById<TextView>(R.id.float_tv).setOnClickListener {
            // Opens the detail screen for the id stored in the tag, then removes the floating
            // view. Only the next event adds it back.
            AllowanceDetailActivity.start(this, it.tag.toString())
            FloatingView.get().remove();

        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come first, because toDetail reads the activity's intent property, which
        // otherwise would still be the intent that originally created the activity.
        setIntent(intent)
        toDetail()
    }
    private fun toDetail(){
        // Nothing happens when type is absent or data is null or empty. Type "0" opens the vehicle
        // detail through startFromFee, "1" the plain vehicle detail, and "4" the repair detail
        // with a fixed "1" argument. Any other type, for example "2", is ignored. The checks are
        // independent ifs, but the values are distinct, so at most one screen opens.
        type = intent.getStringExtra("type")
        data = intent.getStringExtra("data")
        if(type!=null){
            if(data.isNullOrEmpty()){
                return
            }
            if(type.equals("0")){
                VehicleDetailActivity.startFromFee(this,data)
            }
            if(type.equals("1")){
                VehicleDetailActivity.start(this,data)
            }
            if(type.equals("4")){
                RepairDetailActivity.start(this,data,"1")
            }
        }

    }
    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, including the first, so the message badge and the
        // home fragment are refreshed after any screen opened from here closes.
        getHomeData()

        // isAdded guards the call because commit in initFragment runs asynchronously, so the home
        // fragment may not be attached yet on the first resume, or it may never have been added if
        // another tab was restored.
        if(mHomeFragment.isAdded){
            mHomeFragment.refreshData()
        }
        stateUi()


    }

    private fun stateUi(){
        // Called both from onResume and after the user info response is stored. This way the home
        // fragment's state display is refreshed on every resume and again once fresh user info has
        // arrived.
        if(mHomeFragment.isAdded){
            mHomeFragment.refreshStateUi()
        }
    }

    /**
     * 首次登录提示修改密码
     */
    private fun showModifyPwdDialog(){
        // The dialog can be closed neither with back nor by tapping outside it. Its two buttons
        // only start LoginActivity or ModifyPwdActivity and do not dismiss it, so it remains in
        // this activity behind whichever screen opens.
        val dialog= AlertDialog.Builder(this).create()
        val view= layoutInflater.inflate(R.layout.dialog_modify_pwd_tip,null)
        view.findViewById<View>(R.id.tv_change).setOnClickListener {
            LoginActivity.start(this)

        }
        view.findViewById<View>(R.id.tv_modify_pwd).setOnClickListener {
            ModifyPwdActivity.start(this)

        }

        dialog.setView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }


    private fun initEvent(){
        // Every tab handler follows the same order. It sets the index, switches fragments, resets
        // all tabs with normalTab, then highlights its own icon and text in #0062FF. The highlight
        // must come after normalTab, or it would be reset straight back to grey.
        this.findViewById<LinearLayout>(R.id.view_home).setOnClickListener {
            if(mCurrentIndex!=0){
                mCurrentIndex =0
                setFragmentSelected(0)
                normalTab()
                // Only the home tab reloads its fragment data when it is selected again. The other
                // tabs keep whatever state they had while hidden.
                if(mHomeFragment.isAdded()){
                    mHomeFragment.refreshData()
                }
                var imgHome = this.findViewById<ImageView>(R.id.img_home)
                var tvHome =  this.findViewById<TextView>(R.id.tv_home)
                imgHome.setImageResource(R.mipmap.tabbar_home_02)
                tvHome.setTextColor(Color.parseColor("#0062FF"))
            }

        }
        this.findViewById<LinearLayout>(R.id.view_app).setOnClickListener {
            if(mCurrentIndex!=1){
                mCurrentIndex =1
                setFragmentSelected(1)
                normalTab()
                //点击之后
                var imgApp = this.findViewById<ImageView>(R.id.img_app)
                var tvApp = this.findViewById<TextView>(R.id.tv_app)
                imgApp.setImageResource(R.mipmap.tabbar_yingyong_02)
                tvApp.setTextColor(Color.parseColor("#0062FF"))
            }
        }

        findViewById<LinearLayout>(R.id.view_statistic).setOnClickListener {
            if(mCurrentIndex!=2){
                mCurrentIndex =2
                setFragmentSelected(2)
                normalTab()
                var imgStatistics = this.findViewById<ImageView>(R.id.img_statistic)
                var tvStatistics = this.findViewById<TextView>(R.id.tv_statistic)
                imgStatistics.setImageResource(R.mipmap.tabbar_tongji_02)
                tvStatistics.setTextColor(Color.parseColor("#0062FF"))
            }
        }
        findViewById<LinearLayout>(R.id.view_msg).setOnClickListener {
            if(mCurrentIndex!=3){
                mCurrentIndex =3
                setFragmentSelected(3)
                normalTab()
                var imgMsg = this.findViewById<ImageView>(R.id.img_msg)
                var tvMsg = this.findViewById<TextView>(R.id.tv_msg)
                imgMsg.setImageResource(R.mipmap.tabbar_massage_02)
                tvMsg.setTextColor(Color.parseColor("#0062FF"))
            }
        }
        this.findViewById<LinearLayout>(R.id.view_me).setOnClickListener {
            if(mCurrentIndex!=4){
                mCurrentIndex =4
                setFragmentSelected(4)
                normalTab()

                var imgMe = this.findViewById<ImageView>(R.id.img_me)
                var tvMe = this.findViewById<TextView>(R.id.tv_me)
                imgMe.setImageResource(R.mipmap.tabbar_wode_02)
                tvMe.setTextColor(Color.parseColor("#0062FF"))
            }
        }
    }

    /**
     * 检查应用程序版本
     */
    private fun checkVersion(){
        // Sends the installed version code. The update dialog appears only when the response's
        // have_new equals the string "1". A null response, or any other value such as "0", shows
        // nothing.
        UserService.checkVersion(AppUtils.getVersionCode())
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<VersionInfo>(){
                override fun onSucceed(t: VersionInfo?) {
                    t?.run {
                        if("1"==t?.have_new){
                            //弹出对话框
                            AppUpdateDialog(this@MainActivity,t!!).show()
                        }

                    }
                }
            })

    }

    /**
     * 检查登录状态
     */
    private fun checkLogin():Boolean{
        // Login is decided only by whether the stored "sp_auth" string is null or empty. Its
        // content is not checked here. A false result means the login screen has been started and
        // this activity is finishing, so callers must skip all setup.
        var sp_auth = SpUtils.getString("sp_auth")
        if(sp_auth.isNullOrEmpty()){
            var intent = Intent(this, LoginActivity::class.java)
            this.startActivity(intent)
            finish()
            return false
        }else{
            return true
        }
    }



    /**
     * 字段配置
     */
    private fun getFieldConfig(){
        // Two configuration lists, requested with arguments 1 and 2, are fetched independently,
        // and their responses may arrive in either order. Each is cached as a JSON array string
        // under its own key. A null result is copied into an empty list first, so "[]" is stored
        // rather than "null". Only the success callback writes, so a request that does not succeed
        // leaves the earlier cached string in place.
        CommonService.getFieldConfig(1).compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<FiledConfig>>() {
                override fun onSucceed(t: List<FiledConfig>?) {
                    var list = ArrayList<FiledConfig>()
                    t?.run {
                        list.addAll(this)
                    }
                    SpUtils.put("sp_field_config",JSON.toJSONString(list))

                }
            })

        // Identical to the request above except for the argument 2 and the key "sp_field_config2".
        // Readers must use the matching key for each kind.
        CommonService.getFieldConfig(2).compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<FiledConfig>>() {
                override fun onSucceed(t: List<FiledConfig>?) {
                    var list = ArrayList<FiledConfig>()
                    t?.run {
                        list.addAll(this)
                    }
                    SpUtils.put("sp_field_config2",JSON.toJSONString(list))

                }
            })
    }

    /**
     * 获取用户操作按钮并缓存
     */
    private fun userOperateBtn(){
        // The button list is kept in two places: in memory on MyApplication.listBtns and as JSON
        // under "userOperateBtn". A null response becomes an empty list in both, so later readers
        // never see null from this path.
        CommonService.userOperateBtn()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<HomeItemEntity>>(){
                override fun onSucceed(t: List<HomeItemEntity>?) {
                    var list = ArrayList<HomeItemEntity>()
                    t?.run {
                        list.addAll(this)
                    }
                    MyApplication.instance().listBtns=list
                    SpUtils.put("userOperateBtn",JSON.toJSONString(list))
                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, including a cancelled screen, returns before the
        // request code is examined.
        if(resultCode!= Activity.RESULT_OK){
            return
        }
        if(requestCode==112 &&data!=null){
            var carNumber = data.getStringExtra("car_number")
        }
    }



    private fun getHomeData(){
        // Fetched on every onResume to keep the message badge current. A null response leaves the
        // badge exactly as it was.
        UserService.getHomeData()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<HomeData>(){
                override fun onSucceed(t: HomeData?) {
                    t?.run {
                        // A msgNum above 0 shows the badge. The count is capped in text, so 99
                        // shows "99" and 100 shows "99+". Zero or a negative count hides the badge
                        // with GONE, so it takes no space.
                        if(this.msgNum>0){
                            var tvMsgNum = findViewById<RoundTextView>(R.id.tv_msg_num)
                            tvMsgNum.visibility=View.VISIBLE
                            var n=findViewById<RoundTextView>(R.id.tv_msg_num)
                            n.text=if(this.msgNum>99) "99+" else this.msgNum.toString()
                        }else{
                            var tvMsgNum = findViewById<RoundTextView>(R.id.tv_msg_num)
                            tvMsgNum.visibility=View.GONE
                        }

                    }

                }
            })
    }

    private fun getUserInfo(){
        // Only the success path runs. The response is stored in memory on MyApplication and under
        // "sp_user_info" before stateUi is called, so the home fragment refresh runs after the new
        // info is in place.
        UserService.getUserInfo()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object: HttpObserver<UserInfo>(){
                override fun onSucceed(t: UserInfo?) {
                    t?.run {
                        MyApplication.instance().userInfo = t
                        SpUtils.put("sp_user_info", t)
                        stateUi()
                        // firstLogin comes from the server. Since this request is sent on every
                        // creation, including recreation after rotation, the password prompt
                        // reappears each time while the flag stays true.
                        if(this.firstLogin){
                            showModifyPwdDialog()
                        }
                    }
                }
            })
    }
    private fun initFragment(savedInstanceState: Bundle?){
        var  transaction = supportFragmentManager.beginTransaction()
        // On recreation, the fragment manager has already restored the old fragments. Rebinding
        // the fields by type means the show and add calls below act on those restored instances,
        // instead of adding fresh ones next to them and stacking two copies in the container.
        if(savedInstanceState != null){
            mCurrentIndex = savedInstanceState.getInt("index")
            for(fragment in supportFragmentManager.fragments){
                when(fragment){
                    is HomeFragment -> mHomeFragment = fragment
                    is AppFragment -> mAppFragment = fragment
                    is StatisticsFragment -> mStatisticsFragment = fragment
                    is MessageFragment -> mMsgFragment = fragment
                    is MeFragment -> mMeFragment = fragment
                }
            }
        }
        // All added fragments are hidden first, so exactly one tab fragment is visible after
        // commit. If the index were outside 0 to 4, none would be shown.
        hideAllFragment(transaction)
        when(mCurrentIndex){
            // Index 0 leaves the tab bar styling untouched. For indexes 1 to 4, the bar is
            // restyled here, because on restore the tab click handlers that normally do this have
            // not run.
            0->{
                if(mHomeFragment.isAdded){
                    transaction?.show(mHomeFragment)
                }else{
                    transaction?.add(R.id.fl_container,mHomeFragment)
                }
            }
            1->{
                normalTab()
                findViewById<ImageView>(R.id.img_app).setImageResource(R.mipmap.tabbar_yingyong_02)
                findViewById<TextView>(R.id.tv_app).setTextColor(Color.parseColor("#0062FF"))
                if(mAppFragment.isAdded){
                    transaction?.show(mAppFragment)
                }else{
                    transaction?.add(R.id.fl_container,mAppFragment)
                }
            }
            2->{
                normalTab()
                findViewById<ImageView>(R.id.img_statistic).setImageResource(R.mipmap.tabbar_tongji_02)
                findViewById<TextView>(R.id.tv_statistic).setTextColor(Color.parseColor("#0062FF"))
                if(mStatisticsFragment.isAdded){
                    transaction?.show(mStatisticsFragment)
                }else{
                    transaction?.add(R.id.fl_container,mStatisticsFragment)
                }
            }
            3->{
                normalTab()
                findViewById<ImageView>(R.id.img_msg).setImageResource(R.mipmap.tabbar_massage_02)
                findViewById<TextView>(R.id.tv_msg).setTextColor(Color.parseColor("#0062FF"))
                if(mMsgFragment.isAdded){
                    transaction?.show(mMsgFragment)
                }else{
                    transaction?.add(R.id.fl_container,mMsgFragment)
                }
            }
            4->{
                normalTab()
                findViewById<ImageView>(R.id.img_me).setImageResource(R.mipmap.tabbar_wode_02)
                findViewById<TextView>(R.id.tv_me).setTextColor(Color.parseColor("#0062FF"))
                if(mMeFragment.isAdded){
                    transaction?.show(mMeFragment)
                }else{
                    transaction?.add(R.id.fl_container,mMeFragment)
                }
            }
        }

        // commit is asynchronous, so the chosen fragment may not report isAdded until the
        // transaction has executed. onResume guards its home fragment calls with isAdded for this
        // reason.
        transaction.commit()
    }

    private fun setFragmentSelected(index:Int){
        // Uses the same hide-then-show-or-add steps as initFragment but does no tab styling, since
        // the click handlers in initEvent restyle the bar themselves around this call.
        var transaction = supportFragmentManager.beginTransaction()
        hideAllFragment(transaction)
        when(index){
            0->{
                if(mHomeFragment != null){
                    if(mHomeFragment.isAdded){
                        transaction?.show(mHomeFragment)
                    }else{
                        transaction?.add(R.id.fl_container,mHomeFragment)
                    }
                }
            }
            1->{
                if(mAppFragment != null){
                    if(mAppFragment.isAdded){
                        transaction?.show(mAppFragment)
                    }else{
                        transaction?.add(R.id.fl_container,mAppFragment)
                    }
                }
            }
            2->{
                if(mStatisticsFragment != null){
                    if(mStatisticsFragment.isAdded){
                        transaction?.show(mStatisticsFragment)
                    }else{
                        transaction?.add(R.id.fl_container,mStatisticsFragment)
                    }
                }
            }
            3->{
                if(mMsgFragment != null){
                    if(mMsgFragment.isAdded){
                        transaction?.show(mMsgFragment)
                    }else{
                        transaction?.add(R.id.fl_container,mMsgFragment)
                    }
                }
            }
            4->{
                if(mMeFragment != null){
                    if(mMeFragment.isAdded){
                        transaction?.show(mMeFragment)
                    }else{
                        transaction?.add(R.id.fl_container,mMeFragment)
                    }
                }
            }
        }
        transaction.commit()
    }

    private fun hideAllFragment(transcation: FragmentTransaction){
        // Only fragments already added are hidden. A fragment that was never selected stays out of
        // the container until its tab is first chosen.
        if(mHomeFragment.isAdded){
            transcation?.hide(mHomeFragment)
        }
        if(mAppFragment.isAdded){
            transcation?.hide(mAppFragment)
        }

        if(mStatisticsFragment.isAdded){
            transcation?.hide(mStatisticsFragment)
        }
        if(mMsgFragment.isAdded){
            transcation?.hide(mMsgFragment)
        }
        if(mMeFragment.isAdded){
            transcation?.hide(mMeFragment)
        }
    }

    private fun normalTab(){
        // Resets all five tabs to their unselected icon and grey #888888 text. Callers then
        // highlight a single tab, so exactly one appears selected.
        var imgHome = this.findViewById<ImageView>(R.id.img_home)
        var tvHome = this.findViewById<TextView>(R.id.tv_home)

        imgHome.setImageResource(R.mipmap.tabbar_home_01)
        tvHome.setTextColor(Color.parseColor("#888888"))

        var imgApp = this.findViewById<ImageView>(R.id.img_app)
        var tvApp =this.findViewById<TextView>(R.id.tv_app)
        imgApp.setImageResource(R.mipmap.tabbar_yingyong_01)
        tvApp.setTextColor(Color.parseColor("#888888"))

        var imgStatistics = this.findViewById<ImageView>(R.id.img_statistic)
        var tvStatistics = this.findViewById<TextView>(R.id.tv_statistic)
        imgStatistics.setImageResource(R.mipmap.tabbar_tongji_01)
        tvStatistics.setTextColor(Color.parseColor("#888888"))

        var imgMsg = this.findViewById<ImageView>(R.id.img_msg)
        var tvMsg = this.findViewById<TextView>(R.id.tv_msg)
        imgMsg.setImageResource(R.mipmap.tabbar_massage_01)
        tvMsg.setTextColor(Color.parseColor("#888888"))

        var imgMe = this.findViewById<ImageView>(R.id.img_me)
        var tvMe = this.findViewById<TextView>(R.id.tv_me)
        imgMe.setImageResource(R.mipmap.tabbar_wode_01)
        tvMe.setTextColor(Color.parseColor("#888888"))

    }

    /**
     * Maps server-provided item ids to screens, and ids not listed do nothing. Most branches pass
     * activity!!, which throws if activity is null. "101" and "87" pass this activity directly
     * instead. "5" opens AllowanceListActivity with a plain intent, while "7" opens the same
     * screen through start with 2.
     */
    fun appClick(item: HomeItemEntity){
        //入场登记 车辆列表 收费 售后申请 补贴审核 售后审核 矿补 售后补贴
        when(item.id){
            "1"->{
                //入场登记
                EnterRegistActivity.start(activity!!,0,fromDetail = false)
            }
            "2"->{
                // Opens the vehicle list with index 1. planClick id "1" opens this same screen, so
                // both routes land on the same list.
                VehicleListActivity.start2Index(activity!!,1)
            }
            "3"->{
                //  收费
                FeeRecordListActivity.start(activity!!,1)
            }
            "4"->{
                //  售后申请
                startActivity(Intent(activity!!, Apply4SubsidiesActivity::class.java))
            }
            "5"->{
                //售后审核
                startActivity(Intent(activity!!, AllowanceListActivity::class.java))
            }
            "6"->{
                //售后补贴
                startActivity(Intent(activity!!, Apply4SSubsidiesActivity::class.java))
            }
            "7"->{
                //矿补审核
                AllowanceListActivity.start(activity!!,2)
            }
            "8"->{
                // 售后补贴
                startActivity(Intent(activity!!, AllowanceReceiveActivity::class.java))
            }
            "101"->{
                CentralSettlementMonitorActivity.start(this)
            }
            "74"->{
                InspectionListActivity.start(activity!!)
            }
            "15"->{
                RepairRecordList.start(activity!!)
            }
            "87"->{
                //电子合同
                ManageListActivity.start(this)
            }
            "67"->{
                //用电统计
                ElectricityActivity.start(activity!!)
            }
            "80"->{
                //抄表
                MeterReadingActivity.start(activity!!)
            }
            "68"->{
                //电子合同
                AgreementListActivity.start(activity!!)
            }
            "69"->{
                //电子对账
                BillListActivity.start(activity!!)
            }
            "17"->{
                StatisticsActivity.start(activity!!)
            }

        }

    }
    fun planClick(item: Plan){
        // Plan ids reuse several list screens with a different second argument. For example, "4"
        // opens BillListActivity with 1 and "5" opens it with 3, while "6" opens
        // AgreementListActivity with 3. Ids not listed are ignored.
        when(item.id){
            "1"->{
                //车辆列表
                VehicleListActivity.start2Index(activity!!,1)
            }
            "2"->{
                //收费记录
                FeeRecordListActivity.start(activity!!,1)
            }
            "3"->{
                //维修记录
                RepairRecordList.start(activity!!)
            }
            "4"->{
                //电子对账
                BillListActivity.start(activity!!,1)
            }
            "5"->{
                //资金流水
                BillListActivity.start(activity!!,3)
            }
            "6"->{
                //用电结算
                AgreementListActivity.start(activity!!,3)
            }

        }
    }

    /**
     * Called at the end of onCreate on every path, including after checkLogin fails. It runs after
     * the fragments and requests have been set up.
     */
    private fun showLoadDialog() {
    }

}
