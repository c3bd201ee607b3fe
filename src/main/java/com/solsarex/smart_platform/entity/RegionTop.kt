package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A top region (one tab of the stall picker) with its sub-regions.
 */
class RegionTop : Serializable {
    var regionId: String? = null
    var regionName: String? = null
    var list: ArrayList<Region>? = null
}
