/*
 * Pins down NumberUtils: null, blank or unparseable input counts as zero, mixed string and number
 * arguments combine as exact decimals, and formatting rounds half up.
 */
package cn.solsarex.android.common

import cn.solsarex.android.common.util.NumberUtils
import org.junit.Assert.assertEquals
import org.junit.Test

/** Amounts arrive as strings, numbers or nothing; the sums must be exact decimals. */
class NumberUtilsTest {

    @Test
    fun nullsBlanksAndGarbageCountAsZero() {
        assertEquals(0.0, NumberUtils.toDouble(null), 0.0)
        assertEquals(0, NumberUtils.toInt(""))
        assertEquals(0, NumberUtils.toInt("abc"))
        assertEquals("0.00", NumberUtils.toString(null, 2))
        // null and "x" each count as 0, so the sum is 0 + 5.5 + 0.
        assertEquals(5.5, NumberUtils.add(null, "5.5", "x"), 0.0)
    }

    @Test
    fun stringsAndNumbersAddUpExactly() {
        assertEquals(0.3, NumberUtils.add("0.1", 0.2), 0.0)
        // Surrounding spaces are trimmed and the fraction is cut off, not rounded: 12.7 gives 12.
        assertEquals(12, NumberUtils.toInt(" 12.7 "))
        assertEquals(1.1, NumberUtils.sub("3.3", 2.2), 0.0)
        // Division by zero is expected to give 0 rather than throw or return infinity.
        assertEquals(0.0, NumberUtils.div("10", "0"), 0.0)
        assertEquals(2.5, NumberUtils.div(10, "4"), 0.0)
        assertEquals(1.5, NumberUtils.mul("0.5", 3), 0.0)
    }

    @Test
    fun formatsRoundHalfUp() {
        // From the string "1.005" the exact decimal is rounded half up to 1.01.
        assertEquals("1.01", NumberUtils.toString("1.005", 2))
        assertEquals("12", NumberUtils.toString(12.4, 0))
        assertEquals("85", NumberUtils.toStringDecimal(0.85 * 100))
        // toStringDecimal drops trailing zeros: "12.50" gives "12.5".
        assertEquals("12.5", NumberUtils.toStringDecimal("12.50"))
    }
}
