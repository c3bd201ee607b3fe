/*
 * Holds total, purchase and delivery vehicle flow counts as strings.
 */
package com.solsarex.smart_platform.entity

class VehicleTotalData {
    var totalCarCount :String? = null //	总车流量
    var purchasesCarCount: String? = null	//收购车流量
    var deliveryCarCount :String? = null //配送车流量
}
