/*
 * Shows the user's saved payment accounts in a list and sends each on/off toggle to the server.
 * onLoad fetches the accounts and passes them to ListActivity through onLoadSuccess. The adapter's
 * callback reports a toggle by position, so it reads that account from the same shared list. Both
 * requests are bound to the activity's lifetime, and a successful toggle response is ignored.
 */
package com.solsarex.smart_platform.ui.module.user_center

import android.os.Bundle
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import com.blankj.utilcode.util.LogUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.PayAccountEntity
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.widget.AccountAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class AccountActivity : ListActivity<AccountAdapter, PayAccountEntity>() {

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("常用收款账户")
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_account
    }

    override fun onCreateAdapter(): AccountAdapter {
        // The callback reads list[index] at click time, so the index must be valid in the current
        // list, and data.id!! throws if that account has no id.
        return AccountAdapter(list, { index, isCheck ->
            val data = list[index]
            LogUtils.i("----index:$index;;;;;ischeck-----$isCheck")
            UserService.editAccount(data.id!!, isCheck)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(data: Any?) {

                        }
                    })
        })
    }

    override fun onLoad(isLoadMore: Boolean) {
        // isLoadMore is not used, so every load fetches the full account list again.
        UserService.getAccounts()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<PayAccountEntity>>() {
                    override fun onSucceed(data: List<PayAccountEntity>?) {
                        onLoadSuccess(data)
                    }
                })
    }

}
