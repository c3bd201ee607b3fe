/*
 * Edits a Search filter object. The caller passes it in under "params" using request code 138; the
 * user changes the merchant, date-range and stall selections; and the confirm button returns the
 * edited object under "params" with RESULT_OK. Merchant and stall choices arrive through
 * onActivityResult and the date range through a dialog callback. Each change writes into
 * mSearchParams and then calls refreshUi, which redraws the three summary rows from it.
 * mSearchParams is the screen's only state, and reset replaces it with an empty Search.
 */
package com.solsarex.smart_platform.ui.module.agreement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.ui.module.enter_register.MerchantListActivity
import com.solsarex.smart_platform.ui.module.user_center.StallActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar

class AgreementFilterActivity : ToolbarActivity() {
    /**
     * onCreate replaces this with the caller's object; the default exists only until then.
     */
    var mSearchParams = Search()

    companion object {
        fun start(activity: Activity, params: Search) {
            val intent = Intent(activity, AgreementFilterActivity::class.java)
            intent.putExtra("params", params)
            activity.startActivityForResult(intent, 138)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement_filter)
        setToolbarTitle("筛选")
        // A missing extra or one of another type makes this cast fail, so callers are expected to
        // go through start.
        mSearchParams = intent.getSerializableExtra("params") as Search
        refreshUi()
        initEvent()
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.view_merchant).setOnClickListener {
            MerchantListActivity.start(this, mSearchParams.sellerId, true)
        }
        findViewById<LinearLayout>(R.id.view_date).setOnClickListener {
            val dialog = DateSelectUtils(this, false)
            dialog.showDateDialog(
                mSearchParams.startDate,
                mSearchParams.endDate,
                object : DateSelectUtils.Listener {
                    // Both strings are parsed with the pattern yyyy-MM-dd and only their years are
                    // compared. A range that crosses into a new year is refused with a toast and
                    // the dialog stays open so the user can choose again. With equal years, both
                    // dates are stored, the rows are redrawn and the dialog closes.
                    override fun onConfirm(startDate: String, endDate: String) {
                        val cst = Calendar.getInstance()
                        val format = SimpleDateFormat("yyyy-MM-dd")
                        cst.time = format.parse(startDate)
                        val startYear = cst[Calendar.YEAR]
                        cst.time = format.parse(endDate)
                        val endYear = cst[Calendar.YEAR]
                        if (startYear != endYear) {
                            ToastUtils.show("只能查询同一年的时间范围")
                        } else {
                            mSearchParams.startDate = startDate
                            mSearchParams.endDate = endDate
                            refreshUi()
                            dialog.dismiss()
                        }
                    }
                })
        }
        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener {
            // Reset clears every field, including keyword and regionId, which came in from the
            // caller, and not only the rows shown here. Nothing is sent back until confirm is
            // pressed.
            mSearchParams = Search()
            refreshUi()
        }
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            val intent = Intent()
            intent.putExtra("params", mSearchParams)
            setResult(RESULT_OK, intent)
            finish()
        }

        findViewById<LinearLayout>(R.id.view_stall).setOnClickListener {
            StallActivity.start(this, 1, mSearchParams.regionId, 1)
        }

    }

    /**
     * Serializable, so the filter can travel in Intent extras in both directions. Every field is
     * nullable, and refreshUi shows its default text whenever sellerId, startDate or fullName is
     * null or empty.
     */
    class Search : Serializable {
        var sellerId: String? = null
        var startDate: String? = null
        var endDate: String? = null
        var keyword: String? = null
        var merchant: String? = null
        var fullName: String? = null
        var regionId: ArrayList<String>? = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // A result with request code 135 is read as a Stall, and its sellerId and merchant replace
        // the current merchant filter.
        if (requestCode == 135) {
            val stall = data?.getSerializableExtra("data") as Stall
            mSearchParams.sellerId = stall.sellerId
            mSearchParams.merchant = stall.merchant
            refreshUi()
        } else if (requestCode == 104) {
            // A result with request code 104 is read as a StallActivity.StallResult: its names
            // become the display text and its ids become regionId.
            val result = data?.getSerializableExtra("data") as StallActivity.StallResult
            // Names are joined with commas and no trailing comma, so ["A", "B", "C"] gives
            // "A,B,C". A null names list leaves "" and the stall row falls back to its default
            // text, while ids are stored either way.
            var text = ""
            result.names?.let {
                it.forEachIndexed { index, s ->
                    if (index == it.size - 1) {
                        text += s
                    } else {
                        text += "$s,"
                    }
                }
            }
            mSearchParams.fullName = text
            mSearchParams.regionId = result.ids
            refreshUi()
        }
    }


    /**
     * The merchant row is chosen by sellerId rather than by the merchant name. The date row stays
     * empty unless startDate is set, and otherwise shows startDate and endDate separated by "  -
     * ". The stall row shows the default text whenever fullName is empty.
     */
    fun refreshUi() {
        val sellerId = mSearchParams.sellerId
        findViewById<TextView>(R.id.tv_merchant).text =
            if (sellerId.isNullOrEmpty()) "全部" else mSearchParams.merchant

        val startDate = mSearchParams.startDate
        findViewById<TextView>(R.id.tv_date).text =
            if (startDate.isNullOrEmpty())
                ""
            else
                mSearchParams.startDate +
                        "  -  " + mSearchParams.endDate

        val fullName = mSearchParams.fullName
        findViewById<TextView>(R.id.tv_stall_name).text =
            if (fullName.isNullOrEmpty()) "全部" else mSearchParams.fullName

    }

}
