/*
 * Lenient number parsing for nullable text: each converter returns the caller's default for null,
 * empty or unparseable input instead of throwing, and an ID check treats "0" like a missing ID.
 */
package com.solsarex.smart_platform.kotlin_ext

import java.math.BigDecimal

/** 扩展 **/
// 包含是否为空.
fun CharSequence?.safeToInt(default: Int = 0): Int {
    if (this.isNullOrEmpty())
        return default
    var result: Int = default
    try {
        // Fractional or out-of-range text, such as "3.5" or "99999999999", throws here and leaves
        // the default.
        result = toString().toInt()
    } catch (ignore: NumberFormatException) {
    }
    return result
}

fun CharSequence?.safeToDouble(default: Double = 0.0): Double {
    if (this.isNullOrEmpty())
        return default
    var result: Double = default
    try {
        result = toString().toDouble()
    } catch (ignore: NumberFormatException) {
    }
    return result
}

// 仅包含是否为空.
fun CharSequence?.safeToBigDecimal(default: BigDecimal = BigDecimal(0.0)): BigDecimal {
    if (this.isNullOrEmpty())
        return default
    var result: BigDecimal = default
    try {
        // Exponent text such as "1E3" parses to a value equal to 1000.
        result = BigDecimal(toString())
    } catch (ignore: NumberFormatException) {
    }
    return result
}

fun CharSequence?.safeToFloat(default: Float = 0F): Float {
    if (this.isNullOrEmpty())
        return default
    var result: Float = default
    try {
        result = toString().toFloat()
    } catch (ignore: NumberFormatException) {
    }
    return result
}

fun CharSequence?.safeToLong(default: Long = 0L): Long {
    if (this.isNullOrEmpty())
        return default
    var result: Long = default
    try {
        result = toString().toLong()
    } catch (ignore: NumberFormatException) {
    }
    return result
}

// --- 特殊化 -----------
fun CharSequence?.isIdEmpty(): Boolean {
    // Only an exact "0" counts as empty; "00" or " 0" do not.
    return this.isNullOrEmpty() || this == "0"
}

/**
 * The separate JVM name keeps this wrapper from clashing with the extension, which compiles to the
 * same static signature.
 */
@JvmName("isIdEmptyOf") fun isIdEmpty(id: CharSequence?): Boolean = id.isIdEmpty()
