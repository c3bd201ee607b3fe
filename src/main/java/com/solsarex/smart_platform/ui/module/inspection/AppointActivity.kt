/*
 * Shows a list of people for the user to pick one and confirm assigning the task to them, then
 * returns RESULT_OK to the activity that started it. The list comes from onLoad, which hands a
 * fixed set of UserInfo entries to onLoadSuccess. A row tap stores its position in index and marks
 * it in the adapter. The confirm button checks that index before opening a confirmation dialog.
 */
package com.solsarex.smart_platform.ui.module.inspection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.RepairerAdapter

class AppointActivity : ListActivity<RepairerAdapter, UserInfo>() {

    /**
     * Position of the selected row in list; -1 means nothing is picked yet, which is why the
     * confirm button tests index >= 0.
     */
    var index = -1

    override fun onCreateAdapter(): RepairerAdapter {
        return RepairerAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择执行人")
        findViewById<ClearEditText>(R.id.et_search).hint = "搜索员工"
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            if (index >= 0) {
                // The dialog names the selected entry by nick_name; for example, tapping the third
                // row sets index to 2 and shows list[2].nick_name.
                val dialog = CommonConfirmDialog(this, "温馨提示", "确认将此任务指派给${list[index].nick_name}吗")
                dialog.setListener(object: CommonConfirmDialog.Listener {
                    override fun onConfirm() {
                        // Only RESULT_OK is set, with no data Intent, so the caller learns that a
                        // confirm happened but not which person was chosen.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
                dialog.show()
            }else {
                ToastUtils.show("请选择指派员工")
            }
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Builds the same four UserInfo entries on every call, with only nick_name set, whatever
        // isLoadMore is.
        val mockDatas = ArrayList<UserInfo>()

        var userInfo = UserInfo()
        userInfo.nick_name = "张三"
        mockDatas.add(userInfo)

        userInfo = UserInfo()
        userInfo.nick_name = "李四"
        mockDatas.add(userInfo)

        userInfo = UserInfo()
        userInfo.nick_name = "王五"
        mockDatas.add(userInfo)

        userInfo = UserInfo()
        userInfo.nick_name = "张飞"
        mockDatas.add(userInfo)

        onLoadSuccess(mockDatas)
    }

    override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The same position goes to the adapter's selectIndex, and notifyDataSetChanged redraws
        // every row so the selection mark can move.
        index = position
        adapter.selectIndex = index
        adapter.notifyDataSetChanged()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_appoint
    }

    companion object {

        const val REQUEST_CODE = 124

        /**
         * Started for a result under REQUEST_CODE, so the caller learns of the confirm.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, AppointActivity::class.java)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

    }


}
