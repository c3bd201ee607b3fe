package com.solsarex.smart_platform.entity

/**
 * A fee item (费项) that a contract toll can be.
 */
class TollTypeEntity {
    var id: String? = null
    var name: String? = null
}
