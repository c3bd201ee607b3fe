/*
 * Shows the user's sign-in records as one list split into monthly sections. onLoad fetches every
 * record in a single request and wraps each record in a SignSectionEntity. Before the first record
 * of each new month it inserts a month header entity, then passes the flattened list to the base
 * list.
 */
package com.solsarex.smart_platform.ui.module.load

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.load.SignRecord
import com.solsarex.smart_platform.entity.load.SignSectionEntity
import com.solsarex.smart_platform.service.LoadHomeService
import com.solsarex.smart_platform.ui.widget.SignRecordAdapter
import com.solsarex.smart_platform.utils.HttpObserver

import java.text.SimpleDateFormat

class SignRecordListActivity : ListActivity<SignRecordAdapter, SignSectionEntity>() {

    override fun onCreateContentResId(): Int = R.layout.layout_recycler_view

    override fun onCreateAdapter(): SignRecordAdapter = SignRecordAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("签到记录")
    }

    public override fun onLoad(isLoadMore: Boolean) {
        // Page 1 with a size of Int.MAX_VALUE requests all records at once, so isLoadMore is
        // ignored and every load repeats the same request.
        LoadHomeService.getSignRecordList(1, Int.MAX_VALUE)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<SignRecord>>() {
                    public override fun onSucceed(t: ListData<SignRecord>?) {
                        val entities = arrayListOf<SignSectionEntity>()
                        // Stays null until the first record, so that record always gets a header.
                        var lastDate: String? = null
                        val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val sdf2 = SimpleDateFormat("yyyy年MM月")
                        // Group records by month, inserting a header when the month changes
                        t?.list?.forEach {
                            // signTime02 must match the first pattern or parse throws; the second
                            // pattern reduces the parsed time to year and month text.
                            val date: String = sdf2.format(sdf1.parse(it.signTime02))
                            // Only neighbouring records are compared, so records from one month
                            // that are not adjacent get a second header. For records in months A,
                            // A, B the output is header A, record, record, header B, record.
                            if (date != lastDate) {
                                entities.add(SignSectionEntity(date))
                                lastDate = date
                            }
                            entities.add(SignSectionEntity(it))
                        }
                        // A null response or null list yields an empty entity list.
                        onLoadSuccess(entities)
                    }
                })
    }

    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, SignRecordListActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
