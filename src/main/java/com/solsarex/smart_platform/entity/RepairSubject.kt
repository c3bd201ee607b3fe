package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A repair subject with its price (demo rows of the subject picker).
 */
class RepairSubject : Serializable {
    var id: String? = null
    var name: String? = null
    var amount: Double = 0.0
}
