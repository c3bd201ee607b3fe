/*
 * Groups a list of Warehouse entries under one top-level house id and name.
 */
package com.solsarex.smart_platform.entity.cold_storage

class WarehouseTop {
    var list: List<Warehouse>? = null
    var houseId: String? = null
    var houseName: String? = null
}
