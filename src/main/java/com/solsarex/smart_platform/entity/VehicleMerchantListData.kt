/*
 * Extends ListData with VehicleMerchart entries and adds an Other block of totals; each total_
 * field matches a VehicleMerchart field of the same name without the prefix.
 */
package com.solsarex.smart_platform.entity

class VehicleMerchantListData :ListData<VehicleMerchart?>() {
    var other: Other? = null

    class Other {
        var total_car_amount: String? = null
        var total_pre_car_amount: String? = null
        var total_car_amount_incr_rate: String? = null
        var total_net_weight: String? = null
        var total_pre_net_weight: String? = null
        var total_net_weight_incr_rate: String? = null
        var total_payable_amount: String? = null
        var total_actual_amount: String? = null
        var total_treat_amount: String? = null
    }
}
