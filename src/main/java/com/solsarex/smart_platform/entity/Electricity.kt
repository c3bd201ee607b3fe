package com.solsarex.smart_platform.entity

/**
 * A meter of the meter list (demo rows): type "1" water meter, "2" smart water meter, "3" electricity.
 */
class Electricity {
    var name: String? = null
    var type: String? = null
}
