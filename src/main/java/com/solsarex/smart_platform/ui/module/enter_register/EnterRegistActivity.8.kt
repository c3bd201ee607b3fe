package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import com.blankj.utilcode.util.LogUtils
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.LoadRate
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.widget.BatchAdapter
import com.solsarex.smart_platform.utils.HttpObserver

class EnterRegistActivity : ToolbarActivity() {

    var mBatchList = ArrayList<Batch>()
    var mCurrentPos = 0
    lateinit var mBatchAdapter: BatchAdapter

    private var mDetail: VehicleDetail? = null

    private var mType = 0

    private val presenter: EnterRegistPresenter by lazy { EnterRegistPresenter(this) }

    private var rateList = arrayListOf<LoadRate>()          //出塘率列表
    private var rateSelectIndex = 0              //选中的出塘率位置

    /**
     * 刷新计费
     */
    fun refreshCost(result: FeeCalculateResult?, calculateCost: String? = null) {
        var totalFee = 0.0

        // Only types 2 and 3 merge and sum fees. For any other type the total shows ¥0.00 and the
        // adapter is not refreshed.
        if (mType == 2 || mType == 3) {
            //修改、错单
            if (mDetail != null) {
                val currentCost = mDetail!!.calculateCostVo
                // This becomes true if any stored batch shares a batchNum with the result, even if
                // only one does.
                var hasValue = false
                currentCost?.batchCostVos?.forEach { localItem ->
                    result?.batchCostVos?.forEach { newItem ->
                        if (localItem.batchNum == newItem.batchNum) {
                            // The result's list object is stored as is, so later edits through
                            // either reference affect both.
                            localItem.entryTollDtos = newItem.entryTollDtos
                            hasValue = true
                        }
                    }
                }
                // When no batchNum matched, only the first batch of the result is appended. Any
                // further batches in the result are ignored.
                if (!hasValue) {
                    if (result!!.batchCostVos != null && result.batchCostVos!!.size > 0) {
                        mDetail!!.calculateCostVo?.batchCostVos?.add(result.batchCostVos!![0])
                    }
                }

                //品种保存了原来的费用设置后，重算之前需要清空原来品种的费用
                if (calculateCost == "1" && mDetail?.form != null) {
                    mDetail!!.form!!.batchCostVos?.forEach { localItem ->
                        result?.batchCostVos?.forEach { newItem ->
                            if (localItem.batchNum == newItem.batchNum) {
                                //清空品种传递的通道费值
                                localItem.entryTollDtos = null
                            }
                        }
                    }
                }

                //修改的数据要用服务器返回的新的通道数据
                mDetail?.batchVos?.forEachIndexed { _, item ->
                    mDetail?.calculateCostVo?.batchCostVos?.forEach { calculateItem ->
                        if (item.batchNum == calculateItem.batchNum) {
                            // Entry tolls are always replaced, even with null. Other tolls are
                            // replaced only when the server sends a non-empty list.
                            item.entryTollDtos = calculateItem.entryTollDtos
                            //其他通道费服务返回空列表时，保留原来的其他服务费用
                            if (calculateItem.otherTolls != null && calculateItem.otherTolls!!.size != 0) {
                                item.otherTolls = calculateItem.otherTolls
                            }
                        }
                    }
                }

                // The total is the sum of every batch's entry tolls plus other tolls. For example,
                // entry tolls 10 and 5.5 plus another toll of 2 make 17.5, shown as "¥17.50".
                mBatchList.forEachIndexed { _, batch ->
                    mDetail!!.calculateCostVo?.batchCostVos?.forEach { calculateItem ->
                        if (batch.batchNum == calculateItem.batchNum) {
                            batch.entryTollDtos = calculateItem.entryTollDtos
                        }
                    }
                    //入塘费（通道费）
                    batch.entryTollDtos?.forEach { fee ->
                        totalFee = NumberUtils.add(totalFee, fee.amount)
                        LogUtils.i("----:${fee.tollTypeName}:::${fee.amount}")
                    }

                    //其他通道费用
                    batch.otherTolls?.forEach { fee ->
                        totalFee = NumberUtils.add(totalFee, fee.amount)
                        LogUtils.i("----:${fee.tollTypeName}:::${fee.amount}")
                    }
                }
            }
            mBatchAdapter.notifyDataSetChanged()
        }
        // The total is rounded to two decimals for display.
        findViewById<TextView>(R.id.tv_total_fee).text = "¥" + NumberUtils.toString(totalFee, 2)
    }

