package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A stall (档口) with its region and the merchant renting it. Search hits in region mode use id
 * "0" for a region row.
 */
class Stall : Serializable {
    var id: String? = null
    var code: String? = null
    var regionId: String? = null
    var regionName: String? = null
    var sellerId: String? = null
    var merchant: String? = null
}
