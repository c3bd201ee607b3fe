package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A vehicle model (车型).
 */
class CarType : Serializable {
    var carModelId: String? = null
    var name: String? = null
}
