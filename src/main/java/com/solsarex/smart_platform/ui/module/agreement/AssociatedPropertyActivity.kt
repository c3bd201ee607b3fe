/*
 * Lets the user pick properties from a list supplied by the caller, optionally starting from an
 * earlier selection, and returns the choice. onInit reads the extras, trims the old selection to
 * the items on show, and shows the items. The top row toggles select-all, item clicks toggle
 * single items, and confirm returns the selection. selList is the same list object the adapter
 * holds, so every change shows after notifyDataSetChanged.
 */
package com.solsarex.smart_platform.ui.module.agreement

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ProDetail
import com.solsarex.smart_platform.ui.widget.AssociatedPropertyAdapter
import kotlinx.android.synthetic.main.activity_associated_property.*

class AssociatedPropertyActivity : ListActivity<AssociatedPropertyAdapter, ProDetail>() {

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择关联物业")
        // A missing "selList" extra starts with an empty selection, so the later selList!! calls
        // cannot fail.
        selList = if (intent.getSerializableExtra("selList") == null)
            ArrayList()
        else
            intent.getSerializableExtra("selList") as ArrayList<ProDetail>
        // The adapter keeps this reference; later code only mutates selList and never reassigns
        // it, so adapter and activity see one list.
        adapter.selList = selList!!
        if (intent.getSerializableExtra("data") != null) {
            val data = intent.getSerializableExtra("data") as ArrayList<ProDetail>
            val delList = ArrayList<ProDetail>()
            // Entries of the old selection that are no longer in data are dropped. This keeps the
            // selection within what is shown.
            if (selList!!.isNotEmpty()) {//有删除操作了
                // Uses ProDetail equality: selList [A, B] with data [A, C] becomes [A].
                val iterator = selList!!.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (data.contains(item)) {

                    } else {
                        iterator.remove()
                    }
                }
            }
            // Fills list; the select-all row and the confirm check both read list, so with no
            // "data" extra the list stays empty.
            onLoadSuccess(data)
        }
        tv_name.text = "合同所有物业"
        v_top.setOnClickListener {
            // Leaving select-all empties the selection; entering it replaces the selection with
            // every shown item.
            if (adapter.isAll) {
                adapter.isAll = false
                selList?.clear()
                adapter.notifyDataSetChanged()
                tv_name.setTextColor(Color.parseColor("#2f2f2f"))
                iv_check.visibility = View.GONE
            } else {
                adapter.isAll = true
                selList?.clear()
                for (item in list) {
                    selList!!.add(item)
                }
                adapter.notifyDataSetChanged()
                tv_name.setTextColor(Color.parseColor("#0062ff"))
                iv_check.visibility = View.VISIBLE
            }
        }
        tv_confirm.setOnClickListener {
            val intent = Intent()
            val size = list.size
            // Counts decide "all": 3 shown and 3 selected add allPro=true. With nothing shown and
            // nothing selected, 0 equals 0 and the flag is also added.
            if (size == selList?.size) {
                intent.putExtra("allPro", true)//选择所有物业 则给标识
            }
            // "data" is always returned, even when the selection is empty.
            intent.putExtra("data", selList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onCreateAdapter(): AssociatedPropertyAdapter = AssociatedPropertyAdapter(list)

    override fun onCreateContentResId(): Int = R.layout.activity_associated_property

    // Loads nothing; the content comes only from the "data" extra in onInit.
    override fun onLoad(isLoadMore: Boolean) {

    }

    // Null until onInit assigns it.
    var selList: ArrayList<ProDetail>? = null

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Any single-item click ends select-all mode and resets the top row.
        if (this.adapter.isAll) {
            tv_name.setTextColor(Color.parseColor("#2f2f2f"))
            iv_check.visibility = View.GONE
        }
        //不是全选状态
        this.adapter.isAll = false
        // Local non-null copy of the field; if the field is still null the click only clears
        // select-all.
        val selList = selList ?: return
        val item = list[position]
        if (selList.contains(item)) {
            selList.remove(item)
        } else {
            selList.add(item)
        }
        adapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Results come back under request code 0x9f; a null selList is left out and onInit treats
         * it as an empty selection.
         */
        fun start(activity: Activity, list: ArrayList<ProDetail>, selList: ArrayList<ProDetail>?) {
            val intent = Intent(activity, AssociatedPropertyActivity::class.java)
            intent.putExtra("data", list)
            if (selList != null)
                intent.putExtra("selList", selList)
            activity.startActivityForResult(intent, 0x9f)
        }
    }
}
