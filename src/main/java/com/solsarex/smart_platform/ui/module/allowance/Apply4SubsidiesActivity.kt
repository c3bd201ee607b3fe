/*
 * Runs an allowance registration screen in which the user reads a vehicle's plate and weight from
 * a bound weighbridge and submits them with a phone number. Startup calls getUserBw, which stores
 * the bound weighbridge in bridgeEntity and shows its name, or opens a prompt to set one when the
 * API reports code 500. getCarInfo needs bridgeEntity and fills carInfoEntity, which the confirm
 * button then sends through AllowanceService.bingBw. Results from other screens either fill the
 * phone field or bind a newly chosen weighbridge, which is held in pendingBridge until setBw
 * succeeds.
 */
package com.solsarex.smart_platform.ui.module.allowance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllowanceDetailEntity
import com.solsarex.smart_platform.entity.BridgeEntity
import com.solsarex.smart_platform.entity.CarInfoEntity
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.ui.module.weighbridge.SetWeighbridgeActivity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.HttpObserver

class Apply4SubsidiesActivity : ToolbarActivity() {

    /**
     * Reading an unassigned lateinit property throws UninitializedPropertyAccessException, so
     * getCarInfo checks this first.
     */
    fun bridgeEntityInited() = ::bridgeEntity.isInitialized
    /**
     * Assigned only when getUserBw or setBw succeeds.
     */
    lateinit var bridgeEntity: BridgeEntity
    /**
     * Null until getCarInfo succeeds; the confirm button refuses to submit while it is null.
     */
    var carInfoEntity: CarInfoEntity? = null
    /**
     * Written in onActivityResult and cleared in setBw's success callback, so bridgeEntity changes
     * only after the server accepts the binding.
     */
    private var pendingBridge: BridgeEntity? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allowance)
        initToolbar()
        initEvent()
        // Runs at startup so the weighbridge label is filled and a missing binding is prompted
        // before any plate can be read.
        getUserBw()
    }

    private fun initToolbar() {
        val toolbarView = layoutInflater.inflate(R.layout.toolbar_allowance, null)
        setToolbarContainer(toolbarView)
        toolbarView.findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }

        toolbarView.findViewById<View>(R.id.iv_recode).setOnClickListener {
            val intent = Intent(this, AllowanceListActivity::class.java)
            startActivity(intent)
        }
    }

    fun initEvent() {
        findViewById<LinearLayout>(R.id.ll_to_set_bw).setOnClickListener {
            SetWeighbridgeActivity.start(this)
        }

        //读取车牌
        findViewById<RoundLinearLayout>(R.id.btn_plat).setOnClickListener {
            getCarInfo()
        }

        //确定登记
        findViewById<RoundTextView>(R.id.tv_ok).setOnClickListener {
            // Guards the non-null assertions below; without a read plate only a toast asking for
            // the plate number is shown.
            if (carInfoEntity == null) {
                ToastUtils.showShort("请先获取车牌号")
                return@setOnClickListener
            }
            // Sends the plate and weight read from the weighbridge together with the phone text as
            // typed. On success it opens AllowanceDetailActivity with the returned id and true,
            // then finishes so that Back does not return to the filled form.
            AllowanceService
                .bingBw(carInfoEntity!!.carNumber!!, carInfoEntity!!.enterWeight, findViewById<EditText>(R.id.edit_phone).text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<AllowanceDetailEntity>(){
                    override fun onSucceed(t: AllowanceDetailEntity?) {
                        ToastUtils.showShort("登记成功")
                        t?.let { AllowanceDetailActivity.start(this@Apply4SubsidiesActivity, it.id!!,true) }
                        finish()

                    }

                    override fun showProgressDialog(): Context = this@Apply4SubsidiesActivity

                })

        }

        findViewById<ImageView>(R.id.iv_qr).setOnClickListener{
            Scan2Activity.start(this)
        }
    }

    /**
     * 获取车辆信息
     */
    fun getCarInfo() {
        // A plate can only be read once a weighbridge is known, so this shows a toast asking the
        // user to set one.
        if (!bridgeEntityInited()) {
            ToastUtils.showShort("请先设置地磅")
            return
        }
        // A null result leaves carInfoEntity and the plate boxes unchanged.
        AllowanceService
            .getCarInfo(bridgeEntity.id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CarInfoEntity>() {
                override fun onSucceed(t: CarInfoEntity?) {
                    t?.let {
                        carInfoEntity = it
                        setPlat(it.carNumber)
                        // A weight of "1200" is shown as "1200kg".
                        findViewById<TextView>(R.id.tv_weight).setText(it.enterWeight + "kg")
                    }
                }

                override fun showProgressDialog(): Context = this@Apply4SubsidiesActivity

            })
    }

    /**
     * 获取当前信息地磅绑定信息
     */
    fun getUserBw() {
        AllowanceService
            .getCurrentBw()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<BridgeEntity>() {
                override fun onSucceed(t: BridgeEntity?) {

                    t?.let {
                        bridgeEntity = it
                        initBwView()
                    }
                }

                override fun onApiException(context: Context?, code: Int?, errMsg: String?, t: BridgeEntity?) {
                    // Calling super first keeps the default error handling before the
                    // code-specific branch.
                    super.onApiException(context, code, errMsg, t)
                    //特殊处理 设置地磅
                    code?.let {
                        // Only code 500 opens the prompt; other codes get just the default
                        // handling.
                        if (it == 500){
                            toSet()
                        }
                    }
                }

                override fun showProgressDialog(): Context = this@Apply4SubsidiesActivity

                override fun showToast(): Boolean = false

            })
    }

    fun initBwView() {
        if (bridgeEntity == null) return
        findViewById<TextView>(R.id.tv_bw).text = "当前地磅：${bridgeEntity.bwName}"
    }

    fun toSet() {
        // Only onConfirm is overridden, so dismissing the dialog leaves the screen without a
        // weighbridge.
        val customConfirmDialog = CommonConfirmDialog(this, "温馨提示", "请设定地磅道闸")
        customConfirmDialog.show()
        customConfirmDialog.setListener(object : CommonConfirmDialog.Listener {
            override fun onConfirm() {
                SetWeighbridgeActivity.start(this@Apply4SubsidiesActivity)
            }
        })
    }


    /**
     * 设置车牌
     */
    fun setPlat(str: String?) {

        // A null plate leaves all boxes unchanged.
        str?.let {
            val platTvList = arrayOf(
                findViewById<RoundTextView>(R.id.tv_1),
                findViewById<RoundTextView>(R.id.tv_2),
                findViewById<RoundTextView>(R.id.tv_3),
                findViewById<RoundTextView>(R.id.tv_4),
                findViewById<RoundTextView>(R.id.tv_5),
                findViewById<RoundTextView>(R.id.tv_6),
                findViewById<RoundTextView>(R.id.tv_7)
            )

            var tvIndex = 0
            // Fills one box per character up to seven. For example "ABC1234" fills tv_1 through
            // tv_7, while an eight-character plate shows its first seven characters and drops the
            // eighth.
            for (c in str) {
                if (tvIndex >= platTvList.size) break
                platTvList[tvIndex].text = c.toString()
                tvIndex ++
            }

            // Applies to plates of seven or fewer characters; tv_7 shows this hint only while it
            // has no text, such as for a six-character plate.
            if (str.length < 8) findViewById<RoundTextView>(R.id.tv_7).hint = "新"
        }


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        // A result with code 113 carries a "result" string that replaces the phone field.
        if (requestCode == 113 && data != null) {
            val result = data.getStringExtra("result")
            result?.let {
                findViewById<EditText>(R.id.edit_phone).setText(it)
            }
        }else if (requestCode == 120 && data != null) {
            val serializeData = data.getSerializableExtra("data")
            serializeData?.let {
                // Held until the bind request succeeds, so that initBwView, run on success, shows
                // the newly chosen weighbridge name.
                val chosen = serializeData as BridgeEntity
                pendingBridge = chosen
                setBw(chosen.id!!)
            }
        }

    }

    /**
     * 设置默认地磅
     */
    fun setBw(id: String) {

        // Uses the one-argument bingBw overload with only the weighbridge id; the response body is
        // ignored.
        AllowanceService
            .bingBw(id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {

                override fun onSucceed(t: Any?) {
                    ToastUtils.showShort("设置地磅成功")
                    // Clearing the field stops a later success from applying a stale selection; if
                    // it was already null, bridgeEntity stays as it was.
                    pendingBridge?.let { bridgeEntity = it }
                    pendingBridge = null
                    // Refreshes the label from bridgeEntity, which now holds the selection.
                    initBwView()
                }

                override fun showProgressDialog(): Context = this@Apply4SubsidiesActivity

                // Unlike getUserBw, which returns false here, this request keeps the observer's
                // default toast behaviour.
                override fun showToast(): Boolean = true

            })
    }


}
