/*
 * Fills the activity's common-product list from a network result and shows each entry as a rounded
 * chip in the record row. When the list is empty, the row's container is hidden instead. Tapping a
 * chip opens the product edit dialog on a fresh product that carries only the chip's name and id.
 * On confirm, the filled-in product is merged into existing order rows with the same product id,
 * numeric spec and package type, or inserted at the top if none match. Each change then refreshes
 * the product adapter and calls calTotal and averagePackage on the activity.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.solsarex.android.common.util.NumberUtils

import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.ui.view.dialog.ColdStorageProductEditDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.HttpObserver

class CommonProductListObserver(private val activity: RegistActivity) : HttpObserver<List<OrderEntity.Product>>() {

    override fun onSucceed(t: List<OrderEntity.Product>?) {
        // The list is cleared first, so a null or empty result leaves nothing from a previous
        // load, and the else branch below then hides the container.
        activity.mCommonProductList.clear()
        if (t != null) {
            activity.mCommonProductList.addAll(t!!)
        }

        if (activity.mCommonProductList.size > 0) {
            activity.findViewById<LinearLayout>(R.id.ll_record_container).setVisibility(View.VISIBLE)
            // Old chips are removed before rebuilding, so repeated loads do not stack duplicate
            // chips in the row.
            activity.findViewById<LinearLayout>(R.id.ll_record).removeAllViews()
            // Horizontal padding in pixels, computed once and shared by every chip.
            val padding = DensityUtil.dip2px(activity, 8f)
            activity.mCommonProductList.forEach { product ->
                val textView = RoundTextView(activity)
                textView.setText(product.productName)
                textView.setTextSize(12f)
                textView.setTextColor(Color.parseColor("#6D6D6D"))
                textView.setGravity(Gravity.CENTER)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(activity, 24f))
                params.rightMargin = DensityUtil.dip2px(activity, 6f)
                textView.getDelegate().setCornerRadius(DensityUtil.dip2px(activity, 4f))
                textView.setRvBackgroundColor(Color.parseColor("#F0F0F0"))
                textView.setPadding(padding, 0, padding, 0)
                activity.findViewById<LinearLayout>(R.id.ll_record).addView(textView, params)
                textView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // A new product is built rather than passing the chip's own entry, so the
                        // dialog's edits never change mCommonProductList.
                        val pdt = OrderEntity.Product()
                        pdt.productName = product.productName
                        pdt.productId = product.productId

                        val dialog: ColdStorageProductEditDialog = ColdStorageProductEditDialog(activity, pdt, activity.mServiceList,
                                if (activity.mDetail == null) null else activity.mDetail!!.type)
                        // The dialog fills in pdt; merge it into a matching row or add it as a new one
                        dialog.setListener {
                            var isIntegrated: Boolean = false
                            for (p in activity.mProductList) {
                                // Spec is compared as a number, so "5" and "5.0" count as the same
                                // spec. Every matching row is updated, because the loop does not
                                // stop at the first match.
                                if (p.productId == pdt.productId && NumberUtils.toDouble(p.spec) == NumberUtils.toDouble(pdt.spec) && p.packageTypeId == pdt.packageTypeId) {
                                    isIntegrated = true
                                    // Packages are added as integers and amount as doubles. For
                                    // example, packages 3 and 2 give "5", and amounts 10 and 2.5
                                    // give "12.5".
                                    p.packages = (NumberUtils.toInt(p.packages) + NumberUtils.toInt(pdt.packages)).toString()
                                    p.amount = (NumberUtils.toDouble(p.amount) + NumberUtils.toDouble(pdt.amount)).toString()
                                }
                            }
                            if (!isIntegrated) {
                                // An unmatched product goes to index 0, so the newest entry shows
                                // first in the list.
                                activity.mProductList.add(0, pdt)
                            }
                            activity.mProductAdapter.notifyDataSetChanged()
                            activity.calTotal()
                            activity.averagePackage()
                        }
                        dialog.show()
                    }
                })
            }
        } else {
            activity.findViewById<LinearLayout>(R.id.ll_record_container).setVisibility(View.GONE)
        }
    }
}
