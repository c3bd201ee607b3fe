package com.solsarex.smart_platform.entity

/**
 * An approval business type of the approval filter.
 */
class ApproverEntity {
    var id: String? = null
    var name: String? = null
}
