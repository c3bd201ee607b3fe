package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A named option: a home to-do entry (routed by id) or a property type tab (name, with value sent
 * as the type).
 */
class Plan : Serializable {
    var id: String? = null
    var name: String? = null
    var value: String? = null
    /** Count of a to-do entry, shown by PlanAdapter. */
    var num: Int = 0
}
