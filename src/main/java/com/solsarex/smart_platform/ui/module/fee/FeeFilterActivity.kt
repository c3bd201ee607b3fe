/*
 * Lets the user edit a fee-record search filter and hands the edited filter back to the caller.
 * start passes a FeeRecordListActivity.Search under the "params" extra. onCreate copies it into
 * mSearchParams, draws it with refreshUi and wires the click handlers. The date dialogs, pickers,
 * zero toggle and region request each write into mSearchParams and then redraw the form from it.
 * Confirm returns the whole object under the same "params" key with RESULT_OK.
 */
package com.solsarex.smart_platform.ui.module.fee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.CheckRegion
import com.solsarex.smart_platform.entity.FeeType
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.enter_register.CarTypeSelectActivity
import com.solsarex.smart_platform.ui.module.product_cat.ProductSelectActivity
import com.solsarex.smart_platform.ui.module.user_center.StallActivity
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2
import kotlinx.android.synthetic.main.activity_fee_filter.*

class FeeFilterActivity : ToolbarActivity(){
    // Request codes that onActivityResult compares against to tell which picker sent its result.
    companion object {
        const val CHECK_CAR_TYPE = 102
        const val CHECK_PRODUCT = 117
        const val CHECK_STALL = 104
        const val CHECK_SUBJECT = 121

        /**
         * Opens the filter for a result with request code 110. When the user confirms, the caller
         * gets the edited Search back under the "params" extra.
         */
        fun start(activity: Activity, params: FeeRecordListActivity.Search) {
            val intent = Intent(activity, FeeFilterActivity::class.java)
            intent.putExtra("params", params)
            activity.startActivityForResult(intent, 110)
        }
    }

