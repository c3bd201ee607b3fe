/*
 * Lets the user view, reorder, delete, clear and save their common products. mType switches
 * between view mode 1 and edit mode 2, and changeType pushes the mode to the adapter and swaps the
 * toolbar and footer controls. Deletions and drags in edit mode change only the local list.
 * Confirming either saves the product ids in their current order or, for an empty list, deletes
 * everything on the server. Each successful change sets RESULT_OK and reloads from the server, and
 * leaving edit mode without confirming also reloads, which discards unsaved local edits.
 */
package com.solsarex.smart_platform.ui.module.product_cat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.CommonProductSettingAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class CommonProductSettingActivity : ListActivity<CommonProductSettingAdapter, Product>() {

    // 1: normal list, 2: editing (sort / delete)
    private var mType = 1

    override fun onCreateAdapter(): CommonProductSettingAdapter {
        return CommonProductSettingAdapter(list)
    }

    /**
     * Assigned in onInit right after the adapter's drag listener is set. The listener reads it
     * only when a drag starts, so it is initialised by then.
     */
    lateinit var mItemTouchHelper: ItemTouchHelper

    lateinit var tvEdit: TextView
    lateinit var tvClear: TextView
    lateinit var tvConfirm: TextView

    override fun onInit(savedInstanceState: Bundle?) {
        adapter.mType = mType
        adapter.addChildClickViewIds(R.id.view_delete)
        // Removes the product only from the local list; the server keeps it until save runs.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.view_delete) {
                list.removeAt(position)
                adapter.notifyDataSetChanged()
            }
        }
        adapter.setListener(object : CommonProductSettingAdapter.Listener {
            override fun onDrag(holder: RecyclerView.ViewHolder) {
                mItemTouchHelper.startDrag(holder)
            }
        })
        // The callback gets the same list and adapter instances the screen uses, so both see the
        // same data.
        mItemTouchHelper = ItemTouchHelper(CommonProductTouchCallback(list, adapter))
        mItemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_view))

        // initToolbar must run before initEvent, which attaches listeners to the TextViews it
        // assigns.
        initToolbar()
        initEvent()

        // isAutoLoad returns false, so the first load is started here.
        onLoad(false)
    }

    /**
     * In edit mode, back returns to view mode and reloads, dropping unsaved deletions and
     * reordering. The toolbar back icon below does the same.
     */
    override fun onBackPressed() {
        if (mType == 2) {
            mType = 1
            changeType()
            onLoad(false)
        } else {
            super.onBackPressed()
        }
    }

    private fun initToolbar() {
        val toolbar = layoutInflater.inflate(R.layout.toolbar_common_product_setting, null)
        toolbarContainer = toolbar
        toolbar.findViewById<View>(R.id.iv_back).setOnClickListener {
            if (mType == 2) {
                mType = 1
                changeType()
                onLoad(false)
            } else {
                finish()
            }
        }
        tvEdit = toolbar.findViewById(R.id.tv_edit)
        tvClear = toolbar.findViewById(R.id.tv_clear)
        tvConfirm = toolbar.findViewById(R.id.tv_confirm)
    }

    private fun initEvent() {
        tvEdit.setOnClickListener {
           // Edit mode is refused on an empty list, so it is never entered with nothing to edit.
           if(list.size==0){
               ToastUtils.show("请先选择商品")
           }else{
               mType = 2
               changeType()
           }
        }

        tvClear.setOnClickListener {
            val dialog = CommonConfirmDialog(this,"温馨提示","确认清空所有常用商品吗?")
            dialog.setListener(object:CommonConfirmDialog.Listener{
                override fun onConfirm() {
                    clearAll()
                }
            })
            dialog.show()
        }

        tvConfirm.setOnClickListener {
            val dialog = CommonConfirmDialog(this,"温馨提示","确认保存常用商品设置吗?")
            dialog.setListener(object:CommonConfirmDialog.Listener{
                override fun onConfirm() {
                    // An empty list is confirmed by clearing on the server rather than saving an
                    // empty id list. restore = true switches back to view mode, since the list was
                    // in edit mode.
                    if(list.size==0){
                        clearAll(true)
                    }else{
                        save()
                    }
                }
            })
            dialog.show()
        }

        findViewById<RoundTextView>(R.id.tv_add).setOnClickListener {
            // Sends the ids of the current local list. Any product with a null id throws here.
            var ids = arrayListOf<String>()
            for (product in list) {
                ids.add(product.id!!)
            }
            CommonProductSelectActivity.start(this,ids)
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        CommonService.getCommonCats()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Product>>() {
                    override fun onSucceed(t: List<Product>?) {
                        onLoadSuccess(t)
                    }
                })
    }

    private fun changeType() {
        adapter.mType = mType
        adapter.notifyDataSetChanged()
        if (mType == 1) {
            findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
            tvEdit.visibility = View.VISIBLE
            tvClear.visibility = View.VISIBLE
            tvConfirm.visibility = View.GONE
            findViewById<RoundTextView>(R.id.tv_add).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
            tvEdit.visibility = View.GONE
            tvClear.visibility = View.GONE
            tvConfirm.visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.tv_add).visibility = View.GONE
        }
    }

    /**
     * restore is true only when called from the confirm button in edit mode; from the clear button
     * the mode is already 1.
     */
    fun clearAll(restore: Boolean = false) {
        CommonService.deleteUsuallyGoods()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("删除成功")
                        setResult(Activity.RESULT_OK)
                        if (restore) {
                            mType = 1
                            changeType()
                        }
                        onLoad(false)
                    }
                })
    }

    fun save() {
        // Ids are collected in the list's current order, so the order left after dragging is the
        // order sent.
        var ids = arrayListOf<String>()
        for (product in list) {
            ids.add(product.id!!)
        }
        CommonService.updateUsuallyGoods(ids)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("保存成功")
                        setResult(Activity.RESULT_OK)
                        mType = 1
                        changeType()
                        onLoad(false)
                    }
                })
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, CommonProductSettingActivity::class.java)
            // Started for a result with request code 134; callers receive RESULT_OK after any
            // successful clear, save or add.
            activity.startActivityForResult(intent, 134)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Only a RESULT_OK for request 117 reloads the list and passes RESULT_OK on to this
        // screen's caller.
        if (requestCode == 117) {
            setResult(Activity.RESULT_OK)
            onLoad(false)
        }

    }

    /**
     * Disables the base class's automatic load; onInit starts the first load itself after setup.
     */
    override fun isAutoLoad(): Boolean {
        return false
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_common_product_setting
    }
}
