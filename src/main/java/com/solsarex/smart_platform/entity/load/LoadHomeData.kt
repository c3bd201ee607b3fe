/*
 * A summary payload with counts and amounts held as strings, the order currently under way, order
 * and to-be-completed lists of LoadEntity, and shift sign, office and closing times.
 */
package com.solsarex.smart_platform.entity.load

class LoadHomeData {
    var todayOrderNumber: String? = null
    var toBeCompletedCount: String? = null
    var amountTobeCollected: String? = null
    var amountHasBeen: String? = null
    var nowRowNumber: String? = null
    var headCount: String? = null
    var isSchedulingExist: String? = null
    var underwayOrderInfo: LoadEntity? = null
    var orderLists: List<LoadEntity>? = null
    var toBeCompletedLists: List<LoadEntity>? = null
    var signTime02: String? = null
    var officeHours02: String? = null
    var closingTime02: String? = null
}
