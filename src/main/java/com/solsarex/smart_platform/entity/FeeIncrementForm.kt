/*
 * Mutable data class of ten string fields for one fee increment entry; equals, hashCode and copy
 * cover all ten.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

data class FeeIncrementForm(
        var decimalPlaces: String,
        var incrementAmplitude: String,
        var incrementCycle: String,
        var incrementDate: String,
        var incrementType: String,
        var incrementTypeDesc: String,
        var incrementUnitPrice: String,
        var remark: String,
        var tollId: String,
        var tollName: String
) : Serializable {

    /**
     * No-argument form with every field set to an empty string.
     */
    constructor() : this("", "", "", "", "", "", "", "", "", "")
}
