package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A packing type (包装类型).
 */
class PackType : Serializable {
    var id: String? = null
    var name: String? = null
}
