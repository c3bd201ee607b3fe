package com.solsarex.smart_platform.entity

/**
 * A meter reading (demo rows): the previous and the current reading.
 */
class ElectricityRecord {
    var time: String? = null
    var last: String? = null
    var current: String? = null
    var type: String? = null
}
