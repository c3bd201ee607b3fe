package com.solsarex.smart_platform.entity

/**
 * An inspection task as the (demo) inspection screen and the scanner build it.
 */
class InspectionEntity {
    var state: String? = null
    var orderNo: String? = null
    var name: String? = null
    var address: String? = null
    var region: String? = null
    var type: String? = null
    var planTime: String? = null
}
