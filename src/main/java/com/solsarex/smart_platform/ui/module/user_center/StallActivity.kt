/*
 * Shows a region tree from UserService where the user ticks regions, then either returns the
 * ticked ids and names to the caller or saves them on the server. onCreate reads the "type", "ids"
 * and "fromType" extras and calls loadData. loadData fetches either all regions or the user's
 * regions, links each node to its depth and parent, pre-ticks nodes in selection mode, and swaps
 * in a fresh adapter. The select-all box and the per-row listener keep mAllSelect in step through
 * checkAllSelect. The OK button walks the tree to collect ticked nodes and finishes with a result
 * or after a save.
 */
package com.solsarex.smart_platform.ui.module.user_center

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.RootNodeEntity
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.widget.StallSubAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import kotlinx.android.synthetic.main.activity_stall.*

import java.io.Serializable

class StallActivity : ToolbarActivity() {

    var mType: Int = 0
    var selectIds: java.util.ArrayList<String>? = null
    private var mDataList: java.util.ArrayList<RootNodeEntity> = arrayListOf()
    /**
     * Built over the still-empty list so the RecyclerView has an adapter before data arrives;
     * loadData replaces it.
     */
    private var mAdapter: StallSubAdapter = StallSubAdapter(mDataList)
    var mAllSelect = false
    private var mSelectList:java.util.ArrayList<RootNodeEntity> = arrayListOf()
    var fromType=0//为1时加载全部区域
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stall)
        // Type 1 returns the choice through setResult; any other value saves it with editRegion.
        mType = intent.getIntExtra("type", 0)
        // Ids to pre-tick in selection mode; null when the caller passed none.
        selectIds = intent.getSerializableExtra("ids") as java.util.ArrayList<String>?
        toolbarTitle = if (mType == 1) "选择区域" else "常用区域"
        fromType = intent.getIntExtra("fromType", 0)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
        loadData()
        initEvent()
    }

    private fun initEvent() {
        cb_all.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) return@setOnCheckedChangeListener
            // Status 1 or 0 forces every node at every depth on or off.
            changeCheck(mDataList, if (isChecked) 1 else 0)
            mAllSelect = isChecked
            cb_all.isChecked=mAllSelect
            mAdapter.notifyDataSetChanged()
        }
        tv_ok.setOnClickListener {
            val ids = ArrayList<String>()
            val names = ArrayList<String>()
            // When everything is ticked, ids and names stay empty, so an empty list is what the
            // caller or editRegion receives in that case.
            if (!mAllSelect) {
                // getSelectedList only appends, so without this clear a second tap would send
                // duplicates.
                mSelectList.clear()
                getSelectedList(mDataList)
                for (node in mSelectList) {
                    // Throws if a ticked node has a null regionId.
                    ids.add(node.regionId!!)
                    names.add(node.regionName.orEmpty())
                }
            }
            if (mType == 1) {
                val result = StallResult()
                result.ids = ids
                result.names = names
                val intent = Intent()
                intent.putExtra("data", result)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                // Finishes only when the save succeeds; bindUntilDestroy ends the subscription
                // once the activity is destroyed.
                UserService.editRegion(ids).compose(ResponseTransformer.transform()).compose(bindUntilDestroy<Any>())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(t: Any?) {
                            ToastUtils.showShort("设置成功")
                            finish()
                        }
                    })
            }
        }
    }

    /**
     * Walks depth first and adds a parent before its children, so both are collected when both are
     * ticked.
     */
    fun getSelectedList(nodes: List<RootNodeEntity>) {
        for (node in nodes) {
            if (node.used) {
                mSelectList.add(node)
            }
            node.children?.let { getSelectedList(it) }
        }
    }

    fun changeCheck(nodes: List<RootNodeEntity>, status: Int) {
        for (node in nodes) {
            // Status 2 restores ticks from selectIds: with selectIds ["a"], only the node whose
            // regionId is "a" is ticked, at any depth; a null selectIds clears all.
            node.used = when (status) {
                0 -> false
                1 -> true
                else -> if (selectIds == null) false else selectIds!!.contains(node.regionId)
            }
            // Leaves with no children or an empty child list end the recursion here.
            if (node.children.isNullOrEmpty()) continue
            changeCheck(node.children!!, status)
        }
    }

    private fun loadData() {
       if(fromType==1){
           UserService.getAll().compose(ResponseTransformer.transform())
               .compose(bindUntilDestroy<List<RootNodeEntity>>())
               .subscribe(object : HttpObserver<List<RootNodeEntity>>() {
                   override fun onSucceed(t: List<RootNodeEntity>?) {
                       mDataList.clear()
                       t?.let {
                           mDataList.addAll(it)
                           setNodeIndex(mDataList, 0, null)
                           if (mType == 1) changeCheck(mDataList, 2)
                           // The adapter is replaced on every load, so the listener has to be
                           // attached to this new instance afterwards.
                           mAdapter = StallSubAdapter(mDataList)
                           recycler_view.adapter = mAdapter
                           checkAllSelect()
                           mAdapter.setListener(object : StallSubAdapter.CheckedListener {
                               override fun onCheckChange(item: RootNodeEntity, isChecked: Boolean) {
                                   mAdapter.changeCheck(item, isChecked)
                                   mAdapter.changeCheckParent(item)
                                   // Defers the full refresh to a later pass of the main looper
                                   // instead of running it inside the checkbox callback.
                                   Handler().post { mAdapter.notifyDataSetChanged() }
                                   checkAllSelect()
                               }
                           })
                       }
                   }
               })
       } else{
           // Same handling as the other branch; only the source differs, giving the user's regions
           // instead of all regions.
           UserService.getRegion().compose(ResponseTransformer.transform())
               .compose(bindUntilDestroy<List<RootNodeEntity>>())
               .subscribe(object : HttpObserver<List<RootNodeEntity>>() {
                   override fun onSucceed(t: List<RootNodeEntity>?) {
                       mDataList.clear()
                       t?.let {
                           mDataList.addAll(it)
                           setNodeIndex(mDataList, 0, null)
                           if (mType == 1) changeCheck(mDataList, 2)
                           mAdapter = StallSubAdapter(mDataList)
                           recycler_view.adapter = mAdapter
                           checkAllSelect()
                           mAdapter.setListener(object : StallSubAdapter.CheckedListener {
                               override fun onCheckChange(item: RootNodeEntity, isChecked: Boolean) {
                                   mAdapter.changeCheck(item, isChecked)
                                   mAdapter.changeCheckParent(item)
                                   Handler().post { mAdapter.notifyDataSetChanged() }
                                   checkAllSelect()
                               }
                           })
                       }
                   }
               })
       }

    }

    /**
     * Only top-level nodes are inspected, so select-all follows the roots' ticks and ignores their
     * children.
     */
    fun checkAllSelect() {
        var allSelect = true
        for (data in mDataList) {
            if (!data.used) allSelect = false
        }
        mAllSelect = allSelect
        cb_all.isChecked=mAllSelect
    }

    /**
     * Depth grows by one per level: roots get 0 and a null parent, their children 1, grandchildren
     * 2.
     */
    fun setNodeIndex(nodes: List<RootNodeEntity>, index: Int, parentNode: RootNodeEntity?) {
        for (node in nodes) {
            node.nodeIndex = index
            node.parentNode = parentNode
            if (node.children == null) continue
            setNodeIndex(node.children, index + 1, node)
        }
    }

    /**
     * Serializable so it can travel in the "data" extra of the result intent.
     */
    class StallResult : Serializable {
        var ids: ArrayList<String>? = null
        var names: ArrayList<String>? = null
    }

    companion object {

        /**
         * Uses request code 104; fromType is not put, so onCreate reads 0 and loads the user's
         * regions.
         */
        fun start(activity: Activity, type: Int, ids: ArrayList<String>?) {
            val intent = Intent(activity, StallActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("ids", ids)
            activity.startActivityForResult(intent, 104)
        }
        /**
         * Passing fromType 1 makes loadData fetch every region with getAll.
         */
        fun start(activity: Activity, type: Int, ids: ArrayList<String>?,fromType:Int) {
            val intent = Intent(activity, StallActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("ids", ids)
            intent.putExtra("fromType", fromType)
            activity.startActivityForResult(intent, 104)
        }
    }
}