    // Holds the filter being edited. onCreate replaces it with the copy from the intent, and reset
    // replaces it with a fresh Search.
    private var mSearchParams = FeeRecordListActivity.Search()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_filter)
        this.setToolbarTitle("筛选")
        // Expects the Search that start put under "params".
        mSearchParams = intent.getSerializableExtra("params") as FeeRecordListActivity.Search

        refreshUi()
        initEvent()
        // The default region is fetched only when the incoming filter has no stall name, so a
        // stall chosen earlier is not overwritten.
        if (mSearchParams.fullName.isNullOrEmpty()) {
            getCheckList()
        }
    }

    private fun initEvent() {
        view_date.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The dialog opens at the date text already shown, so reopening it starts from the
                // previous choice.
                val dia = DateSelectUtils2(this@FeeFilterActivity, booleanArrayOf(true, true, true, true, true, true), "yyyy-MM-dd HH:mm:ss")
                dia.showDateDialog(tv_date.text.toString(), object : DateSelectUtils2.Listener{
                    override fun onConfirm(date: String?) {
                        mSearchParams.payStartTime = date
                        tv_date.text = mSearchParams.payStartTime
                    }
                })
            }

        })
        view_date_end.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Works like the start-time picker but writes payEndTime.
                val dia = DateSelectUtils2(this@FeeFilterActivity, booleanArrayOf(true, true, true, true, true, true), "yyyy-MM-dd HH:mm:ss")
                dia.showDateDialog(tv_date_end.text.toString(), object : DateSelectUtils2.Listener{
                    override fun onConfirm(date: String?) {
                        mSearchParams.payEndTime = date
                        tv_date_end.text = mSearchParams.payEndTime
                    }
                })
            }

        })
        tv_reset.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Reset deliberately skips keepTypedAmounts, so the typed amounts are cleared
                // along with everything else. fullName is now empty, so the default region is
                // fetched again.
                mSearchParams = FeeRecordListActivity.Search()
                refreshUi()

                getCheckList()
            }

        })

        tv_confirm.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                 val intent = Intent()
                // The amount fields are read back here, and also before each refreshUi that follows
                // a picker, the zero flag toggle or the region load, so typed text is kept.
                keepTypedAmounts()
                intent.putExtra("params", mSearchParams)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })

        view_cat.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ProductSelectActivity.start(this@FeeFilterActivity, false)
            }
        })

        view_car_type.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Passes the current carModelId along to the picker.
                CarTypeSelectActivity.start(this@FeeFilterActivity, false, true, mSearchParams.carModelId)
            }
        })

        view_stall.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Passes the current regionId to the stall picker.
                StallActivity.start(this@FeeFilterActivity, 1, mSearchParams.regionId)
            }
        })
        view_fee_type.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Passes the current proId to the fee-type picker. A FeeType result is read under
                // CHECK_SUBJECT.
                FeeTypeSelectActivity.start(this@FeeFilterActivity, mSearchParams.proId, "1", true)
            }
        })

        view_show_zero.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Keeps the typed amounts and toggles the flag. refreshUi swaps the icon to match.
                keepTypedAmounts()
                mSearchParams.showZero = !mSearchParams.showZero
                refreshUi()
            }
        })

    }


    /** Stores the typed amounts, so that the refreshUi that follows doesn't replace them. */
    private fun keepTypedAmounts() {
        mSearchParams.minAmount = edit_min.text.toString()
        mSearchParams.maxAmount = edit_max.text.toString()
    }

    private fun refreshUi() {
        // An empty id shows 全部 instead of the stored name. For example, productId "" shows 全部 even
        // if productName still holds an old value.
        tv_cat_name.text = if (mSearchParams.productId.isNullOrEmpty())  "全部" else  mSearchParams.productName
        tv_car_type_name.text = if (mSearchParams.carModelId.isNullOrEmpty())  "全部" else  mSearchParams.carModelName
        tv_stall_name.text = if (mSearchParams.fullName.isNullOrEmpty())  "全部" else  mSearchParams.fullName
        tv_fee_type.text = if (mSearchParams.proId.isNullOrEmpty())  "全部" else  mSearchParams.proName
        edit_min.setText(mSearchParams.minAmount)
        edit_max.setText(mSearchParams.maxAmount)
        tv_date.text = mSearchParams.payStartTime
        tv_date_end.text = mSearchParams.payEndTime
        if (mSearchParams.showZero) {
            img_show_zero_flag.setImageResource(R.mipmap.detail_select01)
        } else {
            img_show_zero_flag.setImageResource(R.mipmap.detail_select02)
        }
    }

    private fun getCheckList() {
        UserService.getCheckRegion().compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CheckRegion>(){
                    override fun onSucceed(t: CheckRegion?) {
                        // A null body leaves the filter unchanged.
                        if (t != null) {
                            keepTypedAmounts()
                            // Sets both the stall label and regionId from the result, so the stall
                            // row shows this region until another one is picked.
                            mSearchParams.fullName = t.fullName
                            mSearchParams.regionId = t.regionIds
                            refreshUi()
                        }
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker changes nothing, not even the stored amounts.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        keepTypedAmounts()
        if (requestCode == CHECK_PRODUCT) {
            val item = data?.getSerializableExtra("product") as Product
            mSearchParams.productId = item.id
            mSearchParams.productName = item.name
            refreshUi()
        } else if (requestCode == CHECK_CAR_TYPE) {
            val type = data?.getSerializableExtra("data") as CarType
            mSearchParams.carModelId = type.carModelId
            mSearchParams.carModelName = type.name
            refreshUi()
        } else if (requestCode == CHECK_STALL) {
            val result = data?.getSerializableExtra("data") as StallActivity.StallResult
            // Joins the stall names with commas and no trailing comma. For example, names [A, B,
            // C] gives "A,B,C". A null names list leaves fullName as "", which refreshUi shows as
            // 全部.
            val sb = StringBuilder()
            result.names?.forEachIndexed { index, s ->
                if (index  == result.names!!.size -1 ) {
                    sb.append(s)
                } else {
                    sb.append(s).append(",")
                }
            }
            mSearchParams.fullName = sb.toString()
            // regionId takes the returned ids as they are, apart from the joined display names.
            mSearchParams.regionId = result.ids
            refreshUi()
        } else if (requestCode == CHECK_SUBJECT) {
            // The fee type's id and name fill proId and proName, and refreshUi then shows proName.
            val item = data?.getSerializableExtra("data") as FeeType
            mSearchParams.proId = item.id
            mSearchParams.proName = item.name
            refreshUi()
        }

    }
}
