/*
 * Shows a batch list of water meters for reading. onLoad fills the list and a header count, and
 * the check button writes a random reading into each meter and refreshes the adapter. A region
 * returned through onActivityResult is shown in tv_region. The list and adapter come from the
 * ListActivity base, so onLoad hands its entries over with onLoadSuccess.
 */
package com.solsarex.smart_platform.ui.module.electricity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Region
import com.solsarex.smart_platform.entity.WaterMeter
import com.solsarex.smart_platform.ui.module.enter_register.StallSelectActivity
import com.solsarex.smart_platform.ui.widget.WaterMeterAdapter
import kotlinx.android.synthetic.main.activity_batch_check.*
import kotlin.random.Random

class BatchCheckActivity : ListActivity<WaterMeterAdapter, WaterMeter>() {

    /**
     * Holds the last region returned with request code 104 and stays null until one arrives.
     */
    var region: Region? = null

    override fun onCreateContentResId(): Int {
        return R.layout.activity_batch_check
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("批量抄表")
        initEvent()
    }

    override fun onCreateAdapter(): WaterMeterAdapter {
        return WaterMeterAdapter(list)
    }

    /**
     * Builds ten meters named 水表1 to 水表10 on every call, whether or not isLoadMore is set.
     */
    override fun onLoad(isLoadMore: Boolean) {
        val list = mutableListOf<WaterMeter>()
        for (i in 0..9) {
            list.add(WaterMeter().apply {
                name = "水表${i+1}"
            })
        }
        // The span runs from index 1 up to the first 条, so only the count gets the colour; with
        // ten entries the text is 共10条抄表数据 and indices 1 and 2, the digits 10, are coloured.
        tv_total.text = SpannableString("共${list.size}条抄表数据").apply {
            setSpan(ForegroundColorSpan(Color.parseColor("#0062ff")), 1, indexOf("条"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        onLoadSuccess(list)
    }

    private fun initEvent() {
        view_region.setOnClickListener {
            StallSelectActivity.start(this, null, true)
        }
        view_check.setOnClickListener {
            // Random.nextInt(100, 200) excludes the upper bound, so each amount is 100 to 199,
            // stored as text.
            for(s in list) {
                s.amount = Random.nextInt(100, 200).toString()
            }
            adapter.notifyDataSetChanged()
        }
        tv_confirm.setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed return leaves region and its label unchanged.
        if (resultCode != RESULT_OK) {
            return
        }
        when(requestCode) {
            104 -> {
                region = data?.getSerializableExtra("region") as Region
                tv_region.text = region!!.regionName
            }
        }
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, BatchCheckActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
