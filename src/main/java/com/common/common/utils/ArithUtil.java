/*
 * BigDecimal.valueOf uses the double's shortest decimal text, so div(2, 3, 2) gives 0.67; a zero
 * divisor throws ArithmeticException.
 */
package com.common.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ArithUtil {
    /**
     * v1 / v2, rounded half up to scale decimals.
     */
    public static double div(double v1, double v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
