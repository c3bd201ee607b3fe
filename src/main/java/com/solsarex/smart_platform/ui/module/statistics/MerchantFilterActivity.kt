/*
 * Edits a merchant filter (a VehicleMerchantParams) that the caller passes in, then returns it.
 * Tapping a row opens the merchant or category picker. onActivityResult copies the pick into
 * mParams and refreshUi updates the labels. Reset swaps in a fresh VehicleMerchantParams. Confirm
 * returns mParams as "params" with RESULT_OK to the caller, which launched this screen with
 * request code 0x89.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Category
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.entity.VehicleMerchantParams
import com.solsarex.smart_platform.ui.module.enter_register.MerchantListActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class MerchantFilterActivity : ToolbarActivity() {
    /**
     * The filter being edited; it is replaced by the "search" extra in onCreate.
     */
    private var mParams = VehicleMerchantParams()

    companion object {
        fun start(
            activity: Activity,
            search: VehicleMerchantParams,
        ) {
            Intent(activity, MerchantFilterActivity::class.java).apply {
                putExtra("search", search)
                activity.startActivityForResult(this, 0x89)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_filter)
        setToolbarTitle("筛选")
        // The "search" extra must be present: a missing extra makes the cast to a non-null type
        // throw.
        mParams = intent.getSerializableExtra("search") as VehicleMerchantParams
        refreshUi()
        initEvent()
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.view_merchant).setOnClickListener {
            // The merchant pick comes back through the 0x87 branch of onActivityResult as a Stall.
            MerchantListActivity.start(this, mParams.sellerId, true)
        }
        findViewById<LinearLayout>(R.id.view_cat).setOnClickListener {
            // CategoryListActivity answers on 0x88 with a Category; true adds its "全部" entry.
            CategoryListActivity.start(this, mParams.catId, true)
        }
        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener {
            // A new object clears both the merchant and the category, so both labels fall back to
            // "全部".
            mParams = VehicleMerchantParams()
            refreshUi()
        }
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            Intent().apply {
                putExtra("params", mParams)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
    }

    private fun refreshUi() {
        // Shows "全部" when the id is null or empty, and otherwise the stored display name, whatever
        // that name holds.
        findViewById<TextView>(R.id.tv_merchant_name).text = if (mParams.sellerId.isNullOrEmpty()) {
            "全部"
        } else mParams.merchant
        findViewById<TextView>(R.id.tv_cat_name).text = if (mParams.catId.isNullOrEmpty()) {
            "全部"
        } else mParams.catName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns early, so the earlier choice is kept.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            0x87 -> {
                // Assumes data is present with a "data" extra; a null here fails the cast.
                val stall = data?.getSerializableExtra("data") as Stall
                mParams.sellerId = stall.sellerId
                mParams.merchant = stall.merchant
                refreshUi()
            }
            0x88 -> {
                val category = data?.getSerializableExtra("data") as Category
                mParams.catId = category.id
                mParams.catName = category.name
                refreshUi()
            }
        }
    }
}
