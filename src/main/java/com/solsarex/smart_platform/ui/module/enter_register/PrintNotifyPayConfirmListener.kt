/*
 * On confirm, prints the payment notice for the held vehicle detail, passing the type chosen in
 * the print dialog straight to the print helper.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.print.EsumPrintUtils
import com.solsarex.smart_platform.ui.view.dialog.PayPrintConfirmDialog

/**
 * 缴费通知单打印确认
 */
class PrintNotifyPayConfirmListener(private val detail: VehicleDetail) : PayPrintConfirmDialog.Listener {

    override fun onConfirm(type: Int) {
        EsumPrintUtils.printNotifyPay(detail, type)
    }

}
