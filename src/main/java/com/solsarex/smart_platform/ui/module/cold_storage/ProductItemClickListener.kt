/*
 * Opens an edit dialog for a tapped row of the activity's product list and writes the dialog's
 * result back onto that same product object. Orders whose type is "1" use
 * ColdStorageProductEditDialog, which also takes the service list and may change spec and package
 * type name. All other types, including a missing detail, use ColdStorageProductEditDialog2, which
 * updates the delay fee price instead.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.ui.view.dialog.ColdStorageProductEditDialog
import com.solsarex.smart_platform.ui.view.dialog.ColdStorageProductEditDialog2

internal class ProductItemClickListener(private val activity: RegistActivity) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes mProductList directly, so the adapter must show that list in the
        // same order.
        val product: OrderEntity.Product = activity.mProductList.get(position)
        val entity: OrderEntity? = activity.mDetail
        if (entity?.type == "1") {
            val dialog = ColdStorageProductEditDialog(activity, product, activity.mServiceList,
                    if (activity.mDetail == null) null else activity.mDetail!!.type)
            dialog.setListener {
                product.packages = it.packages
                product.amount = it.amount
                product.spec = it.spec
                product.packageTypeName = it.packageTypeName
                // Every edit refreshes the adapter and then recomputes totals and the average
                // package, in the same order used when a product is added.
                activity.mProductAdapter.notifyDataSetChanged()
                activity.calTotal()
                activity.averagePackage()
            }
            dialog.show()
        } else {
            val dialog = ColdStorageProductEditDialog2(activity, product, activity.mType,
                    activity.mType == 2, activity.mDetail?.orderNo)
            dialog.setListener {
                product.packages = it.packages
                product.amount = it.amount
                product.delayFeePrice = it.delayFeePrice
                activity.mProductAdapter.notifyDataSetChanged()
                activity.calTotal()
                activity.averagePackage()
            }
            dialog.show()
        }
    }
}
