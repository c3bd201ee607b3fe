/*
 * A bottom-sheet dialog that lets the user choose and reorder the entries on their workbench. Each
 * show() builds two four-column grids: the upper one, over commonList, supports delete taps and
 * drag reordering; the lower one, over appList, adds a copy of a tapped entry to commonList. Both
 * lists are filled together from two zipped service calls. resetData sets each appList entry's
 * editType from whether commonList contains it, so it runs after every change to commonList.
 * Confirm sends commonList to the server, posts an event and closes the dialog.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.widget.AppAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ItemTouchCallback
import com.solsarex.smart_platform.utils.VehicleUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.BiFunction
import org.greenrobot.eventbus.EventBus

class FunctionEditDialog : AlertDialog {

    var activity: BaseActivity

    /**
     * The adapters and ItemTouchCallback hold these same list instances, so the code changes them
     * in place with clear, addAll and removeAt rather than reassigning them.
     */
    private var commonList = ArrayList<HomeItemEntity>()
    private var appList = ArrayList<HomeItemEntity>()

    lateinit var commonRv: RecyclerView
    lateinit var rv: RecyclerView

    lateinit var commonAdapter: AppAdapter
    lateinit var appAdapter: AppAdapter
    lateinit var touchHelper: ItemTouchHelper


    constructor(activity: BaseActivity) : super(activity, R.style.BottomDialog) {
        this.activity = activity
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun show() {
        // The views, adapters and touch helper are rebuilt on every call to show, and loadData
        // fetches both lists again each time.
        super.show()

        var contentView = layoutInflater.inflate(R.layout.dialog_function_edit, null)

        contentView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            update()
        }

        contentView.findViewById<View>(R.id.img_close).setOnClickListener {
            dismiss()
        }

        commonRv = contentView.findViewById(R.id.rv_common)
        rv = contentView.findViewById(R.id.rv)

        commonRv.layoutManager = GridLayoutManager(context, 4)
        commonAdapter = AppAdapter(commonList)
        commonAdapter.mType = 1
        commonRv.adapter = commonAdapter
        commonAdapter.addChildClickViewIds(R.id.tv_delete)
        commonAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.tv_delete) {
                    // After the removal, resetData gives the matching appList entry editType 1
                    // again, so it can be added back from the lower grid.
                    commonList.removeAt(position)
                    resetData()
                    commonAdapter.notifyDataSetChanged()
                    appAdapter.notifyDataSetChanged()
                }
            }
        })

        commonAdapter.setDragListener(object : AppAdapter.DragListener {
            override fun onDrag(holder: RecyclerView.ViewHolder) {
                touchHelper.startDrag(holder)
            }
        })

        rv.layoutManager = GridLayoutManager(context, 4)
        appAdapter = AppAdapter(appList)
        appAdapter.mType = 2
        rv.adapter = appAdapter
        appAdapter.addChildClickViewIds(R.id.tv_delete)
        appAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only entries with editType 1, which resetData gives to entries not in
                // commonList, can be added. A copy is stored, so the two lists never share an
                // instance.
                if (view.id == R.id.tv_delete && appList[position].editType == 1) {
                    commonList.add(appList[position].copy())
                    resetData()
                    commonAdapter.notifyDataSetChanged()
                    appAdapter.notifyDataSetChanged()
                }
            }
        })

        // The callback reorders commonList through the adapter. The drag listener reads
        // touchHelper, which is assigned here once the adapters exist.
        var callback: ItemTouchHelper.Callback = ItemTouchCallback(commonList, commonAdapter)
        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(commonRv)

        loadData()

        setContentView(contentView)

        window?.setGravity(Gravity.BOTTOM)
        // These are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitted to the
        // content.
        window?.setLayout(-1, -2)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Clearing this flag lets the dialog's views bring up the soft keyboard.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private fun loadData() {
        // zip emits only after both requests succeed. If either fails, the zip function never runs
        // and both lists keep their old contents.
        Flowable.zip(UserService.userWorkbench()
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                , UserService.getAllUserMenu()
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                , BiFunction<List<HomeItemEntity>, List<HomeItemEntity>, String> { l1, l2 ->
            commonList.clear()
            commonList.addAll(l1)
            VehicleUtil.checkUserWorkbench(commonList)

            appList.clear()
            appList.addAll(l2)
            VehicleUtil.checkUserWorkbench(appList)

            // This runs only after both lists are refilled, so the editType flags match the fresh
            // data.
            resetData()
            commonAdapter.notifyDataSetChanged()
            appAdapter.notifyDataSetChanged()

            return@BiFunction ""
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<String>() {
                    // The zip result carries no data, because all the work is done inside the zip
                    // function.
                    override fun onSucceed(t: String?) {
                    }
                })
    }

    private fun update() {
        // The list is sent in its current order, including any drag reordering.
        UserService.updateUserWorkbench(commonList)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("设置成功")
                        // 发送更新通知
                        EventBus.getDefault().post(HomeItemEntity(""))
                        // The dialog closes only on success, so a failed save leaves the user's
                        // edits on screen.
                        dismiss()
                    }
                })
    }

    /**
     * Entries are matched with contains, that is by equals. Example: if appList is A, B, C and
     * commonList holds a copy of B, then B gets 0 and A and C get 1.
     */
    private fun resetData() {
        appList.forEach {
            if (commonList.contains(it)) {
                it.editType = 0
            } else {
                it.editType = 1
            }
        }
    }


}
