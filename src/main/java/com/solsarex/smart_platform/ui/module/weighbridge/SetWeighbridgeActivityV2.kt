/*
 * A settings screen where a switch turns a server-side push flag on or off and shows or hides the
 * bridge picker to match. Confirming sends the picked entry to the server. onLoad starts two
 * independent requests. One loads the list and then the current selection. The other reads the
 * push flag. adapter.selId is the shared selection: the current-entry response or a row tap sets
 * it, and the tv_ok handler reads it.
 */
package com.solsarex.smart_platform.ui.module.weighbridge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.BridgeEntity
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.Weighbridge2Adapter
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class SetWeighbridgeActivityV2 : ListActivity<Weighbridge2Adapter, BridgeEntity>() {

    /**
     * Holds the entity returned by getCurrentBw; within this class it is only ever assigned.
     */
    var curcentBw:BridgeEntity?=null
    override fun onInit(savedInstanceState: Bundle?) {
        toolbarTitle = "地磅设置"


        val swc= findViewById<Switch>(R.id.sw)
        // Fires on every change of checked state, including the assignment made in onLoad, so each
        // change is sent to the server and then all three views are shown or hidden together.
        swc.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, check: Boolean) {
                setPush(check)
                if (check){
                    findViewById<RoundTextView>(R.id.tv_ok).visibility= View.VISIBLE
                    findViewById<TextView>(R.id.tv_label).visibility= View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_view).visibility= View.VISIBLE
                }else{
                    findViewById<RoundTextView>(R.id.tv_ok).visibility= View.GONE
                    findViewById<TextView>(R.id.tv_label).visibility= View.GONE
                    findViewById<RecyclerView>(R.id.recycler_view).visibility= View.GONE
                }

            }
        })

        findViewById<RoundTextView>(R.id.tv_ok).setOnClickListener{
            // selId stays null or blank until the current-entry response or a row tap sets it.
            if (adapter.selId.isNullOrBlank()){
                ToastUtils.showShort("请选择地磅")
            }else{
                AllowanceService.bingBw(adapter.selId)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object :HttpObserver<Any>(){
                        override fun onSucceed(data: Any) {
                            ToastUtils.showShort("设置成功")
                            // The screen closes without setResult, so unlike
                            // SetWeighbridgeActivity the caller receives no entity, only the
                            // default cancelled result.
                            finish()
                        }

                        override fun onFinish() {}
                    })
            }
        }

    }


    /**
     * Sends the flag and ignores the response; the switch keeps whatever state it already shows.
     */
    fun setPush(pushState:Boolean){
        AllowanceService.editBwPush(pushState)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object :HttpObserver<Any>(){
                override fun onSucceed(data: Any) {

                }

                override fun onFinish() {}
            })
    }
    override fun onCreateContentResId(): Int = R.layout.activity_set_weighbrigev2

    override fun onCreateAdapter(): Weighbridge2Adapter = Weighbridge2Adapter(list)

    override fun onLoad(isLoadMore: Boolean) {
        AllowanceService.getBws()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .flatMap(object :Function<ArrayList<BridgeEntity>,Flowable<BridgeEntity>>{

                override fun apply(t: ArrayList<BridgeEntity>): Flowable<BridgeEntity> {
                    onLoadSuccess(t)
                    return AllowanceService.getCurrentBw()
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())

                }

            })
            .subscribe(object : HttpObserver<BridgeEntity>() {
                override fun onSucceed(data: BridgeEntity?) {

                  // A null response leaves the selection untouched. data.id!! throws if the
                  // returned entity has no id.
                  if(data!=null){
                      curcentBw=data
                      adapter.selId=data.id!!
                      adapter.notifyDataSetChanged()
                  }
                }
            })


        // Runs alongside the list chain, so either response may arrive first.
        AllowanceService.getBwPush()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<JsonObject>() {
                override fun onSucceed(data: JsonObject?) {
                    if(data!=null){
                        // The "bwPush" field is read as a boolean. Setting isChecked to a
                        // different value triggers the listener from onInit, which posts the same
                        // value back through setPush and updates view visibility.
                        findViewById<Switch>(R.id.sw).isChecked=data.get("bwPush").asBoolean
                    }
                }

                override fun onFinish() {}
            })
    }



    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // A tap only changes the local selection; nothing reaches the server until tv_ok is
        // pressed.
        val item= list[position]
        this.adapter.selId=item.id!!
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun start(activity: Activity) {
            // Uses the same request code 120 as SetWeighbridgeActivity.start, so a caller handling
            // both cannot tell them apart by code.
            val intent = Intent(activity, SetWeighbridgeActivityV2::class.java)
            activity.startActivityForResult(intent,120)
        }
    }
}
