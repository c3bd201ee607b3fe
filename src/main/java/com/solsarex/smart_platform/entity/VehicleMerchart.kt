/*
 * Holds one user's figures: car count and net weight, each with a previous value and an increase
 * rate, plus payable, actual and treat amounts, all as text.
 */
package com.solsarex.smart_platform.entity

class VehicleMerchart {
    var user_id: String? = null
    var user_name: String? = null
    var car_amount: String? = null
    var pre_car_amount: String? = null
    var car_amount_incr_rate: String? = null
    var net_weight: String? = null
    var pre_net_weight: String? = null
    var net_weight_incr_rate: String? = null
    var payable_amount: String? = null
    var actual_amount: String? = null
    var treat_amount: String? = null
}
