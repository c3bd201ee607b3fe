package com.solsarex.smart_platform.entity

/**
 * A province, city, district or country of goods origin.
 */
class Address {
    var id: String? = null
    var name: String? = null
}
