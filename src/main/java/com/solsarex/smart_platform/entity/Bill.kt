package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A bill of the bill list (demo rows): type "1" water, "2" electricity, "3" contract; state "1"
 * unpaid; delay is the days overdue.
 */
class Bill : Serializable {
    var type: String? = null
    var name: String? = null
    var amount: String? = null
    var delay: String? = null
    var state: String? = null
}
