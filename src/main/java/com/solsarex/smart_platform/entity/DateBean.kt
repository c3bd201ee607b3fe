package com.solsarex.smart_platform.entity

/**
 * A day (or, with day 0, a month) of the date pickers; year 0 is a blank cell. Equality compares
 * the date only, so the picked day matches its cell whatever canSelect says.
 */
data class DateBean(var year: Int = 0, var month: Int = 0, var day: Int = 0) {
    var canSelect: Boolean = false
}
