package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A unit of measure; value "4" is the unit counted by loading rate.
 */
class Unit : Serializable {
    var id: String? = null
    var name: String? = null
    var value: String? = null
}
