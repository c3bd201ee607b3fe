/*
 * Shows a paged list of inspection tasks for one state and search filter, fetched through
 * InspectionService and handed to the ListFragment base via onLoadSuccess. State, search and the
 * temporary flag arrive in the arguments built by newInstance and are read in onInit, and
 * setTemporary can switch the flag later. Row buttons delete a task after confirmation, open
 * feedback, or start a user picker. The picked user returns in onActivityResult and is assigned to
 * the row saved in selIndex, then the list refreshes.
 */
package com.solsarex.smart_platform.ui.module.inspection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.InspectionEntityX
import com.solsarex.smart_platform.entity.ListData
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.InspectionService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.widget.InspectionAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class InspectionFragment : ListFragment<InspectionAdapter, InspectionEntityX>() {
    /**
     * State filter passed unchanged to the list request; null when the arguments have no "state".
     */
    private var mState: String? = null
    var search: InspectionListActivity.Search? = null
    /**
     * Chooses the task type: true sends "1" and false sends "0", both as the adapter's taskType
     * and as the request flag.
     */
    private var temporary = true
    /**
     * Row position saved by the edit click and read back in onActivityResult to find the task to
     * assign; -1 until a row is tapped.
     */
    var selIndex = -1

    override fun onCreateAdapter(): InspectionAdapter {
        return InspectionAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {

        adapter.taskType = (if (temporary) "1" else "0")

        val start: Int = listData.getPageStart(isLoadMore)

        // Without a search filter nothing is requested and the list stays as it is.
        if (search == null) return

        val flag: String = if (temporary) "1" else "0"

        // Pages hold 20 rows and are 1-based: start 0 gives page 1, start 40 gives page 3.
        InspectionService.listWisInspectionTask(search!!, mState, start / 20 + 1, 20, flag)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<InspectionEntityX>>() {
                    override fun onSucceed(t: ListData<InspectionEntityX>?) {
                        // Stamps the requested offset on the result before handing it to
                        // onLoadSuccess; a null result is passed on unchanged.
                        t?.start = start
                        onLoadSuccess(t)
                    }

                })


    }


    /**
     * With reload true the first page is requested again at once; otherwise the new flag applies
     * on the next load.
     */
    fun setTemporary(flag: Boolean, reload: Boolean) {
        temporary = flag

        if (reload) {

            onLoad(false)
        }


    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        mState = arguments?.getString("state")

        // getBoolean falls back to true when the key is missing, but with no arguments at all the
        // safe call yields null and the comparison makes temporary false.
        temporary = arguments?.getBoolean("temporary", true) == true

        // search stays null unless the bundle holds it, and onLoad then requests nothing.
        if (arguments?.getSerializable("search") != null) {

            search = arguments?.getSerializable("search") as InspectionListActivity.Search

        }


        adapter.addChildClickViewIds(R.id.iv_delete, R.id.tv_edit, R.id.tv_feedback)

        adapter.setOnItemChildClickListener { adapter, view, position ->

            when (view.id) {
                R.id.iv_delete -> {

                    CommonConfirmDialog(activity!!, "确认", "确认删除任务吗?").apply {
                        setListener(object : CommonConfirmDialog.Listener {
                            override fun onConfirm() {
                                // The task is looked up by position only when the user confirms; a
                                // successful delete refreshes the list.
                                val inspectionEntityX: InspectionEntityX = list.get(position)

                                InspectionService.deleteInspectionTask(inspectionEntityX.id)
                                        .compose(ResponseTransformer.transform())
                                        .compose(bindUntilDestroy())
                                        .subscribe(object : HttpObserver<Any>() {
                                            override fun onSucceed(t: Any?) {
                                                ToastUtils.showShort("删除成功")
                                                refresh()
                                            }
                                        })
                            }
                        })

                    }.show()

                }


                R.id.tv_edit -> {

                    // Remembered so onActivityResult can match the picked user to this row.
                    selIndex = position;
                    InspectionUserListActivity.start(this)

                }

                R.id.tv_feedback -> {

                    FeebackActivity.start(activity!!, list.get(position))

                }

            }


        }

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        InspectionActivity.detail(activity!!, list.get(position).id)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (resultCode != Activity.RESULT_OK) return



        // Only request code 148 is handled, and its result must carry a UserInfo under "data".
        if (requestCode == 148) {
            val userInfo: UserInfo = data?.getSerializableExtra("data") as UserInfo

            // Uses the row saved by the edit click; its task id and the user's id go to
            // assignInspectionTask.
            val inspectionEntityX: InspectionEntityX = list.get(selIndex)


            InspectionService.assignInspectionTask(userInfo.id!!, inspectionEntityX.id)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(t: Any?) {

                            ToastUtils.showShort("操作成功")
                            refresh()

                        }
                    })

        }

    }

    override fun onCreateContentResId(): Int {
        return R.layout.layout_recycler_view
    }


    companion object {

        /**
         * Packs state, search and temporary into the arguments that onInit reads back.
         */
        fun newInstance(state: String?, search: InspectionListActivity.Search, temporary: Boolean? = true): InspectionFragment {

            val args: Bundle = Bundle()
            args.putString("state", state)
            args.putSerializable("search", search)
            // A null temporary leaves the key out, so onInit falls back to true.
            if (temporary != null) {
                args.putBoolean("temporary", temporary)

            }

            val fragment: InspectionFragment = InspectionFragment()
            fragment.arguments = args
            return fragment
        }

    }

}
