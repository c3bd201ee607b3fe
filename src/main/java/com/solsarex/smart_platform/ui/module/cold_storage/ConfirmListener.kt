/*
 * Forwards the confirm tap of a CommonConfirmDialog to the activity's submit method.
 */
package com.solsarex.smart_platform.ui.module.cold_storage

import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog

class ConfirmListener(private val activity: RegistActivity) : CommonConfirmDialog.Listener {

    override fun onConfirm() {
        activity.submit()
    }
}
