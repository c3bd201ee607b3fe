/*
 * Holds a vehicle's number, entry and exit weights and a note, all as nullable strings.
 */
package com.solsarex.smart_platform.entity

class CarInfoEntity {
    /**
     * carNumber : 333
     * enterWeight : 444
     * exitWeight : 555
     * note : 666
     */
    var carNumber: String? = null
    var enterWeight: String? = null
    var exitWeight: String? = null
    var note: String? = null
}
