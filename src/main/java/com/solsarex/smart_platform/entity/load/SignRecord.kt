/*
 * A single sign record with two sign times, a shift type, and office and closing hours, all stored
 * as strings.
 */
package com.solsarex.smart_platform.entity.load

class SignRecord {
    var signTime: String? = null
    var signTime02: String? = null
    var shiftType: String? = null
    var officeHours: String? = null
    var closingTime: String? = null
}