    /**
     * 点击品种信息
     */
    private fun showProductInfoDialog(product: ProductCatInfo) {
        //进塘登记、送货登记需要传2
        val type = if (mType == 0 || mType == 1) 2 else 1
        CommonService.getProductConfig(type, product.productId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : ProductInfoSubscriber(this@EnterRegistActivity, product) {
                })
    }

    /**
     * 获取出塘率列表
     */
    private fun getRateList() {
        CommonService.getLoadList()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<LoadRate>>() {
                    override fun onSucceed(t: List<LoadRate>?) {
                        // A null response leaves the list empty, and refreshRate then shows no
                        // rate buttons.
                        rateList.clear()
                        t?.let { rateList.addAll(it) }
                        refreshRate()
                    }
                })
    }

    /**
     * 刷新出塘率，默认选中
     */
    private fun refreshRate() {

        // The container is cleared first so that repeated refreshes do not duplicate the rate
        // buttons. After rebuilding, child index equals the rate's index in rateList.
        findViewById<LinearLayout>(R.id.loadRateContainer).removeAllViews()
        // Rates are compared as numbers, so "0.9" and "0.90" match, and the last matching index
        // wins. If nothing matches, rateSelectIndex keeps its previous value, which is 0 at first.
        rateList.forEachIndexed { index, rate ->
            if (NumberUtils.toDouble(mDetail?.loadingRate) == NumberUtils.toDouble(rate.value)) {
                rateSelectIndex = index
            }
        }

        rateList.forEachIndexed { index, rate ->

            var item = layoutInflater.inflate(R.layout.item_load_rate, null)
            item.findViewById<TextView>(R.id.tv_rate_name).text = rateList[index].name
            setRateViewUi(item, index == rateSelectIndex)
            // The tag stores the list index so the shared click handler knows which rate was
            // tapped.
            item.tag = index
            item.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var position = v.tag as Int
                    // Tapping the rate that is already selected does nothing and does not trigger
                    // a recalculation.
                    if (rateSelectIndex != position) {
                        mCurrentPos = -1
                        // The container's child index is used as the rate index. This relies on
                        // the children being added in rateList order.
                        setRateViewUi(findViewById<LinearLayout>(R.id.loadRateContainer).getChildAt(rateSelectIndex), false)
                        setRateViewUi(findViewById<LinearLayout>(R.id.loadRateContainer).getChildAt(position), true)
                        rateSelectIndex = position
                        //修改出塘率
                        presenter.calculateCost(createData(2))
                    }
                }
            })
            var params = LinearLayout.LayoutParams(DensityUtil.dip2px(this, 50f), DensityUtil.dip2px(this, 24f))
            params.leftMargin = DensityUtil.dip2px(this, 10f)
            findViewById<LinearLayout>(R.id.loadRateContainer).addView(item, params)
        }
    }

    /*****
     * 设置按钮状态
     */
    private fun setRateViewUi(item: View, isSelect: Boolean) {
        var round = item.findViewById<RoundRelativeLayout>(R.id.view_rate)
        var rateText = item.findViewById<TextView>(R.id.tv_rate_name)
        var rateImg = item.findViewById<ImageView>(R.id.ivSelect)
        if (isSelect) {
            round.setRvBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#0062FF"))
            rateText.setTextColor(Color.parseColor("#0062FF"))
            rateImg.visibility = View.VISIBLE
        } else {
            round.setRvBackgroundColor(Color.parseColor("#E4E4E4"), 0)
            rateText.setTextColor(Color.parseColor("#2f2f2f"))
            rateImg.visibility = View.GONE
        }
    }

    companion object {

        fun start(activity: Activity, type: Int, orderNo: String? = null, fromDetail: Boolean = true) {
            val intent = Intent(activity, EnterRegistActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("from_detail", fromDetail)
            // start and modify both use request code 111, so the caller cannot tell them apart by
            // the code alone.
            activity.startActivityForResult(intent, 111)
        }

        fun modify(activity: Activity, orderNo: String? = null, errorFlag: Boolean) {
            val intent = Intent(activity, EnterRegistActivity::class.java)
            // modify always opens with type 3, whatever errorFlag is. errorFlag is passed as a
            // separate extra.
            intent.putExtra("type", 3)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("errorFlag", errorFlag)
            activity.startActivityForResult(intent, 111)
        }
    }

}
