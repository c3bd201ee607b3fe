/*
 * Bottom dialog that lets the user search delivery staff, tick one or more of them, and assign the
 * order to them. show() builds the whole view, wires the submit, close, search and item-toggle
 * handlers, and loads the first list. loadData() and the toggle handler both work on mDeliverList,
 * the same list instance the adapter renders, so it is always updated in place. Submitting posts
 * the ticked entries for orderNo; on success the dialog closes and the optional listener runs.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jakewharton.rxbinding2.widget.RxTextView
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.ColdStorageService
import com.solsarex.smart_platform.ui.widget.DeliverSelectAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * @ name：配送员选择
 */
class DeliverSelectDialog(var activity: BaseActivity, var orderNo: String?) : AlertDialog(activity, R.style.BottomDialog) {
    private lateinit var mRv: RecyclerView
    lateinit private var mEtvSearch: EditText
    /**
     * True while an assignment request is in flight, so repeated taps on OK send at most one
     * request.
     */
    private var mSubmitFlag: Boolean = false
    private var mSearchDisposable: Disposable? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * This instance is handed to the adapter below, so it must be mutated in place and never
     * reassigned.
     */
    private var mDeliverList: ArrayList<UserInfo> = ArrayList()
    /**
     * Callback run only after a successful assignment, once the dialog has been dismissed.
     */
    private var listener: (() -> Unit)? = null
    fun setListener(l: () -> Unit) { listener = l }
    private var mAdapter: DeliverSelectAdapter = DeliverSelectAdapter(mDeliverList)

    override fun show() {
        super.show()
        val view = layoutInflater.inflate(R.layout.dialog_deliver_select, null)
        //设置内容区域的高度
        val llContainer = view.findViewById<LinearLayout>(R.id.ll_container)
        val params = llContainer.layoutParams as LinearLayout.LayoutParams
        // Leaves 150 dp of screen above the content; e.g. on a 2000 px tall screen where 150 dp is
        // 450 px, the container gets 1550 px.
        params.height = UiUtils.getScreenHeight(context) - DensityUtil.dip2px(context,150f)
        llContainer.layoutParams = params

        view.findViewById<View>(R.id.tv_ok).setOnClickListener {
            var deliverList = ArrayList<UserInfo>()

            // The select flags are set by the item click handler below, so only the entries the
            // user ticked are sent.
            mDeliverList.filter { it.select }.forEach { deliverList.add(it) }
            if (deliverList.isEmpty()) {
                ToastUtils.show("请选择员工指派")
                return@setOnClickListener
            }

            // Checked after the empty-selection toast, so an empty tap still shows the hint even
            // while a request is running.
            if(mSubmitFlag){
                return@setOnClickListener
            }
            mSubmitFlag = true

            ColdStorageService.assignRecords(orderNo, deliverList)
                    .compose(ResponseTransformer.transform())
                    .compose(activity.bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(t: Any?) {
                            dismiss()
                            listener?.invoke()
                        }

                        // Clearing the flag here lets the user submit again once the request has
                        // ended.
                        override fun onFinish() {
                            super.onFinish()
                            mSubmitFlag = false
                        }
                    })
        }
        view.findViewById<View>(R.id.img_close).setOnClickListener {
            dismiss()
        }

        mEtvSearch = view.findViewById(R.id.et_search)
        mEtvSearch.hint = "搜索配送员名称"

        //输入变化
        mSearchDisposable = RxTextView.textChanges(mEtvSearch)
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<CharSequence> {
                    override fun accept(t: CharSequence) {
                        loadData()
                    }
                }
                )

        mRv = view.findViewById(R.id.rv)
        mRv.layoutManager = LinearLayoutManager(activity)
        mRv.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Flips the tick on the shared list entry and redraws only that row; the state
                // lives on the UserInfo object itself.
                mDeliverList[position].select = !mDeliverList[position].select
                mAdapter.notifyItemChanged(position)
            }
        })
        // Must come after mEtvSearch is assigned, because loadData() reads its text.
        loadData()
        setContentView(view)
        val window = window
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Transparent window background, so only the inflated layout's own background shows.
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        // Cleared so the soft keyboard can open for the search field inside this dialog.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    // Each instance is shown once, so the search subscription ends when the dialog is dismissed.
    override fun onStop() {
        mSearchDisposable?.dispose()
        super.onStop()
    }

    /**
     * Fetches staff matching the search text, where an empty text sends an empty filter. Each
     * response replaces the whole list, so tick states become those carried by the returned
     * objects.
     */
    private fun loadData() {
        ColdStorageService.deliverList(mEtvSearch.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<UserInfo>>() {
                    override fun onSucceed(t: List<UserInfo>?) {
                        // A null response leaves the list empty instead of keeping stale rows.
                        mDeliverList.clear()
                        if (t != null) {
                            mDeliverList.addAll(t)
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                })
    }
}
