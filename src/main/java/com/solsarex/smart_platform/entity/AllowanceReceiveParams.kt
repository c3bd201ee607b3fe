package com.solsarex.smart_platform.entity

import cn.solsarex.android.common.util.DateUtils
import java.io.Serializable

/**
 * Filter of the payout history: a date range, today by default (as the filter's date picker opens).
 */
class AllowanceReceiveParams : Serializable {
    var startDate: String? = DateUtils.getToday()
    var endDate: String? = DateUtils.getToday()
}
