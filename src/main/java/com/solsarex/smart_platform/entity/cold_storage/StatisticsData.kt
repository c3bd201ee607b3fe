/*
 * Extends ListData of StatisticsItem rows with an extra Total in the other field, which carries
 * the same three figures as a row, all kept as strings.
 */
package com.solsarex.smart_platform.entity.cold_storage

import com.solsarex.smart_platform.entity.ListData

class StatisticsData : ListData<StatisticsItem>() {
    var other: Total? = null

     class Total {
        var pieceAmount: String? = null
        var outPackages: String? = null
        var inPackages: String? = null
    }
}
