package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A market region; the stall lists answer with the region's stalls in stallsVos. isCat marks a
 * region that only groups sub-regions.
 */
class Region : Serializable {
    var regionId: String? = null
    var regionName: String? = null
    var isCat: Boolean = false
    var stallsVos: ArrayList<Stall>? = null
}
