package com.solsarex.smart_platform.entity

/**
 * A product category with its products (vos); isCat marks one that only groups sub-categories.
 */
class ProductCategory {
    var id: String? = null
    var name: String? = null
    var isCat: Boolean = false
    var vos: List<Product>? = null
}
