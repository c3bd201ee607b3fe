package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A seller (merchant) to bind to a contract or approval; the server names its fields in snake case.
 * operate_type is the index of the business type.
 */
class SellerAndOperEntity : Serializable {
    var seller_id: String? = null
    var shop_name: String? = null
    var operate_type: String? = null
    var prop_codes: String? = null
    var name: String? = null
    var phone: String? = null
}
