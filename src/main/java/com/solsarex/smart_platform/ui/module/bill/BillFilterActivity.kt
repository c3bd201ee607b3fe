/*
 * Edits a bill search filter. It receives a Search from start under request code 140 and returns
 * the edited copy as its result when the user confirms. mSearchParams is the only state. The date
 * pickers write to it directly, while region, stall and merchant picks come back from other
 * screens through onActivityResult. Each change then calls refreshUI, which redraws every field
 * from mSearchParams. Leaving without confirming sends no result, so the caller keeps its old
 * filter.
 */
package com.solsarex.smart_platform.ui.module.bill

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.ui.module.enter_register.MerchantListActivity
import com.solsarex.smart_platform.ui.module.enter_register.StallSelectActivity
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2
import kotlinx.android.synthetic.main.activity_bill_filter.*
import java.io.Serializable

class BillFilterActivity : ToolbarActivity() {

    /**
     * Replaced in onCreate by the caller's filter before the first refreshUI.
     */
    var mSearchParams = Search()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_filter)
        setToolbarTitle("筛选")
        // The "params" extra must hold a Search; start always puts one there.
        mSearchParams = intent.getSerializableExtra("params") as Search
        refreshUI()
        initEvent()
    }

    private fun initEvent() {
        // Passes the current area so the picker can start from it. The pick comes back in
        // onActivityResult as either a region or a stall.
        view_region.setOnClickListener {
            StallSelectActivity.start(
                this@BillFilterActivity,
                mSearchParams.areaId,
                true
            )
        }

        view_merchant.setOnClickListener {
            MerchantListActivity.start(
                this@BillFilterActivity,
                mSearchParams.sellerId,
                true
            )
        }

        // Both date fields use the same picker set up with six true flags and the yyyy-MM-dd
        // HH:mm:ss format. The picker starts from the text already shown, and the confirmed value
        // is stored first and then displayed.
        view_date.setOnClickListener {
            val dateSelectUtils = DateSelectUtils2(
                this, booleanArrayOf(true, true, true, true, true, true),
                "yyyy-MM-dd HH:mm:ss"
            )
            dateSelectUtils.showDateDialog(
                tv_date.text.toString(),
                object : DateSelectUtils2.Listener {
                    override fun onConfirm(date: String?) {
                        mSearchParams.startDate = date
                        tv_date.text = mSearchParams.startDate
                    }
                }
            )
        }

        view_date_end.setOnClickListener {
            val dateSelectUtils = DateSelectUtils2(
                this, booleanArrayOf(true, true, true, true, true, true),
                "yyyy-MM-dd HH:mm:ss"
            )
            dateSelectUtils.showDateDialog(
                tv_date_end.text.toString(),
                object : DateSelectUtils2.Listener {
                    override fun onConfirm(date: String?) {
                        mSearchParams.endDate = date
                        tv_date_end.text = mSearchParams.endDate
                    }
                }
            )
        }

        // Reset clears every field to null. Until confirm is tapped this changes only this screen,
        // and region and merchant then show the "all" placeholder.
        tv_reset.setOnClickListener {
            mSearchParams = Search()
            refreshUI()
        }

        // Returns the whole Search under "params", the key the caller also uses in start.
        tv_confirm.setOnClickListener {
            val intent = Intent()
            intent.putExtra("params", mSearchParams)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    private fun refreshUI() {
        // If an area is set, the region shows areaName, plus "-" and propertyName when a stall was
        // picked. For example, area "A" with property "12" shows "A-12", and area "A" with no
        // property shows "A".
        if (!isIdEmpty(mSearchParams.areaId)) {
            tv_region.text = mSearchParams.areaName +
                    if (mSearchParams.propertyName.isNullOrEmpty()) "" else "-" + mSearchParams.propertyName
        } else {
            tv_region.text = "全部"
        }
        tv_merchant.text = if (mSearchParams.sellerId.isNullOrEmpty()) "全部" else mSearchParams.merchant
        // Null dates set the text to null, which leaves the date fields blank after a reset.
        tv_date.text = mSearchParams.startDate
        tv_date_end.text = mSearchParams.endDate
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks return early and leave the filter unchanged.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == 104) {
            // A whole-region pick sets the area and clears the stall fields, so the region text
            // loses its suffix. A stall pick sets both the stall and the area it belongs to.
            if (data?.getBooleanExtra("is_region", false) == true) {
                val region = data.getSerializableExtra("region") as Region
                mSearchParams.areaId = region.regionId
                mSearchParams.areaName = region.regionName
                mSearchParams.propertyId = null
                mSearchParams.propertyName = null
            } else {
                val stall = data?.getSerializableExtra("data") as Stall
                mSearchParams.propertyId = stall.id
                mSearchParams.propertyName = stall.code
                mSearchParams.areaId = stall.regionId
                mSearchParams.areaName = stall.regionName
            }
            refreshUI()
        } else if (requestCode == 135) { // merchant
            val stall = data?.getSerializableExtra("data") as Stall
            mSearchParams.sellerId = stall.sellerId
            mSearchParams.merchant = stall.merchant
            refreshUI()
        }
    }

    companion object {
        fun start(activity: Activity, params: Search) {
            val intent = Intent(activity, BillFilterActivity::class.java)
            intent.putExtra("params", params)
            // The caller must handle request code 140 and read "params" from the result.
            activity.startActivityForResult(intent, 140)
        }
    }

    /**
     * Every field is a nullable string, and null means no filter for that field. Search is
     * Serializable so it can travel as an Intent extra both to this screen and back in the result.
     */
    class Search : Serializable {
        var startDate: String? = null
        var endDate: String? = null
        var areaId: String? = null
        var areaName: String? = null
        var propertyId: String? = null
        var propertyName: String? = null
        var sellerId: String? = null
        var merchant: String? = null
    }

}
