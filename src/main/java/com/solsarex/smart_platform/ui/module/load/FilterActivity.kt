/*
 * Edits a LoadListActivity.Search filter on a form and returns it to the caller. The Search
 * arrives in the "search" extra. Every handler changes the shared mSearch, and refreshUi redraws
 * all fields from it, also deriving payState from payStateIndex. Stall and merchant choices come
 * back through onActivityResult, and pay state and dates come from dialogs. Because payState is
 * set only in refreshUi, each change to payStateIndex must be followed by refreshUi before
 * confirming.
 */
package com.solsarex.smart_platform.ui.module.load

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.ui.module.enter_register.MerchantListActivity
import com.solsarex.smart_platform.ui.module.user_center.StallActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils

import java.text.SimpleDateFormat
import java.util.Calendar

class FilterActivity : ToolbarActivity() {
    /**
     * Default instance so the field is non-null before onCreate. It is replaced from the intent
     * and again on reset, so listeners must read mSearch rather than hold on to the object.
     */
    var mSearch = LoadListActivity.Search()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_filter)
        setToolbarTitle("筛选")
        // The cast assumes the launcher put a Search under "search", as start does.
        mSearch = intent.getSerializableExtra("search") as LoadListActivity.Search
        val sellerType = SpUtils.getString("sp_user_type")
        val ll = findViewById<LinearLayout>(R.id.ll_only_see_pre)
        // The only-see-pre row is shown only when the stored user type is exactly "2"; any other
        // value, or none, hides it.
        if (sellerType == "2") {
            ll.visibility = View.VISIBLE
        } else {
            ll.visibility = View.GONE
        }
        // Runs before the switch listener is attached, so setting the switch here does not reach
        // that listener.
        refreshUi()
        findViewById<LinearLayout>(R.id.view_pay_state).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                MaterialDialog.Builder(this@FilterActivity)
                        .items("全部", "未付款", "已付款")
                        .itemsCallbackSingleChoice(mSearch.payStateIndex, object : MaterialDialog.ListCallbackSingleChoice {
                            override fun onSelection(dialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence?): Boolean {
                                // Only the index is stored here; refreshUi turns it into payState.
                                mSearch.payStateIndex = which
                                refreshUi()
                                return true
                            }
                        }).show()
            }
        })
        findViewById<LinearLayout>(R.id.view_stall).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The chosen stalls are read in onActivityResult as a StallResult under request
                // code 104.
                StallActivity.start(this@FilterActivity, 1, mSearch.regionId, 1)
            }
        })
        findViewById<LinearLayout>(R.id.view_merchant).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The chosen merchant is read in onActivityResult as a Stall under request code
                // 135.
                MerchantListActivity.start(this@FilterActivity,mSearch.sellerId,true)
            }
        })
        findViewById<LinearLayout>(R.id.view_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dateSelectUtils = DateSelectUtils(this@FilterActivity, false)
                dateSelectUtils.showDateDialog(mSearch.startDate, mSearch.endDate, object : DateSelectUtils.Listener {
                    override fun onConfirm(startDate: String, endDate: String) {
                        // Start and end date must fall within the same year
                        val calendar = Calendar.getInstance()
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                        // Both strings are parsed with the yyyy-MM-dd pattern and only their YEAR
                        // fields are compared, so a range crossing into a new year is refused
                        // however short it is.
                        calendar.setTime(simpleDateFormat.parse(startDate))
                        val startYear: Int = calendar.get(Calendar.YEAR)
                        calendar.setTime(simpleDateFormat.parse(endDate))
                        val endYear: Int = calendar.get(Calendar.YEAR)
                        // On rejection the dialog stays open and mSearch keeps its old dates.
                        if (startYear != endYear) {
                            ToastUtils.show("只能查询同一年的时间范围")
                        } else {
                            mSearch.startDate = startDate
                            mSearch.endDate = endDate
                            refreshUi()
                            dateSelectUtils.dismiss()
                        }
                    }
                })
            }
        })
        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A fresh Search resets every filter at once, including dates, region and
                // subscription.
                mSearch = LoadListActivity.Search()
                refreshUi()
            }
        })
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent()
                // The result uses the key "params", not the "search" key used on the way in.
                intent.putExtra("params", mSearch)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        (findViewById<View>(R.id.sv_only_see_pre) as Switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    mSearch.isSubscribe = "1"
                } else {
                    // Unchecked stores null rather than "0". refreshUi checks the switch only for
                    // "1".
                    mSearch.isSubscribe = null
                }
            }
        })
    }

    /**
     * An empty or null startDate clears the date text. An empty fullName or sellerId shows the all
     * label. The merchant label is taken from merchant but tested on sellerId, so both must be set
     * together.
     */
    fun refreshUi() {
        if (mSearch.startDate == null || mSearch.startDate!!.length == 0) {
            (findViewById<View>(R.id.tv_date) as TextView).text =""
        } else {
            (findViewById<View>(R.id.tv_date) as TextView).text = mSearch.startDate + "  -  " + mSearch.endDate
        }
        if (mSearch.fullName == null || mSearch.fullName!!.length == 0) {
            (findViewById<View>(R.id.tv_stall_name) as TextView).text = "全部"
        } else {
            (findViewById<View>(R.id.tv_stall_name) as TextView).text = mSearch.fullName
        }
        if (mSearch.sellerId == null || mSearch.sellerId!!.length == 0) {
            (findViewById<View>(R.id.tv_merchant) as TextView).text = "全部"
        } else {
            (findViewById<View>(R.id.tv_merchant) as TextView).text = mSearch.merchant
        }
        // Maps index 0 to null, 1 to "0" and 2 to "1". An index outside 0..2 leaves both payState
        // and the label unchanged.
        if (mSearch.payStateIndex == 0) {
            mSearch.payState = null
            (findViewById<View>(R.id.tv_pay_state) as TextView).text = "全部"
        } else if (mSearch.payStateIndex == 1) {
            mSearch.payState = "0"
            (findViewById<View>(R.id.tv_pay_state) as TextView).text = "未付款"
        } else if (mSearch.payStateIndex == 2) {
            mSearch.payState = "1"
            (findViewById<View>(R.id.tv_pay_state) as TextView).text = "已付款"
        }
        (findViewById<View>(R.id.sv_only_see_pre) as Switch).isChecked = mSearch.isSubscribe == "1"
    }

    companion object {
        fun start(activity: Activity, search: LoadListActivity.Search) {
            val intent = Intent(activity, FilterActivity::class.java)
            intent.putExtra("search", search)
            activity.startActivityForResult(intent, 165)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == 104) {
            val stallResult = data?.getSerializableExtra("data") as StallActivity.StallResult
            var fullName = ""
            // Joins the names with commas, with none after the last: A, B, C gives "A,B,C". A null
            // names list leaves fullName empty, which shows as all, while regionId is still
            // replaced.
            stallResult.names?.forEachIndexed { index: Int, s: String ->
                if (index == stallResult.names!!.size - 1) {
                    fullName += s
                } else {
                    fullName += s + ","
                }
            }
            mSearch.fullName = fullName
            mSearch.regionId = stallResult.ids
            refreshUi()
        } else if (requestCode == 135) {
            val stall = data?.getSerializableExtra("data") as Stall
            mSearch.sellerId = stall.sellerId
            mSearch.merchant = stall.merchant
            refreshUi()
        }
    }
}
