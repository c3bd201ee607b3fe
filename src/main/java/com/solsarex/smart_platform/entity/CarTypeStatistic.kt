package com.solsarex.smart_platform.entity

class CarTypeStatistic {
    /**
     * carModelName : 3E
     * sum : 96285914.10
     * percentage : 92.8%
     * color : #959CAF
     */
    var carModelName: String? = null
    var sum: String? = null
    /**
     * percentage and color are display strings, such as "92.8%" and "#959CAF".
     */
    var percentage: String? = null
    var color: String? = null
}
