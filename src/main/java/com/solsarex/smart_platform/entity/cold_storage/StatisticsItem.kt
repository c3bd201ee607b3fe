/*
 * A single dated row of piece and package figures, each held as a nullable string.
 */
package com.solsarex.smart_platform.entity.cold_storage

class StatisticsItem {
    var date: String? = null
    var pieceAmount: String? = null
    var outPackages: String? = null
    var inPackages: String? = null
}
