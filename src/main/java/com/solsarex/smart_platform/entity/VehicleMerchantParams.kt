package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * Filter of the vehicle entry statistics by merchant: merchant and item category.
 */
class VehicleMerchantParams : Serializable {
    var sellerId: String? = null
    var merchant: String? = null
    var catId: String? = null
    var catName: String? = null
}
