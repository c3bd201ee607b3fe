/*
 * Lets the user edit fee amounts across a list of fee batches and sends back only the fee items
 * whose amounts changed. onInit shows the incoming batches for editing and keeps a separate deep
 * copy as the unedited baseline. The confirm button then walks that baseline by position against
 * the edited list and compares amounts as numbers. Changed entry tolls are matched by index and
 * changed other tolls by indexOf. The result list goes back through setResult before the activity
 * finishes.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.FeeModifyAdapter

class ModifyFeeActivity : ListActivity<FeeModifyAdapter, FeeCalculateResult.BatchFee>() {
    override fun onCreateAdapter(): FeeModifyAdapter = FeeModifyAdapter(list)

    override fun onCreateContentResId(): Int = R.layout.activity_modify_fee

    /**
     * Unedited snapshot of the batches; the confirm handler reads list at the same indices, so
     * both must keep the incoming order and length.
     */
    private var mOriginData = arrayListOf<FeeCalculateResult.BatchFee>()

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("修改费用")

        val datas =
            intent.getSerializableExtra("datas") as ArrayList<FeeCalculateResult.BatchFee>

        // Serializing with fastjson and parsing back with Gson builds new objects, so edits made
        // to the shown datas items do not change this baseline.
        mOriginData = Gson().fromJson<ArrayList<FeeCalculateResult.BatchFee>>(
            JSON.toJSONString(datas),
            object : TypeToken<ArrayList<FeeCalculateResult.BatchFee>>() {}.type
        )

        onLoadSuccess(datas)

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            val data = arrayListOf<FeeCalculateResult.BatchFee>()

            mOriginData.forEachIndexed { index, batchFee ->
                val target = list[index]

                val resultslave = FeeCalculateResult.BatchFee()
                resultslave.note = target.note
                resultslave.batchNum = target.batchNum
                resultslave.entryTollDtos = arrayListOf()

                val entryTollDtos = arrayListOf<FeeItem>()

                val targetEntryTolls = target.entryTollDtos
                // Entry tolls are paired by position, so the edited batch needs at least as many
                // entries as the original. For example, an original amount of "10" and an edited
                // "12" compare unequal as doubles, so the edited item is kept.
                batchFee.entryTollDtos?.forEachIndexed { index, feeItem ->
                    val origin = NumberUtils.toDouble(feeItem.amount)
                    val now = NumberUtils.toDouble(targetEntryTolls!![index].amount)

                    if(now!=origin){
                        // A cleared amount is sent as "0" rather than as an empty value.
                        if (targetEntryTolls[index].amount.isNullOrEmpty())
                            targetEntryTolls[index].amount="0"
                        entryTollDtos.add(targetEntryTolls[index])
                    }
                }
                val otherTolls = arrayListOf<FeeItem>()
                val targetOtherTolls = target.otherTolls
                batchFee.otherTolls?.forEachIndexed { index, feeItem ->
                    val pos = targetOtherTolls!!.indexOf(feeItem)
                    val origin = NumberUtils.toDouble(feeItem.amount)
                    val now = NumberUtils.toDouble(targetOtherTolls[pos].amount)

                    if(now!=origin){
                        otherTolls.add(targetOtherTolls[pos])
                    }
                }
                if(entryTollDtos.size>0)
                    resultslave.entryTollDtos = entryTollDtos
                if (otherTolls.size>0)
                    resultslave.otherTolls = otherTolls

                // Every baseline batch adds one entry carrying its note and batchNum, whether or
                // not any of its amounts changed.
                data.add(resultslave)
            }

            if(data.size>0) {
                ToastUtils.show("修改成功")
                val intent = Intent()
                intent.putExtra("data", data)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }else{
                ToastUtils.show("没有修改任何数据")
            }
        }
    }

    companion object {
        fun start(activity: Activity, datas:ArrayList<FeeCalculateResult.BatchFee>) {
            val intent = Intent(activity, ModifyFeeActivity::class.java)
            intent.putExtra("datas",datas)
            // The caller's onActivityResult matches this screen's result by request code 114.
            activity.startActivityForResult(intent, 114)
        }
    }

    override fun onLoad(isLoadMore: Boolean) {}

}
