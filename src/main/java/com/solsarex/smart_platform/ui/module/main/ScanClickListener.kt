package com.solsarex.smart_platform.ui.module.main

import android.view.View

import com.solsarex.smart_platform.ui.module.scan.CarNumberScanActivity
import com.solsarex.smart_platform.ui.module.scan.ScanActivity
import com.solsarex.smart_platform.ui.view.dialog.SelectScanModeDialog

/**
 * The home's scan button: asks for the scan mode, then opens the plate recognition (1, result
 * "car_number" under request 112) or the document code scanner (2, request 113) from the host
 * activity, which receives the result.
 */
class ScanClickListener(private val fragment: HomeFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        val activity = fragment.activity ?: return
        val dialog = SelectScanModeDialog(activity)
        dialog.setListener(object : SelectScanModeDialog.Listener {
            override fun onSelect(type: Int) {
                if (type == 1) {
                    CarNumberScanActivity.start(activity)
                } else {
                    ScanActivity.start(activity)
                }
            }
        })
        dialog.show()
    }
}
