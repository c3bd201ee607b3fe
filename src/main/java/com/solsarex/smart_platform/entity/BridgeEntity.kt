/*
 * Serializable record of an id, a name and a scale, all kept as nullable strings.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

class BridgeEntity : Serializable {
    /**
     * id : 1
     * bwName : 1
     * scale : 1.1
     */
    var id: String? = null
    var bwName: String? = null
    var scale: String? = null
}
