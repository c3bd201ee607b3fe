/*
 * Loads the members list from AgreementService and returns the member the user taps. The caller's
 * Intent action picks the toolbar title and is echoed in the result, so one caller can tell which
 * of several pickers answered. The "id" extra is handed to the adapter.
 */
package com.solsarex.smart_platform.ui.module.agreement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.widget.MembersAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import kotlinx.android.synthetic.main.activity_shope_sele.*
import java.io.Serializable

class MembersActivity : ListActivity<MembersAdapter, UserInfo>() {

    override fun onCreateContentResId(): Int = R.layout.activity_shope_sele


    var id: String? = null

    override fun onInit(savedInstanceState: Bundle?) {
        // Compares exact action strings; any other action, null included, gets the last title.
        if ("153" == intent.action) {
            setToolbarTitle("选择跟进人")
        } else if ("156" == intent.action) {
            setToolbarTitle("选择录入人")
        } else if ("applicant" == intent.action) {
            setToolbarTitle("申请人")
        } else if ("pprover" == intent.action) {
            setToolbarTitle("审批人")
        } else {
            setToolbarTitle("选择签约人")
        }
        vg_search.visibility = View.GONE
        // May be null if the caller sent no "id" extra; it goes to the adapter as is.
        id = intent.getStringExtra("id")
        adapter.id = id
    }

    override fun onCreateAdapter(): MembersAdapter {
        return MembersAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Fetches the whole list on every call, with isLoadMore ignored; bindUntilDestroy ends the
        // request when the activity is destroyed.
        AgreementService.members()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy<ArrayList<UserInfo>>())
                .subscribe(object : HttpObserver<ArrayList<UserInfo>>() {
                    override fun onSucceed(t: ArrayList<UserInfo>) {
                        onLoadSuccess(t)
                    }

                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val user = list.get(position)
        val intent = Intent()
        // Echoes the launching action so the caller can match the result to the field it asked
        // for.
        intent.action = getIntent().action
        // The cast picks the Serializable overload of putExtra.
        intent.putExtra("data", user as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
