package cn.solsarex.android.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic and formatting on loosely typed values: a Number, a String or any
 * CharSequence (an Editable, say). null, blank or unparsable values count as 0.
 */
public class NumberUtils {
    /** Digits kept by div before rounding. */
    private static final int DIV_SCALE = 10;

    private NumberUtils() {
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return BigDecimal.ZERO;
            }
            // valueOf keeps the shortest decimal form: 0.1 stays 0.1, not 0.1000000000000000055...
            return BigDecimal.valueOf(d);
        }
        String s = value.toString().trim();
        if (s.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The value rounded half up to scale decimals, e.g. toString("1.005", 2) is "1.01". */
    public static String toString(Object value, int scale) {
        return toBigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** At most two decimals, without trailing zeros: 12.50 gives "12.5", 85.0 gives "85". */
    public static String toStringDecimal(Object value) {
        BigDecimal d = toBigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (d.signum() == 0) {
            return "0";
        }
        return d.toPlainString();
    }

    /** The whole part, e.g. "12.7" gives "12". */
    public static String toStringInt(Object value) {
        return String.valueOf(toInt(value));
    }

    public static double toDouble(Object value) {
        return toBigDecimal(value).doubleValue();
    }

    /** The whole part, e.g. "12.7" gives 12. */
    public static int toInt(Object value) {
        return toBigDecimal(value).intValue();
    }

    public static float toFloat(Object value) {
        return toBigDecimal(value).floatValue();
    }

    public static double add(Object... values) {
        BigDecimal sum = BigDecimal.ZERO;
        if (values != null) {
            for (Object v : values) {
                sum = sum.add(toBigDecimal(v));
            }
        }
        return sum.doubleValue();
    }

    public static double sub(Object a, Object b) {
        return toBigDecimal(a).subtract(toBigDecimal(b)).doubleValue();
    }

    public static double mul(Object... values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        BigDecimal product = BigDecimal.ONE;
        for (Object v : values) {
            product = product.multiply(toBigDecimal(v));
        }
        return product.doubleValue();
    }

    /** a / b; 0 when b is 0. */
    public static double div(Object a, Object b) {
        BigDecimal divisor = toBigDecimal(b);
        if (divisor.signum() == 0) {
            return 0;
        }
        return toBigDecimal(a).divide(divisor, DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
