/*
 * A serializable warehouse with an optional list of sites, where each Site carries its own house
 * id and name alongside its site fields, and isCat starts true.
 */
package com.solsarex.smart_platform.entity.cold_storage

import java.io.Serializable

class Warehouse : Serializable{
    var isCat = true

    var houseId: String? = null
    var houseName: String? = null
    var vos: List<Site>? = null

    class Site : Serializable {
        var type: String? = null
        var houseName: String? = null
        var houseId: String? = null
        var siteName: String? = null
        var siteId: String? = null
    }
}
