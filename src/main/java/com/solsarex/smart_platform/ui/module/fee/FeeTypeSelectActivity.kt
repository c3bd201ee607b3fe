/*
 * Lets the user pick one fee type from a keyword-searched list and returns it to the caller as the
 * "data" extra. Launch extras decide which fee service is queried, whether an "all" entry heads
 * the list, which id the adapter marks, and which types are hidden. Every text change reloads the
 * list, and responses for an outdated keyword are discarded.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FeeType
import com.solsarex.smart_platform.service.FeeService
import com.solsarex.smart_platform.ui.widget.FeeTypeAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_fee_type_select.*

class FeeTypeSelectActivity : ListActivity<FeeTypeAdapter, FeeType>() {
    override fun onCreateContentResId(): Int = R.layout.activity_fee_type_select
    var keyword: String = ""
    var allType: String? = null
    var selectId: String? = null
    var showAll: Boolean = false
    // Types already chosen; any loaded type whose id matches one of these is left out.
    var selectedList: ArrayList<FeeType>? = null

    override fun onCreateAdapter(): FeeTypeAdapter = FeeTypeAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        selectId = intent.getStringExtra("select_id")
        allType = intent.getStringExtra("allType")
        showAll = intent.getBooleanExtra("showAll", false)
        selectedList = intent.getSerializableExtra("selectedList") as ArrayList<FeeType>?
        adapter.selectId = selectId
        setToolbarTitle("选择费用类型");
        et_search.hint = "搜索费用类型"
        // There is no debounce here, so each edit sends its own request.
        RxTextView.afterTextChangeEvents(et_search).skipInitialValue().observeOn(AndroidSchedulers.mainThread()).subscribe  {
            keyword = et_search.text.toString()
            onLoad(false)
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Snapshot of the keyword when the request is sent. If the user types again before the
        // response arrives, the snapshot no longer matches and the result is ignored.
        val sent = keyword
        // An allType of "1" selects getAllToll; any other value, including null, selects
        // getOtherToll.
        val mObserve = if ("1" == allType)
            FeeService.getAllToll(keyword).compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
        else
            FeeService.getOtherToll(keyword).compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
        mObserve.subscribe(object : HttpObserver<List<FeeType>>() {
            override fun onSucceed(data: List<FeeType>?) {
                if (sent != keyword) return
                val  feeTypes:MutableList<FeeType> = ArrayList<FeeType>()

                data?.let {
                    feeTypes.addAll(it)
                }
                // The prepended entry has only its name set. It is added before filtering, so it
                // is also compared against the selectedList ids.
                if (showAll) {
                    val feeType = FeeType()
                    feeType.name = "全部"
                    feeTypes.add(0,feeType);
                }
                selectedList?.let {
                    if(it.isNotEmpty()){
                        // Walks backwards so removeAt does not shift entries not yet checked. For
                        // [A, B, C] with B selected, index 2 keeps C, index 1 removes B and index
                        // 0 keeps A, giving [A, C].
                        for (i in feeTypes.size-1 downTo 0){
                            for (type in it){
                                if(type.id == feeTypes[i].id){
                                    feeTypes.removeAt(i)
                                    break
                                }
                            }
                        }
                    }

                }
                this@FeeTypeSelectActivity.onLoadSuccess(feeTypes)
            }
        })
    }

    // Returns the clicked entry, which may be the name-only "all" entry.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent()
        intent.putExtra("data", list[position])
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        fun start(activity: Activity, selectId: String?, allType: String?, showAll: Boolean,
                  selectedList:ArrayList<FeeType>? = null) {
            val intent = Intent(activity, FeeTypeSelectActivity::class.java)
            intent.putExtra("select_id", selectId)
            intent.putExtra("allType", allType)
            intent.putExtra("showAll", showAll)
            // An empty list is not sent, and onInit then reads null, so nothing is hidden in
            // either case.
            if(selectedList!=null && selectedList.isNotEmpty()){
                intent.putExtra("selectedList", selectedList)
            }
            // The caller receives the choice in onActivityResult under request code 121.
            activity.startActivityForResult(intent, 121)
        }
    }

}
