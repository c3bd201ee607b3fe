/*
 * Shows fee batches handed in by the caller, lets the user tick which unpaid ones to charge, and
 * keeps a running total and an all-select icon in step with those ticks. The batches arrive as an
 * intent extra from start or startByFragment and are loaded once in onInit. Row clicks and header
 * clicks change the select flags and then call calTotalAmount. Confirm sends the selected unpaid
 * batches to CashierActivity, and a RESULT_OK returned under REQUEST_CODE is passed on to this
 * screen's caller.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.ui.widget.FeePartAdapter

class FeeCheckActivity : ListActivity<FeePartAdapter, Batch>() {

    private var mOrderNo: String? = null
    private var weight: String? = null
    /**
     * Tracks whether every row is selected and picks the header icon; it starts true before any
     * row is checked.
     */
    private var mAllSelect = true
    private var mHeaderView: View? = null
    private var mImgAllSelect: ImageView? = null

    override fun onCreateAdapter(): FeePartAdapter {
        return FeePartAdapter(list)
    }

    /**
     * Left empty because the whole list comes from the intent in onInit, so there is nothing to
     * fetch or page.
     */
    override fun onLoad(isLoadMore: Boolean) {}

    override fun onCreateContentResId(): Int {
        return R.layout.activity_fee_check
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择收费单")
        mHeaderView = layoutInflater.inflate(R.layout.header_fee, null)
        mImgAllSelect = mHeaderView?.findViewById(R.id.img_all_select)
        mOrderNo = intent.getStringExtra("orderNo")
        val carNumber = intent.getStringExtra("carNumber")
        weight = intent.getStringExtra("weight")
        adapter.weight = weight
        val tv = findViewById<TextView>(R.id.tv_car_number)
        tv.text = "车牌号: $carNumber"
        adapter.setHeaderView(mHeaderView!!)
        // The cast is unchecked because getSerializableExtra returns Serializable; both start
        // helpers put an ArrayList<Batch> under this key.
        @Suppress("UNCHECKED_CAST") val datas = intent.getSerializableExtra("datas") as ArrayList<Batch>
        onLoadSuccess(datas)
        // Run right after loading so the total and icon reflect batches whose select flag is
        // already set.
        calTotalAmount()
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val billNos = ArrayList<String>()
            val newBatchs = ArrayList<Batch>()
            var totalAmount = 0.0
            for (batch in list) {
                // Batches with payState "1" are skipped even when selected, as in calTotalAmount;
                // selected amounts 10.5 (unpaid) and 20 (paid) give 10.5 and one bill number.
                if (batch.select && "1" != batch.payState) {
                    totalAmount = NumberUtils.add(totalAmount,
                        batch.amount).toDouble()
                    // batchNum is asserted non-null, so a selected unpaid batch without one throws
                    // here.
                    billNos.add(batch.batchNum!!)
                    newBatchs.add(batch)
                }
            }
            if (billNos.size > 0) {
                CashierActivity.start(this, mOrderNo, NumberUtils.toString(totalAmount, 2), billNos,
                    carNumber, newBatchs)
            } else {
                ToastUtils.show("请选择收费档口")
            }
        }
        mHeaderView?.setOnClickListener {
            // Flips the flag first, then forces every row, paid ones included, to that value; from
            // the initial true, the first tap clears all rows.
            mAllSelect = !mAllSelect
            for (batch in list) {
                batch.select = mAllSelect
            }
            adapter.notifyDataSetChanged()
            calTotalAmount()
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Rows with payState "1" cannot be toggled one by one.
        if ("1" == list[position].payState) return
        list[position].select = !list[position].select
        adapter.notifyDataSetChanged()
        // Checked over the full list, so one unselected row, paid or not, shows the
        // not-all-selected icon.
        mAllSelect = !list.any { !it.select }
        calTotalAmount()
    }

    private fun calTotalAmount() {
        var totalAmount = 0.0
        for (fee in list) {
            if (fee.select && fee.payState != "1") {
                // Sums as plain doubles and formats to two places, so 10.5 plus 3 shows as ¥13.50.
                totalAmount += NumberUtils.toDouble(fee.amount)
            }
        }
        val tv = findViewById<TextView>(R.id.tv_total_amount)
        tv.text = "¥" + NumberUtils.toString(totalAmount, 2)
        if (mAllSelect) mImgAllSelect?.setImageResource(R.mipmap.login_icon_select02)
        else mImgAllSelect?.setImageResource(R.mipmap.login_icon_select01)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-OK result, such as a cancel, leaves this screen open with its selection intact.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE -> {
                // Passes the returned Intent unchanged to whoever started this screen, then closes
                // it.
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    companion object {

        private const val REQUEST_CODE = 115

        fun start(activity: Activity, datas: ArrayList<Batch>, orderNo: String?, carNumber: String?, weight: String?) {
            val intent = Intent(activity, FeeCheckActivity::class.java)
            intent.putExtra("datas", datas)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("carNumber", carNumber)
            intent.putExtra("weight", weight)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        /**
         * Same extras as start, but launched through the fragment so the result goes to the
         * fragment's onActivityResult.
         */
        fun startByFragment(fragment: Fragment, datas: ArrayList<Batch>, orderNo: String?, carNumber: String?, weight: String?) {
            val intent = Intent(fragment.context, FeeCheckActivity::class.java)
            intent.putExtra("datas", datas)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("carNumber", carNumber)
            intent.putExtra("weight", weight)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
