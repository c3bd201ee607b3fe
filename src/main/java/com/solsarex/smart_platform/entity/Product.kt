package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A product (品种) with its category: tName is the category's name, typeId its id; fullName is
 * the name shown in search results.
 */
class Product : Serializable {
    var id: String? = null
    var name: String? = null
    var fullName: String? = null
    var typeId: String? = null
    var tName: String? = null
}
