/*
 * Receives field configurations for a product, formats them with VehicleUtil.formartConfig, and
 * shows a ProductInfoDialog kept in owner.mProductDialog. On confirm, the edited product replaces
 * its slot in the batch list, the adapter refreshes, and for mType 2 or 3 the cost is
 * recalculated.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.ui.view.dialog.ProductInfoDialog
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.VehicleUtil

class ProductInfoObserver(
    private val owner: EnterRegistActivity,
    private val product: ProductCatInfo
) : HttpObserver<List<FiledConfig>>() {

    override fun onSucceed(t: List<FiledConfig>?) {
        val configList = arrayListOf<FiledConfig>()
        // A null response gives an empty list rather than failing.
        t?.let { configList.addAll(it) }
        val finalList = VehicleUtil.formartConfig(configList)
        owner.mProductDialog = ProductInfoDialog(owner, product, finalList)
        owner.mProductDialog?.show()
        owner.mProductDialog?.setListener(object : ProductInfoDialog.Listener {
            override fun onConfirm(product: ProductCatInfo) {
                owner.mProductDialog?.dismiss()
                // mBatchList and that batch's productDetailVos must be non-null, and mCurrentPos
                // and mProductPos must still be valid indexes when the user confirms.
                owner.mBatchList!![owner.mCurrentPos].productDetailVos!![owner.mProductPos] = product
                owner.mBatchAdapter.notifyDataSetChanged()
                // 试算费用
                if (owner.mType == 2 || owner.mType == 3) {
                    // This call omits the second argument used by the submit listeners.
                    val data = owner.createData(2)
                    owner.presenter.calculateCost(data)
                }
            }
        })
    }
}
