/*
 * Holds one car model's last-term and this-term values, with their rise and rise percentage, all
 * kept as strings.
 */
package com.solsarex.smart_platform.entity

class CarModelGrow {
    /**
     * carModelName : 3E
     * lastTerm : 23739376.00
     * thisTerm : 107438187.76
     * rise : 83698811.76
     * risePercent : 352.60%
     */
    var carModelName: String? = null
    var lastTerm: String? = null
    var thisTerm: String? = null
    var rise: String? = null
    var risePercent: String? = null
}
