package com.solsarex.smart_platform.entity

/**
 * A meter of the batch reading list (demo rows) with the reading typed for it.
 */
class WaterMeter {
    var name: String? = null
    var amount: String? = null
}
