/*
 * Shows a paged, searchable list of users and returns the one the user picks to the calling
 * screen. The mutable fields keyword and type hold the current filter. The debounced search box
 * and the two toggle buttons update them and call refresh(), and onLoad reads both on every page
 * request. start() opens the screen for a result, and onItemClick sends back the chosen user
 * together with the type that was active when it was picked.
 */
package com.solsarex.smart_platform.ui.module.agreement.approval

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.ui.view.ClearEditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.MembersAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class ApplicantActivity : ListActivity<MembersAdapter, UserInfo>() {
    companion object {
        fun start(activity: Activity, s: String?) {
            val intent = Intent(activity, ApplicantActivity::class.java)
            intent.putExtra("id", s)
            // The caller should match request code 160 in onActivityResult. The result carries the
            // extras "data" and "type".
            activity.startActivityForResult(intent, 160)
        }
    }

    var keyword: String? = null
    /**
     * The tv_staff button sets "1" and the tv_shop button sets "2". The field starts at "1".
     */
    var type = "1"

    var id: String? = null
    /**
     * Unlike the page requests, this subscription is not bound to the lifecycle, so onDestroy
     * disposes it by hand.
     */
    private var searchDisposable: Disposable? = null
    override fun onInit(savedInstanceState: Bundle?) {
        findViewById<ClearEditText>(R.id.et_search).setHint("搜索申请人名称")
        id = intent.getStringExtra("id")
        // The adapter gets the id here, before any rows are loaded.
        adapter.id = id

        // skipInitialValue stops a reload during setup. debounce waits until typing pauses, and
        // then the latest text is read back from the view.
        searchDisposable = RxTextView.textChanges(findViewById<ClearEditText>(R.id.et_search))
            .skipInitialValue()
            .debounce(Constant.TEXT_CHANGE_TIME_SPAN_1, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                keyword = findViewById<ClearEditText>(R.id.et_search).text.toString()
                refresh()
            }

        // Highlights the clicked button, resets the other one to white, then reloads with the new
        // type. The tv_shop handler mirrors this.
        findViewById<RoundTextView>(R.id.tv_staff).setOnClickListener {
            findViewById<RoundTextView>(R.id.tv_staff).setRvBackgroundColor(
                Color.parseColor("#f6f8fe"),
                Color.parseColor("#0062FF")
            )
            findViewById<RoundTextView>(R.id.tv_staff).setTextColor(Color.parseColor("#0062FF"))
            findViewById<RoundTextView>(R.id.tv_shop).setRvBackgroundColor(Color.WHITE, Color.WHITE)
            findViewById<RoundTextView>(R.id.tv_shop).setTextColor(Color.parseColor("#606060"))
            type = "1"
            refresh()
        }
        findViewById<RoundTextView>(R.id.tv_shop).setOnClickListener {
            findViewById<RoundTextView>(R.id.tv_shop).setRvBackgroundColor(
                Color.parseColor("#f6f8fe"),
                Color.parseColor("#0062FF")
            )
            findViewById<RoundTextView>(R.id.tv_shop).setTextColor(Color.parseColor("#0062FF"))
            findViewById<RoundTextView>(R.id.tv_staff).setRvBackgroundColor(Color.WHITE, Color.WHITE)
            findViewById<RoundTextView>(R.id.tv_staff).setTextColor(Color.parseColor("#606060"))
            type = "2"
            refresh()
        }
    }

    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_applicant
    }

    override fun onCreateAdapter(): MembersAdapter {
        return MembersAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The page size is fixed at 20. An offset of 40 gives page 40 / 20 + 1 = 3. keyword stays
        // null until the user first types.
        val start = listData.getPageStart(isLoadMore)
        AgreementService.approverList(keyword, start / 20 + 1, 20, type)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<UserInfo>>() {
                override fun onSucceed(t: ListData<UserInfo>?) {

                    // Stores the request's offset on the result before handing it to
                    // onLoadSuccess. A null response is passed on unchanged.
                    t?.setStart(start)
                    onLoadSuccess(t)
                }

                override fun showProgressDialog(): Context {
                    return this@ApplicantActivity
                }

            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        // position indexes the loaded list, so the selected row maps directly to its user.
        val bean = list[position]
        val intent = Intent()
        intent.putExtra("data", bean)
        intent.putExtra("type", type)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
