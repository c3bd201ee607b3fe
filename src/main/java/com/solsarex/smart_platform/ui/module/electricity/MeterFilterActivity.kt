/*
 * Lets the user edit a meter search filter and returns it to the caller. A caller launches it
 * through start with a Search object, which arrives as the params extra and is shown by refreshUi.
 * It is then edited in place: device type through a bottom dialog, region through StallActivity,
 * and operator through MembersActivity, whose results come back in onActivityResult. Confirming
 * returns the same Search under the data extra with RESULT_OK, and resetting swaps in an empty
 * Search. When no params extra arrives, params stays null, so every edit made through params?. is
 * dropped until a reset creates one.
 */
package com.solsarex.smart_platform.ui.module.electricity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.ui.module.agreement.MembersActivity
import com.solsarex.smart_platform.ui.module.user_center.StallActivity
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

import java.io.Serializable

class MeterFilterActivity : ToolbarActivity() {

    /** 搜索参数 */
    class Search : Serializable {
        /**
         * Region ids passed to StallActivity as the current selection and replaced by the ids a
         * region result returns.
         */
        var areaIds: ArrayList<String>? = null   //地区
        var fullName: String? = null            //地区名称
        /**
         * null means all types; the dialog writes "0" for water meters and "2" for electricity
         * meters, and refreshUi maps only these two codes back to labels.
         */
        var deviceType: String? = null        //设备类型
        var keyword: String? = null            //关键字
        /**
         * Sent to MembersActivity as the id extra, and set together with operator from the
         * returned UserInfo.
         */
        var operatorId: String? = null        //管理员
        var operator: String? = null        //管理员
    }

    /**
     * Shared state that every picker changes in place and that refreshUi renders.
     */
    var params: Search? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_filter)
        setToolbarTitle("筛选")

        // The cast assumes the caller sent a Search, as start does; refreshUi runs here only when
        // the extra is present.
        val data = intent.getSerializableExtra("params")
        if (data != null) {
            this.params = data as Search
            refreshUi()
        }

        initEvent()
    }

    fun initEvent() {
        findViewById<LinearLayout>(R.id.view_type).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val items = arrayListOf("全部", "水表", "电表")
                val dialog = BottomSelectDialog(activity!!, "设备类型", items)
                dialog.setListener(object : BottomSelectDialog.Listener {
                    override fun onSelect(index: Int) {
                        // The index follows the items list: 0 clears the filter, and 1 and 2 store
                        // type codes. The label is set directly rather than through refreshUi, so
                        // it changes even when params is null.
                        if (index == 0) {
                            params?.deviceType = null
                            (findViewById<TextView>(R.id.tv_type)).text = "全部"
                        } else if (index == 1) {
                            params?.deviceType = "0"
                            (findViewById<TextView>(R.id.tv_type)).text = "水表"
                        } else if (index == 2) {
                            params?.deviceType = "2"
                            (findViewById<TextView>(R.id.tv_type)).text = "电表"
                        }
                    }
                })
                dialog.show()
            }
        })

        findViewById<LinearLayout>(R.id.view_region).setOnClickListener {
            StallActivity.start(this, 1, params?.areaIds, 1)
        }

        findViewById<LinearLayout>(R.id.view_merchant).setOnClickListener {
            var intent = Intent(this, MembersActivity::class.java)
            // The id extra is added only when params exists; request code 116 routes the chosen
            // user to the matching branch of onActivityResult.
            intent.action = "160"
            if (params != null) {
                intent.putExtra("id", params?.operatorId)
            }
            startActivityForResult(intent, 116)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers leave params unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            104 -> {//选择地区
                val result = data?.getSerializableExtra("data") as StallActivity.StallResult
                var strValue = ""
                // Names are joined with commas and no trailing separator, so ["A","B","C"] gives
                // "A,B,C"; a null list leaves an empty string, which refreshUi shows as all.
                result.names?.forEachIndexed { i, it ->
                    if (i == result.names!!.size - 1) {
                        strValue = strValue + it
                    } else {
                        strValue = strValue + it + ","
                    }
                }
                params?.fullName = strValue
                params?.areaIds = result.ids
                refreshUi()
            }
            116 -> { // 选择用户
                if (data == null) return
                // Both a missing user and a null params skip the update.
                val user = data.getSerializableExtra("data") as UserInfo?
                if (params != null && user != null) {
                    params?.operatorId = user.id
                    params?.operator = user.nick_name
                    refreshUi()
                }
            }
        }
    }

    /**
     * Writes params to the three labels and also attaches the confirm and reset listeners,
     * replacing those set by earlier calls.
     */
    fun refreshUi() {
        if (params != null) {
            if (params?.fullName == null || params?.fullName!!.isEmpty()) {
                (findViewById<TextView>(R.id.tv_region)).text = "全部"
            }
            if (params?.fullName != null && params?.fullName!!.isNotEmpty()) {
                (findViewById<TextView>(R.id.tv_region)).text = params?.fullName
            }
            if (params?.deviceType == null || params?.deviceType!!.isEmpty()) {
                (findViewById<TextView>(R.id.tv_type)).text = "全部"
            }
            // A code other than "0" or "2" leaves the label as it was.
            if (params?.deviceType != null) {
                if ("0" == params?.deviceType!!) {
                    (findViewById<TextView>(R.id.tv_type)).text = "水表"
                } else if ("2" == params?.deviceType!!) {
                    (findViewById<TextView>(R.id.tv_type)).text = "电表"
                }
            }
            if (params?.operator == null || params?.operator!!.isEmpty()) {
                (findViewById<TextView>(R.id.tv_staff_member)).text = "全部"
            }
            if (params?.operator != null) {
                (findViewById<TextView>(R.id.tv_staff_member)).text = params?.operator
            }
        }

        //确定
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            var data = Intent()
            // params is returned as the same object the pickers edited, or null when none was ever
            // set.
            data.putExtra("data", params)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        //重置
        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener {
            // Reset clears every field in memory but returns nothing to the caller until confirm
            // is pressed.
            params = Search()
            refreshUi()
        }
    }

    companion object {
        fun start(activity: Activity, params: Search) {
            val intent = Intent(activity, MeterFilterActivity::class.java)
            intent.putExtra("params", params)
            // The caller must match request code 139 in its own onActivityResult to read the data
            // extra.
            activity.startActivityForResult(intent, 139)
        }
    }
}
