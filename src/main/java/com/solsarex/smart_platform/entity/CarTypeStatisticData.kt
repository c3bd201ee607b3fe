/*
 * Pairs a nullable list of per-model share rows with a total kept as a string.
 */
package com.solsarex.smart_platform.entity

class CarTypeStatisticData {
    var carModelPercents: List<CarTypeStatistic>? = null
    var carModelTotal:String? = null
}
