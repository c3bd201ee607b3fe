/*
 * Lets the user choose one bridge entry and hands it back to the screen that opened it. onLoad
 * fetches all entries from AllowanceService.getBws() and passes them to onLoadSuccess, which fills
 * list. A tap puts the entry at that position into a result Intent under "data" with RESULT_OK and
 * closes the screen. Callers open it through start and read the entity back in onActivityResult.
 */
package com.solsarex.smart_platform.ui.module.weighbridge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.BridgeEntity
import com.solsarex.smart_platform.service.AllowanceService
import com.solsarex.smart_platform.ui.widget.WeighbridgeAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class SetWeighbridgeActivity : ListActivity<WeighbridgeAdapter, BridgeEntity>() {

    override fun onInit(savedInstanceState: Bundle?) {
        toolbarTitle = "地磅道闸设定"
    }

    override fun onCreateContentResId(): Int = R.layout.activity_set_weighbrige

    override fun onCreateAdapter(): WeighbridgeAdapter = WeighbridgeAdapter(list)

    /**
     * isLoadMore is not read, so every call fetches and delivers the whole list the same way.
     */
    override fun onLoad(isLoadMore: Boolean) {
        AllowanceService.getBws()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ArrayList<BridgeEntity>>() {
                override fun onSucceed(data: ArrayList<BridgeEntity>) {
                    onLoadSuccess(data)
                }
            })
    }



    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // position indexes list, the same list passed to the adapter in onCreateAdapter, so row
        // positions map directly onto it.
        val item= list[position]
        val intent=Intent()
        // This putExtra overload only accepts a Serializable or Parcelable value, so BridgeEntity
        // has to be one of those.
        intent.putExtra("data",item)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, SetWeighbridgeActivity::class.java)
            // Request code 120 is the value the calling Activity must match in onActivityResult;
            // SetWeighbridgeActivityV2.start uses the same code.
            activity.startActivityForResult(intent,120)
        }
    }
}
