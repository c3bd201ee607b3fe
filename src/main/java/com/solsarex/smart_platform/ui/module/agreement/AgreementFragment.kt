/*
 * Shows a paged, pull-to-refresh list of agreements filtered by a state code from the fragment
 * arguments and by search fields read from mSearchParam. onLoad turns the list's start offset into
 * a 1-based page of 20 rows, then hands the result back to the base class through onLoadSuccess
 * and onPageComplete. Row actions arrive two ways: the adapter's btnItemClick callback, which
 * carries an action state code, and the tv_more child view, which opens a small popup with void
 * and copy buttons. Voiding asks for confirmation and then refreshes the list; copy and edit first
 * fetch the full detail, then start AddAgreementActivity.
 */
package com.solsarex.smart_platform.ui.module.agreement

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.AgreementEntity
import com.solsarex.smart_platform.entity.BtnActinEntity
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.module.agreement.add.AddAgreementActivity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.widget.AgreementAdapter
import com.solsarex.smart_platform.ui.widget.BtnAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class AgreementFragment : PullToRefreshFragment<AgreementAdapter, AgreementEntity>() {


    /**
     * Default used when no "state" argument is present; it is sent to pageList as a string.
     */
    var mState = -2


    /**
     * These four are overwritten from mSearchParam at the start of every onLoad, so setting them
     * directly has no effect on the next request.
     */
    var mKeyWord: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var sellerIds: String? = null

    /**
     * Starts as an empty Search; if it is set to null, every filter, regionId included, is passed
     * to pageList as null.
     */
    var mSearchParam: AgreementFilterActivity.Search? = AgreementFilterActivity.Search()

    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        // The value comes from newInstance; it falls back to -2 when there are no arguments or no
        // "state" key.
        mState = arguments?.getInt("state", -2) ?: -2
        // Registering tv_more routes taps on it to onItemChildClick instead of onItemClick.
        adapter.addChildClickViewIds(R.id.tv_more)
        adapter.btnItemClick = object : AgreementAdapter.BtnItemClick {
            override fun clickItem(index: Int, btnActinEntity: BtnActinEntity) {

                // Action codes: 3 voids, 5 copies, 8 edits; any other code is ignored.
                when (btnActinEntity.state) {
                    3 -> {
                        //作废
                        CommonConfirmDialog(context!!, "温馨提示", "作废后不可更改，确定是否作废合同？").apply {
                            listener = object : CommonConfirmDialog.Listener {
                                override fun onConfirm() {
                                    // The row is looked up by index when the user confirms, not
                                    // when the dialog opens.
                                    val item = list.get(index)
                                    AgreementService.invalidContract(item.id).compose(ResponseTransformer.transform())
                                            .compose(bindUntilDestroy())
                                            .subscribe(object : HttpObserver<Any>() {
                                                override fun onSucceed(t: Any?) {
                                                    ToastUtils.showShort("操作成功")
                                                    // Reloads the list so the voided agreement shows its
                                                    // new state.
                                                    refresh()
                                                }
                                            })
                                }
                            }
                        }.show()
                    }
                    5 -> {
                        list.get(index).let {
                            // The full detail is fetched because startCopy takes an
                            // AgreementDetailEnity, not the list entity.
                            AgreementService.getDetail(it.id).compose(ResponseTransformer.transform())
                                    .compose(bindUntilDestroy())
                                    .subscribe(object : HttpObserver<AgreementDetailEnity>() {
                                        override fun onSucceed(t: AgreementDetailEnity?) {
                                            t?.let {
                                                AddAgreementActivity.startCopy(context!!, it)
                                            }
                                        }

                                        // Only the detail requests override showProgressDialog
                                        // with the fragment's context; the void requests keep
                                        // HttpObserver's default.
                                        override fun showProgressDialog(): Context {
                                            return context!!
                                        }
                                    })
                        }
                    }
                    8 -> {
                        list.get(index).let {
                            AgreementService.getDetail(it.id).compose(ResponseTransformer.transform())
                                    .compose(bindUntilDestroy())
                                    .subscribe(object : HttpObserver<AgreementDetailEnity>() {
                                        override fun onSucceed(t: AgreementDetailEnity?) {
                                            // A null detail means no screen opens.
                                            t?.let { it1 -> AddAgreementActivity.startEdit(context!!, it1) }
                                        }

                                        override fun showProgressDialog(): Context {
                                            return context!!
                                        }
                                    })
                        }
                    }


                }
            }
        }
    }

    override fun onCreateAdapter(): AgreementAdapter {
        return AgreementAdapter(list)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Opens the detail screen by the tapped row's id; activity!! throws if the fragment is
        // detached.
        AgreementDetailActivity.start(activity!!, list[position].id)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The base handling runs first; this method only adds the tv_more popup.
        super.onItemChildClick(adapter, view, position)
        if (view.id == R.id.tv_more) {
            LogUtils.i("more---")
            // The popup offers only void (3) and copy (5), both with colors 4; edit (8) is
            // reachable only through btnItemClick.
            var listBtn = arrayListOf<BtnActinEntity>()
            var deleteAction = BtnActinEntity().apply {
                colors = 4
                state = 3
                title = "作废"
            }
            listBtn.add(deleteAction)
            var copyAction = BtnActinEntity().apply {
                title = "复制"
                state = 5
                colors = 4
            }
            listBtn.add(copyAction)
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_btn, null)
            // Fixed width of 300 pixels; the height wraps the button list.
            val popupWindow = PopupWindow(contentView, 300, WindowManager.LayoutParams.WRAP_CONTENT)
            var mRecyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_btn)
            val pos = IntArray(2)
            view.getLocationOnScreen(pos)
            popupWindow.isOutsideTouchable = true
            // Non-focusable, so the popup does not take input focus from the window below it.
            popupWindow.isFocusable = false
            // Places the popup above the tapped view: for a view at screen (500, 800) with height
            // 40, its top-left goes to (480, 705).
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, pos[0] - 20, pos[1] - view.height - 55)
            // The adapter is attached after the popup is shown; the buttons appear once the
            // RecyclerView gets it.
            var dialogBtnAdapter = BtnAdapter(listBtn)
            mRecyclerView.layoutManager =
                    LinearLayoutManager(context)
            mRecyclerView.adapter = dialogBtnAdapter
            //设置事件
            dialogBtnAdapter.setOnItemClickListener { _, _, btnPosition ->

                when (listBtn.get(btnPosition).state) {
                    //作废
                    3 -> {
                        // The popup is closed before the confirm dialog opens, so the two are
                        // never shown together.
                        popupWindow.dismiss()
                        CommonConfirmDialog(context!!, "温馨提示", "作废后不可更改，确定是否作废合同？").apply {
                            listener = object : CommonConfirmDialog.Listener {
                                override fun onConfirm() {
                                    // position is the row captured when the popup was opened.
                                    val id = list[position].id
                                    AgreementService.invalidContract(id).compose(ResponseTransformer.transform())
                                            .compose(bindUntilDestroy())
                                            .subscribe(object : HttpObserver<Any?>() {
                                                override fun onSucceed(t: Any?) {
                                                    ToastUtils.showShort("操作成功")
                                                    refresh()
                                                }
                                            })
                                }
                            }
                        }.show()
                    }
                    // Same copy path as code 5 in btnItemClick, except that the popup is dismissed
                    // first.
                    5 -> {
                        popupWindow.dismiss()
                        list.get(position).let {
                            AgreementService.getDetail(it.id).compose(ResponseTransformer.transform())
                                    .compose(bindUntilDestroy())
                                    .subscribe(object : HttpObserver<AgreementDetailEnity>() {
                                        override fun onSucceed(t: AgreementDetailEnity?) {
                                            t?.let {
                                                AddAgreementActivity.startCopy(context!!, it)
                                            }
                                        }

                                        override fun showProgressDialog(): Context {
                                            return context!!
                                        }
                                    })
                        }
                    }
                }
            }
        }
    }

    /**
     * The base class decides whether this is a first load or a load-more; getPageStart gives the
     * matching offset.
     */
    override fun onLoad(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)
        mKeyWord = mSearchParam?.keyword
        startDate = mSearchParam?.startDate
        endDate = mSearchParam?.endDate
        sellerIds = mSearchParam?.sellerId
        // Page number by integer division: start 0 gives page 1, start 40 gives page 3, start 25
        // gives page 2.
        AgreementService.pageList(start / 20 + 1, 20, mState.toString(), mKeyWord, startDate, endDate, sellerIds, mSearchParam?.regionId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<AgreementEntity>>() {
                    override fun onSucceed(t: ListData<AgreementEntity>?) {
                        t?.let {
                            // Stamps the requested offset on the result before it is handed back.
                            it.setStart(start)
                        }
                        // onLoadSuccess receives null when the response body is null;
                        // onPageComplete runs in both cases.
                        onLoadSuccess(t)
                        onPageComplete()
                    }
                })
    }

    override fun onCreateContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    /**
     * A single colour for the refresh indicator.
     */
    override fun getColorSchemeResources(): IntArray {
        return intArrayOf(android.R.color.holo_blue_light)
    }

    companion object {
        /**
         * Callers use this factory so that onInit can read the state code from the arguments.
         */
        fun newInstance(state: Int): AgreementFragment {
            return AgreementFragment().apply {
                arguments = Bundle().apply {
                    putInt("state", state)
                }
            }


        }
    }
}
