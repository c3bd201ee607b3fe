package com.solsarex.smart_platform.entity

/**
 * The regions the user checks, used as the default region filter of the lists.
 */
class CheckRegion {
    var fullName: String? = null
    var regionIds: ArrayList<String>? = null
}
