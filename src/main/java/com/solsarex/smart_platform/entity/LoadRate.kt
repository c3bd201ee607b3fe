package com.solsarex.smart_platform.entity

/**
 * A loading rate (出塘率) option: name shown, value (a number as text) stored.
 */
class LoadRate {
    var name: String? = null
    var value: String? = null
}
