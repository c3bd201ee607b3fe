/*
 * Edits a Search holding region, property and merchant criteria and returns it to the screen that
 * opened it. onCreate reads the incoming Search from the "params" extra and shows it. Picker
 * results update fields: request 104 sets the region or a stall plus its region, and request 135
 * sets the merchant. Reset swaps in an empty Search, and confirm sends the current one back with
 * RESULT_OK. refreshUI runs after every change so the two text rows always match mSearchParams.
 */
package com.solsarex.smart_platform.ui.module.electricity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.ui.module.enter_register.MerchantListActivity
import com.solsarex.smart_platform.ui.module.enter_register.StallSelectActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

import java.io.Serializable

class ElectricityFilterActivity : ToolbarActivity() {

    companion object {

        fun start(activity: Activity, params: Search) {
            Intent(activity, ElectricityFilterActivity::class.java).apply {
                putExtra("params", params)
                // 139 is the request code the caller checks in its onActivityResult to pick up the
                // edited Search.
                activity.startActivityForResult(this, 139)
            }
        }
    }

    /**
     * Serializable so it can travel as an intent extra in both directions; a null field means no
     * limit on that criterion.
     */
    class Search : Serializable {
        var areaId: String? = null
        var areaName: String? = null
        var propertyId: String? = null
        var propertyName: String? = null
        var sellerId: String? = null
        var merchant: String? = null
    }

    private var mSearchParams = Search()

    // 生命周期开始
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electricity_filter)
        setToolbarTitle("筛选")
        // The cast requires the caller to put a Search under "params", which start always does.
        mSearchParams = intent.getSerializableExtra("params") as Search
        refreshUI()
        initEvent()
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.view_region).setOnClickListener {
            // The current area and seller ids are passed along to the pickers when they open.
            StallSelectActivity.start(this, mSearchParams.areaId, true)
        }
        findViewById<LinearLayout>(R.id.view_merchant).setOnClickListener {
            MerchantListActivity.start(this, mSearchParams.sellerId, true)
        }

        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener {
            // Reset builds a new empty Search, so every criterion goes back to "全部" until confirm
            // is pressed.
            mSearchParams = Search()
            refreshUI()
        }

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            Intent().run {
                putExtra("params", mSearchParams)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == 104) {
            // Picking a region clears the property, so no property from an earlier area stays
            // attached to the new one; picking a stall sets both the property and that stall's
            // region.
            if (data?.getBooleanExtra("is_region", false) == true) {
                (data?.getSerializableExtra("region") as Region).let {
                    mSearchParams.areaId = it.regionId
                    mSearchParams.areaName = it.regionName
                    mSearchParams.propertyId = null
                    mSearchParams.propertyName = null
                }
            } else {

                (data?.getSerializableExtra("data") as Stall).let {
                    mSearchParams.propertyId = it.id
                    mSearchParams.propertyName = it.code
                    mSearchParams.areaId = it.regionId
                    mSearchParams.areaName = it.regionName
                }
            }
            refreshUI()
        }else if (requestCode == 135){
            (data?.getSerializableExtra("data") as Stall).let {
                mSearchParams.sellerId = it.sellerId
                mSearchParams.merchant = it.merchant
            }
            refreshUI()
        }
    }

    private fun refreshUI() {
        findViewById<TextView>(R.id.tv_region)!!.run {
            // With areaName "A" and propertyName "B" this shows "A-B", with no property just "A",
            // and "全部" when isIdEmpty reports areaId as empty.
            text = if (!mSearchParams.areaId.isIdEmpty()) {
                val propertyName = mSearchParams.propertyName
                "${mSearchParams.areaName}${if (propertyName.isNullOrEmpty()) "" else "-$propertyName"}"
            } else {
                "全部"
            }
        }
        findViewById<TextView>(R.id.tv_merchant)!!.run {
            // The merchant row depends on sellerId, not merchant, so a name without an id still
            // shows "全部".
            text =  if (mSearchParams.sellerId.isNullOrEmpty()) "全部" else mSearchParams.merchant
        }
    }

}
