package com.solsarex.smart_platform.entity

/**
 * A top product category (one tab of the product picker) with its sub-categories.
 */
class ProductCategoryTop {
    var id: String? = null
    var name: String? = null
    var list: List<ProductCategory>? = null
}
