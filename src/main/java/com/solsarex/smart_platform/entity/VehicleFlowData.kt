/*
 * Holds a traffic snapshot with per-car-model counts kept as text.
 */
package com.solsarex.smart_platform.entity

class VehicleFlowData {
    var time: String? = null //当前刷新时间
    var total: String? = null //车流量总数
    var carModelData: List<CarModelData>?= null
    class CarModelData{
        var carModelId: String?= null
        var carModelName :String? = null
        var carCount: String? = null
        var color: String? = null
        /**
         * Starts true for each new entry; nothing in this class changes it.
         */
        var showFlag = true
    }
}
