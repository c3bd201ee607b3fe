package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * An item category (品类) of the statistics filter and the new-product dialog.
 */
class Category : Serializable {
    var id: String? = null
    var name: String? = null
}
