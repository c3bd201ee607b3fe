/*
 * Holds six period totals, today back to last year, each kept as a string.
 */
package com.solsarex.smart_platform.entity

class VechicleStatisticsTop {
    var lastmonth: String? = null
    var lastyear: String? = null
    var thismonth: String? =null
    var thisyear: String? =null
    var today: String? =null
    var yesterday: String? =null
}
