/*
 * Edits the list of extra fees for one batch and order, submits them to the server and hands a
 * summary back to the caller. Rows come from the datas extra, or start as a single blank row. The
 * footer appends blank rows, each row can be deleted, and tapping a row's fee type opens
 * FeeTypeSelectActivity, whose result is written back to the row saved in currentPos. On confirm,
 * only rows with both a type id and an amount are posted through FeeService.addOtherToll. On
 * success, the returned budget ids, the returned items, the caller's index and the summed amount
 * go back in a ResultOtherEntity.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.entity.FeeType
import com.solsarex.smart_platform.entity.ResultOtherEntity
import com.solsarex.smart_platform.service.FeeService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.OtherFeeEditAdapter
import com.solsarex.smart_platform.utils.HttpObserver

/**
 *    desc   : 其他费用
 */
class OtherFeeEditActivity : ListActivity<OtherFeeEditAdapter, FeeItem>() {

    /**
     * Row whose fee type is being chosen; it is set before the selector opens and read when the
     * selector's result arrives.
     */
    private var currentPos: Int = 0

    var batchNum: String? = null
    var orderNo: String? = null

    /**
     * Passed in by the caller and echoed back unchanged in the result; it is -1 when the extra is
     * absent.
     */
    var index=-1

    override fun onCreateAdapter(): OtherFeeEditAdapter {
        val adapter = OtherFeeEditAdapter(list)
        val mFootView: View = layoutInflater.inflate(R.layout.foot_add_other_fee, null)
        adapter.apply {
            removeAllFooterView()
            setFooterView(mFootView)

        }

        // Each footer tap adds an empty FeeItem, which the user fills in on the new row.
        mFootView.setOnClickListener {
            val item = FeeItem()
            list.add(item)
            this.adapter.notifyDataSetChanged()
        }
        return adapter
    }

    override fun onCreateContentResId(): Int = R.layout.activity_other_fee_edit

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("添加其他费用")

        val gson = Gson()
        val datas = intent.getSerializableExtra("datas") as ArrayList<FeeItem>?
        batchNum = intent.getStringExtra("batchNum")
        orderNo = intent.getStringExtra("orderNo")

        index=intent.getIntExtra("index",-1)

        if (datas != null) {
            // The Gson round trip builds fresh FeeItem objects from the extra before they are
            // shown.
            onLoadSuccess(
                gson.fromJson(gson.toJson(datas)    ,object : TypeToken<ArrayList<FeeItem>>() {}.type)
            )
        }
        // Guarantees at least one editable row when no fees were passed in or the passed list is
        // empty.
        if (list.size == 0) {
            val item = FeeItem()
            list.add(item)
            adapter.notifyDataSetChanged()
        }
        adapter.apply {

            addChildClickViewIds(R.id.iv_delete, R.id.container_fee_type)
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.iv_delete -> {
                        list.removeAt(position)
                        adapter.notifyDataSetChanged()
                    }
                    R.id.container_fee_type -> {
                        currentPos = position
                        val selectedFees = arrayListOf<FeeType>()
                        // Collects the types of all other rows, leaving out the tapped one, and
                        // passes them to the selector together with the tapped row's current type
                        // id.
                        list.forEachIndexed { index, feeItem ->
                            if(index!=currentPos) {
                                val type=FeeType()
                                type.id=feeItem.tollTypeId
                                type.name=feeItem.tollTypeName
                                selectedFees.add(type)
                            }
                        }
                        FeeTypeSelectActivity.start(
                            this@OtherFeeEditActivity,
                            list[position].tollTypeId,
                            "0",
                            false,
                            selectedFees
                        )
                    }
                }
            }
        }
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tmpList = ArrayList<FeeItem>()
                list.forEach {
                    // Incomplete rows are dropped silently, so a row that has a type but no amount
                    // is not submitted.
                    if (!it.tollTypeId.isNullOrEmpty() && !it.amount.isNullOrEmpty()) {
                        tmpList.add(it)
                    }
                }

                // Without batchNum or orderNo, the tap does nothing and no request is sent.
                if (batchNum == null) return

                if (orderNo == null) return

                FeeService.addOtherToll(batchNum!!,orderNo!!,tmpList)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<List<FeeItem>?>() {

                        override fun onSucceed(t: List<FeeItem>?) {
                            val intent = Intent()
                            val ids= arrayListOf<String>()
                            val list= ArrayList<FeeItem>()
                            val data = ResultOtherEntity()
                            if (t != null) {
                                t.forEach { item ->
                                    ids.add(item.budgetId!!)
                                }
                                list.addAll(t)
                                data.otherIds=list
                            }
                            data.ids=ids
                            data.index = index

                            // The total comes from the submitted amounts, not from the server
                            // response; amounts "10" and "2.5" give 12.5, sent as the string
                            // "12.5".
                            var amount = 0.0
                            tmpList.forEach {
                                amount = NumberUtils.add(amount, it.amount)
                            }

                            data.amount = amount.toString()
                            intent.putExtra("data", data)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }

                    })

            }

        })
    }

    companion object {
        fun start(activity: Activity, list: ArrayList<FeeItem>?, batchNum: String,orderNo:String,index:Int) {
            val intent = Intent(activity, OtherFeeEditActivity::class.java)
            intent.putExtra("datas", list)
            intent.putExtra("batchNum", batchNum)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("index", index)
            // Callers match this screen's result by request code 127.
            activity.startActivityForResult(intent, 127)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        // A result with request code 121 is treated as the fee type choice for the row at
        // currentPos.
        if (requestCode == 121) {
            val type: FeeType =
                data?.getSerializableExtra("data") as FeeType
            list[currentPos].tollTypeName=type.name
            list[currentPos].tollTypeId=type.id
            adapter.notifyItemChanged(currentPos)
        }
    }

    override fun onLoad(isLoadMore: Boolean) {}
}
