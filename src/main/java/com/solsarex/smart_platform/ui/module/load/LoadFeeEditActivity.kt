/*
 * Lets the user edit a list of loading fee rows and hands the edited list back. Rows arrive under
 * "datas" and are shown through OtherFeeEditAdapter, whose footer appends blank rows. Each row can
 * be deleted or given a fee type from FeeTypeSelectActivity. The answer arrives later in
 * onActivityResult, so the tapped row index is kept in currentPos between the two calls.
 */
package com.solsarex.smart_platform.ui.module.load

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.entity.FeeType
import com.solsarex.smart_platform.ui.module.fee.FeeTypeSelectActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.OtherFeeEditAdapter

class LoadFeeEditActivity : ListActivity<OtherFeeEditAdapter, FeeItem>() {

    override fun onCreateAdapter(): OtherFeeEditAdapter {
        val adapter = OtherFeeEditAdapter(list)
        val footView = layoutInflater.inflate(R.layout.foot_add_other_fee, null)
        // Clearing first keeps exactly one add-row footer if this runs again.
        adapter.removeAllFooterView()
        adapter.setFooterView(footView)
        footView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val item = FeeItem()
                list.add(item)
                // Redraws through the activity's adapter property, not the local one being
                // returned.
                this@LoadFeeEditActivity.adapter.notifyDataSetChanged()
            }
        })
        return adapter
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("添加装卸费用")
        var data = intent.getSerializableExtra("datas") as ArrayList<FeeItem>?
        val gson = Gson()
        if (data != null) {
            // The JSON round trip builds new FeeItem objects of the declared ArrayList<FeeItem>
            // type before they are loaded.
            val json = gson.toJson(data)
            onLoadSuccess(gson.fromJson(json, object : TypeToken<ArrayList<FeeItem>>() {}.type))
        }
        // With no incoming rows, one blank row is added so the form never opens empty.
        if (list.size == 0) {
            val item = FeeItem()
            list.add(item)
            adapter.notifyDataSetChanged()
        }
        adapter.addChildClickViewIds(R.id.icon_delete, R.id.tv_selector)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.icon_delete -> {
                        // Deleting the last remaining row is allowed and leaves the list empty.
                        list.removeAt(position)
                        adapter.notifyDataSetChanged()
                    }
                    R.id.tv_selector -> {
                        // Kept so onActivityResult knows which row gets the chosen type.
                        currentPos = position
                        // Fee types already chosen in other rows
                        val usedTollTypes = ArrayList<FeeType>()
                        // With three rows and position 1, only rows 0 and 2 are passed as used.
                        list.forEachIndexed { index:Int, feeItem: FeeItem ->
                            if(index != currentPos) {
                                val usedTollType = FeeType()
                                usedTollType.id = feeItem.tollTypeId
                                usedTollType.name = feeItem.tollTypeName
                                usedTollTypes.add(usedTollType)
                            }
                        }
                        FeeTypeSelectActivity.start(this@LoadFeeEditActivity,list[position].tollTypeId,"0",false,usedTollTypes)
                    }
                }
            }
        })
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent()
                val items = ArrayList<FeeItem>()
                // The rows go into a new ArrayList so the extra is a separate list from the
                // adapter's.
                items.addAll(list)
                intent.putExtra("data",items)
                setResult(RESULT_OK,intent)
                finish()
            }
        })
    }

    /**
     * Index of the row awaiting a fee type; starts at 0.
     */
    private var currentPos = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode != RESULT_OK){
            return
        }
        // For request code 121, the chosen FeeType's name and id replace those of the row at
        // currentPos, and only that row is redrawn.
        if(requestCode == 121){
            val feeType = data?.getSerializableExtra("data") as FeeType
            list[currentPos].tollTypeName = feeType.name
            list[currentPos].tollTypeId = feeType.id
            adapter.notifyItemChanged(currentPos)
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_load_fee_edit
    }

    /**
     * Nothing is fetched; rows come only from the intent or the footer.
     */
    override fun onLoad(isLoadMore: Boolean) {

    }

    companion object {
        fun start(activity: Activity, list: ArrayList<FeeItem>) {
            val intent = Intent(activity, LoadFeeEditActivity::class.java)
            intent.putExtra("datas", list)
            // The caller receives the edited rows under "data" for request code 127.
            activity.startActivityForResult(intent, 127)
        }
    }
}
