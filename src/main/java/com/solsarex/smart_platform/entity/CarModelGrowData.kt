/*
 * Wraps a nullable list of per-model growth rows as one payload.
 */
package com.solsarex.smart_platform.entity

class CarModelGrowData {
    var carModelGrow: List<CarModelGrow>? = null
}
