/*
 * Rounds an amount to two decimal places, with halves going away from zero.
 */
package com.telvozo.pos.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumericUtils {

    /** Arrondi au centime. */
    public static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
