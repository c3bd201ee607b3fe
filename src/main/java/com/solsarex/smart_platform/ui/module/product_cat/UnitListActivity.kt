/*
 * Shows the unit list so the user can pick one quantity unit, which is returned to the caller
 * under "data". The caller's current unit id arrives in the "id" extra and is read in onInit,
 * while onCreateAdapter hands mselectId to the adapter.
 */
package com.solsarex.smart_platform.ui.module.product_cat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Unit
import com.solsarex.smart_platform.service.ProductService
import com.solsarex.smart_platform.ui.widget.UnitAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class UnitListActivity : ListActivity<UnitAdapter, Unit>(){

    /**
     * Id of the unit the caller already has, read from the "id" extra; null when none was passed.
     */
    private var mselectId :String? =null

    override fun onCreateContentResId(): Int {
        return R.layout.layout_recycler_view
    }

    override fun onCreateAdapter(): UnitAdapter {
        val unitAdapter = UnitAdapter(list)
        unitAdapter.setMSelectId(mselectId)
        return unitAdapter
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择数量单位")
        mselectId = intent.getStringExtra("id")
    }

    /**
     * Loads all units in one request and hands them to ListActivity; isLoadMore is not used.
     */
    override fun onLoad(isLoadMore: Boolean) {
        ProductService.getUnitList()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<Unit>>() {
                override fun onSucceed(t: List<Unit>?) {
                    onLoadSuccess(t)
                }
            })
    }

    /**
     * Returns the tapped unit as the result and closes the screen.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent=Intent()
       intent.putExtra("data",list[position])
        setResult(Activity.RESULT_OK,intent)
        finish()
    }
 companion object{
     /**
      * Opens the picker with request code 106, passing the current unit id, which may be null.
      */
     fun start(activity: Activity,id :String?){
         val intenet=Intent(activity, UnitListActivity::class.java)
         intenet.putExtra("id",id)
         activity.startActivityForResult(intenet,106)
     }
 }
}
