/*
 * Shows a searchable list of users and returns the chosen one to the caller as the activity
 * result. Debounced typing in the search box stores the text as keyword, clears the selection and
 * calls refresh. onLoad then queries CommonService.blurryMembers with that keyword and, if an id
 * extra was passed in, preselects the matching user. The adapter's selectIndex holds the
 * selection: a search resets it, a tap or the preselect sets it, and the confirm button reads it.
 * When launched with the "action_pay" action, confirming first asks through a dialog.
 */
package com.solsarex.smart_platform.ui.module.inspection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.widget.RepairerAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.HttpObserver

import cn.solsarex.android.common.util.ToastUtils
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_inspection_user_list.*

class InspectionUserListActivity : ListActivity<RepairerAdapter, UserInfo>() {

    // Stays null until the user types, because skipInitialValue suppresses the empty first
    // emission.
    var keyword: String? = null
    var id: String?=null
    private var searchDisposable: Disposable? = null

    override fun onCreateContentResId(): Int {
        return R.layout.activity_inspection_user_list
    }

    override fun onCreateAdapter(): RepairerAdapter {
        return RepairerAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择指派员工")
        et_search.hint = "搜索员工"

        // Optional id from start. After each successful load it is used to preselect that user.
        id=intent.getStringExtra("id")
        searchDisposable = RxTextView.textChanges(et_search).skipInitialValue().debounce(Constant.TEXT_CHANGE_TIME_SPAN_1, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                runOnUiThread {
                    // The list is about to be replaced, so an old index could point at a different
                    // user or past the end.
                    adapter.selectIndex=-1
                    keyword = et_search.text.toString()
                    refresh()
                }
            }

        tv_confirm.setOnClickListener {
            // A negative selectIndex means no row is chosen, either at first (-1) or after a
            // search reset it.
            if(adapter.selectIndex<0)
            {
                ToastUtils.showShort("请选择指派员工")
                return@setOnClickListener
            }

            var item:UserInfo=list[adapter.selectIndex]

            // start sets this action only when isCheck is true, while the fragment overload always
            // sets it. Only this path shows the confirmation dialog.
            if("action_pay"==intent.action){
                var dialog=CommonConfirmDialog(this,"提示","确定将此任务重新指派给【${item.nick_name}】吗？")
                dialog.listener=object :CommonConfirmDialog.Listener{
                    override fun onConfirm() {
                        setResult(item)
                    }
                }
                dialog.show()
            }else{
                setResult(item)
            }

        }
    }

    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    // Both confirm paths end here, returning the user under "data" with RESULT_OK and closing the
    // screen.
    fun setResult(item: UserInfo){
        var intent=Intent()
        intent.putExtra("data",item)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    override fun onLoad(isLoadMore: Boolean) {
        CommonService.blurryMembers(keyword)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ArrayList<UserInfo>>() {
                override fun onSucceed(t: ArrayList<UserInfo>?) {
                    onLoadSuccess(t)

                    id?.let {
                        var info=UserInfo()
                        info.id=it

                        // indexOf compares through UserInfo.equals against a probe that has only
                        // id set. A null list or -1 leaves the selection unchanged.
                        var index=t?.indexOf(info)
                        if(index!=null&&index>=0){
                            adapter.selectIndex=index
                            adapter.notifyDataSetChanged()
                        }
                    }

                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        this.adapter.selectIndex=position
        // Redraws every row so the previous selection's highlight is cleared as well.
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun start(activity: Activity,
                  isCheck:Boolean?=false,
                  id:String?=null) {
            var intent = Intent(activity, InspectionUserListActivity::class.java)
            if(isCheck==true){
                intent.action="action_pay"
            }

            if(id!=null){
                intent.putExtra("id",id)
            }
            // The caller gets the picked user back under request code 148.
            activity.startActivityForResult(intent,148)
        }

        /**
         * The fragment entry always uses the confirmation flow and passes no id, so nothing is
         * preselected.
         */
        fun start(fragment: Fragment) {
            var intent = Intent(fragment.context, InspectionUserListActivity::class.java)
            intent.action="action_pay"
            fragment.startActivityForResult(intent,148)

        }
    }


}
