package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A repair order (报修单), number odd. state 1 unassigned, 2 assigned; progress 1 to do, 2 done,
 * 3 cannot be done, 4 cancelled; evaluate "2" once evaluated. repairDesc and repairDescUrl are the
 * handler's feedback text and images. progressVos are its steps.
 */
class RepairEnity : Serializable {
    var id: String? = null
    var odd: String? = null
    var state: Int = 0
    var progress: Int = 0
    var evaluate: String? = null
    var areaId: String? = null
    var areaName: String? = null
    var propertyId: String? = null
    var propertyName: String? = null
    var address: String? = null
    var name: String? = null
    var phone: String? = null
    var repairContent: String? = null
    var repairUrlArray: List<String>? = null
    var repairTime: String? = null
    var finishTime: String? = null
    var repairDesc: String? = null
    var repairDescUrl: List<String>? = null
    var repairerId: String? = null
    var repairName: String? = null
    var progressVos: List<ProgressVos>? = null

    /** One step of an order's progress. */
    class ProgressVos : Serializable {
        var progressContent: String? = null
        var createTime: String? = null
        var operator: String? = null
    }
}
