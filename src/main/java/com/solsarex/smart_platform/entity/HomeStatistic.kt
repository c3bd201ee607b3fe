/*
 * Serializable holder of an id and six nullable strings, all null until set.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

class HomeStatistic : Serializable{
    var id: String? = null
    var dayOne: String? = null
    var dayTwo : String? = null
    var dayThree: String? = null
    var moonOne: String? = null
    var moonTwo: String? = null
    var moonThree: String? = null

}
