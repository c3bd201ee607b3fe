package com.solsarex.smart_platform.entity

import cn.solsarex.android.common.util.DateUtils
import java.io.Serializable

/**
 * Filter of the central settlement monitor: area or stall, merchant and a date range (the last 30
 * days by default, like the cold storage order filter).
 */
class MonitorFilterEntity : Serializable {
    var areaId: String? = null
    var areaName: String? = null
    var propertyId: String? = null
    var propertyName: String? = null
    var sellerId: String? = null
    var merchant: String? = null
    var startDate: String? = DateUtils.getLast30Days()
    var endDate: String? = DateUtils.getToday()
}
