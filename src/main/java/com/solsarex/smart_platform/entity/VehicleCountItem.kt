/*
 * One dated row of counts for three car kinds, each as a string.
 */
package com.solsarex.smart_platform.entity

class VehicleCountItem {
    var date: String? = null
    var deliveryCar: String? = null
    var privateCar: String? = null
    var purchasesCar: String? = null
}
