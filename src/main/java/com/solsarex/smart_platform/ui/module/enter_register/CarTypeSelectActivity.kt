/*
 * Shows a searchable list of car types, with an optional row of common types above it, and returns
 * the one the user taps to the calling screen. A caller opens it through start, which passes the
 * pre-selected id and the two display flags as extras; onInit reads them back and starts the text
 * watcher and the common-list request. Each change to the search text triggers onLoad, which drops
 * any reply whose query no longer matches the box. Tapping a list row or a common-type view puts
 * the chosen CarType under "data" with RESULT_OK and closes the screen.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.widget.CarTypeAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_car_type_select.*

class CarTypeSelectActivity: ListActivity<CarTypeAdapter, CarType>() {

    override fun onCreateAdapter(): CarTypeAdapter {
        return CarTypeAdapter(list)
    }

    // Read from the intent in onInit and passed to the adapter, which uses it to mark the current
    // choice.
    private var mSelectId: String? = null
    private var mShowCommon = true
    private var mShowAll = false

    companion object {

        /**
         * Starts this screen with request code 102; the caller reads the picked CarType from its
         * onActivityResult under the "data" extra.
         */
        fun start(activity: Activity, showCommon: Boolean, showAll: Boolean, selectId: String? = null) {
            val intent = Intent(activity, CarTypeSelectActivity::class.java)
            intent.putExtra("selectId", selectId)
            intent.putExtra("showCommon", showCommon)
            intent.putExtra("showAll", showAll)
            activity.startActivityForResult(intent, 102)
        }
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择车型")
        et_search.hint = "搜索车型名称"
        // skipInitialValue stops the watcher from firing once on subscribe, so no search runs
        // until the user edits the text.
        RxTextView.afterTextChangeEvents(et_search)
                .skipInitialValue()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<TextViewAfterTextChangeEvent> {
                    override fun accept(t: TextViewAfterTextChangeEvent) {
                        onLoad(false)
                    }
                })
        mSelectId = intent.getStringExtra("selectId")
        mShowCommon = intent.getBooleanExtra("showCommon", true)
        mShowAll = intent.getBooleanExtra("showAll", false)
        // Must come after the extras are read, otherwise the adapter would see a null selection.
        adapter.mSelectId = mSelectId
        if (mShowCommon) {
            view_common.visibility = View.VISIBLE
            getCommonList()
        } else {
            view_common.visibility = View.GONE
        }
    }

    // The search text is the only query parameter, and the whole list is fetched again whatever
    // isLoadMore is.
    override fun onLoad(isLoadMore: Boolean) {
        val query = et_search.text.toString()
        CommonService.getCarTypeList(query)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<CarType>>() {
                    override fun onSucceed(t: List<CarType>?) {
                        // Drops stale replies: if the user typed "a" and then "ab", a late reply
                        // for "a" is ignored.
                        if (query != et_search.text.toString()) return
                        val list = ArrayList<CarType>()
                        t?.let {
                            list.addAll(it)
                        }
                        // The synthetic entry has only its name set and sits at index 0, so
                        // tapping it returns a CarType with no other fields filled.
                        if (mShowAll) {
                            val carType = CarType()
                            carType.name = "全部"
                            list.add(0, carType)
                        }
                        onLoadSuccess(list)
                    }
                })
    }

    private fun getCommonList() {
        CommonService.getCommonCarTypeList()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<CarType>>() {
                    override fun onSucceed(t: List<CarType>?) {
                        // Clears the views first so a repeated load does not add the common
                        // entries twice.
                        view_common_type.removeAllViews()
                        t?.forEach { carType ->
                            val view = layoutInflater.inflate(R.layout.item_common, null)
                            view.findViewById<TextView>(R.id.tv_name).text = carType.name
                            view_common_type.addView(view)
                            view.setOnClickListener {
                                val intent = Intent()
                                // The cast makes putExtra pick its Serializable overload, matching
                                // the type onItemClick returns under the same key.
                                intent.putExtra("data", carType as Serializable)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        }
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent()
        // The position indexes the activity's list, which onLoadSuccess filled, so it also covers
        // the synthetic entry when mShowAll is on.
        intent.putExtra("data", list[position])
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_car_type_select
    }
}
