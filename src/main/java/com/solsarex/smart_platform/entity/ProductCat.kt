package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A level of the product category tree; typeId is its id and leaf marks an entry that has a
 * further level to open.
 */
class ProductCat : Serializable {
    var typeId: String? = null
    var name: String? = null
    var fullName: String? = null
    var proType: String? = null
    var leaf: Boolean = false
}
