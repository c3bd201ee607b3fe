package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A fee type (收费项目).
 */
class FeeType : Serializable {
    var id: String? = null
    var name: String? = null
}
