/*
 * Holds one row of a sectioned list: either a warehouse header or a single site entry, each tagged
 * with a titleIndex.
 */
package com.solsarex.smart_platform.entity.cold_storage

import com.chad.library.adapter.base.entity.SectionEntity

class SiteSectionEntity : SectionEntity {
    var warehouse: Warehouse? = null
    var site: Warehouse.Site? = null
    var titleIndex = 0
    var siteIndex = 0

    constructor(warehouse: Warehouse? = null, titleIndex: Int) {
        this.warehouse = warehouse
        this.titleIndex = titleIndex
    }

    /**
     * Delegates with a null warehouse, so isHeader is false for site rows, and idx is stored in
     * siteIndex.
     */
    constructor(idx: Int, stall: Warehouse.Site, titleIndex: Int) : this(null, titleIndex) {
        siteIndex = idx
        site = stall
    }

    override val isHeader: Boolean
        get() = warehouse != null
}
