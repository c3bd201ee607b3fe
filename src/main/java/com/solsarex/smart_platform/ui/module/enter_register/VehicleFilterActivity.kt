/*
 * Lets the user edit a VehicleListActivity.Search filter and returns it to the caller as an
 * activity result. The search object arrives in the "params" extra and refreshUi shows it on
 * screen. It is changed by the date dialogs, by a default-region lookup through UserService, and
 * by the picker screens launched from initEvent. onActivityResult sorts the picker results by
 * request code. Confirm sends the edited object back under the same "params" key with RESULT_OK.
 * Reset replaces it with a fresh Search and fetches the default region again.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CarType
import com.solsarex.smart_platform.entity.CheckRegion
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.entity.ProductCat
import com.solsarex.smart_platform.entity.Stall
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.product_cat.ProductSelectActivity
import com.solsarex.smart_platform.ui.module.user_center.StallActivity
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2
import kotlinx.android.synthetic.main.activity_vehicle_filter.*

class VehicleFilterActivity : ToolbarActivity() {
    // Shared filter state for every handler; it is replaced as a whole on create and on reset, so
    // listeners read the property when they fire instead of holding an old instance.
    var mSearchParams = VehicleListActivity.Search()
    companion object {
        fun start(activity: Activity, params: VehicleListActivity.Search) {
            val intent = Intent(activity, VehicleFilterActivity::class.java)
            intent.putExtra("params", params)
            // The caller gets the edited Search back in its onActivityResult for request code 110,
            // under the "params" extra.
            activity.startActivityForResult(intent, 110)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_vehicle_filter)
        setToolbarTitle("筛选")

        // refreshUi runs before the region request so the passed values show at once, without
        // waiting for the network.
        mSearchParams = intent.getSerializableExtra("params") as VehicleListActivity.Search
        refreshUi()
        // The default region is fetched only when the caller passed no region name, so a region
        // already chosen is not overwritten.
        if (mSearchParams.fullName.isNullOrEmpty()) {
            getCheckList()
        }
        initEvent()
    }

    private fun initEvent() {
        view_cat.run {
            setOnClickListener {
                ProductSelectActivity.start(this@VehicleFilterActivity, false)
            }
        }

        view_car_type.run {
            setOnClickListener {
                CarTypeSelectActivity.start(this@VehicleFilterActivity, false, true, mSearchParams.carModelId)
            }
        }

        view_date.run {
            setOnClickListener {
                val dateSelectUtils = DateSelectUtils2(this@VehicleFilterActivity, booleanArrayOf(true, true, true, true, true, true), "yyyy-MM-dd HH:mm:ss")
                dateSelectUtils.showDateDialog(tv_date.text.toString(), object : DateSelectUtils2.Listener {
                    override fun onConfirm(date: String?) {
                        // The confirmed string is stored as is, and the label shows the same value
                        // that will be sent back.
                        mSearchParams.startDate = date
                        tv_date.text = mSearchParams.startDate
                    }
                })
            }
        }

        view_date_end.run {
            setOnClickListener {
                val dateSelectUtils = DateSelectUtils2(this@VehicleFilterActivity, booleanArrayOf(true, true, true, true, true, true), "yyyy-MM-dd HH:mm:ss")
                dateSelectUtils.showDateDialog(tv_date_end.text.toString(), object : DateSelectUtils2.Listener {
                    override fun onConfirm(date: String?) {
                        mSearchParams.endDate = date
                        tv_date_end.text = mSearchParams.endDate
                    }
                })
            }
        }

        tv_reset.run {
            setOnClickListener {
                // Reset clears every field, dates included; getCheckList is asynchronous, so
                // refreshUi first shows 全部 and the default region appears only when the request
                // succeeds.
                mSearchParams = VehicleListActivity.Search()
                getCheckList()
                refreshUi()
            }
        }

        tv_confirm.run {
            setOnClickListener {
                val intent = Intent()
                // fullName is read from the label, so when no region is set it takes the 全部 text
                // that refreshUi put there rather than staying empty.
                mSearchParams.fullName = tv_stall_name.text.toString()
                intent.putExtra("params", mSearchParams)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        view_stall.run {
            setOnClickListener {
                // The current regionId is passed along; the selection comes back in
                // onActivityResult as a StallResult under request code 104.
                StallActivity.start(this@VehicleFilterActivity, 1, mSearchParams.regionId)
            }
        }

        view_merchant.run {
            setOnClickListener {
                MerchantListActivity.start(this@VehicleFilterActivity, mSearchParams.sellerId, true)
            }
        }
    }

    // 获取默认交易范围
    private fun getCheckList() {
        UserService.getCheckRegion()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CheckRegion?>() {
                    override fun onSucceed(t: CheckRegion?) {
                        // A null body leaves the search and the screen unchanged.
                        if (t != null) {
                            mSearchParams.fullName = t.fullName
                            mSearchParams.regionId = t.regionIds
                            refreshUi()
                        }
                    }
                })
    }

    private fun refreshUi() {
        // Each label shows 全部 when its id field is empty, even if the matching name field is set;
        // the dates are shown without a fallback.
        tv_cat_name.text = if(mSearchParams.productId.isNullOrEmpty()) "全部" else mSearchParams.productName
        tv_car_type_name.text = if(mSearchParams.carModelId.isNullOrEmpty()) "全部" else mSearchParams.carModelName
        tv_stall_name.text = if (mSearchParams.fullName.isNullOrEmpty()) "全部" else mSearchParams.fullName
        tv_merchant.text = if (mSearchParams.sellerId.isNullOrEmpty()) "全部" else mSearchParams.merchant
        tv_date.text = mSearchParams.startDate
        tv_date_end.text = mSearchParams.endDate
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the search unchanged and skips the refresh.
        if (resultCode != RESULT_OK) {
            return
        }
        // Each branch copies an id and a display name from the returned extra into the search.
        if (requestCode == 105) {
            val cat = data?.getSerializableExtra("data") as ProductCat
            mSearchParams.productId = cat.typeId
            mSearchParams.productName = cat.name
        } else if (requestCode == 102) {
            val cat = data?.getSerializableExtra("data") as CarType
            mSearchParams.carModelId = cat.carModelId
            mSearchParams.carModelName = cat.name
        } else if (requestCode == 104) {
            val stall = data?.getSerializableExtra("data") as StallActivity.StallResult
            // The names are joined with commas and no trailing comma, so ["A","B","C"] gives
            // "A,B,C"; a null list gives an empty string, which refreshUi shows as 全部.
            var sellerName = ""
            if (stall.names != null) {
                stall.names!!.forEachIndexed { index, it ->
                    sellerName = if (index == stall.names!!.size - 1) {
                        sellerName + it
                    } else {
                        sellerName + it + ","
                    }
                }
            }
            mSearchParams.fullName = sellerName
            // Name and ids both come from the same StallResult, so the label and the filter refer
            // to one selection.
            mSearchParams.regionId = stall.ids
        } else if (requestCode == 135) {
            val stall = data?.getSerializableExtra("data") as Stall
            mSearchParams.sellerId = stall.sellerId
            mSearchParams.merchant = stall.merchant
        } else {
            // Any request code not matched above is read as a Product from the "product" extra.
            val cat = data?.getSerializableExtra("product") as Product
            mSearchParams.productId = cat.id
            mSearchParams.productName = cat.name
        }
        // One refresh after any branch brings every label in line with the updated search.
        refreshUi()
    }
}
