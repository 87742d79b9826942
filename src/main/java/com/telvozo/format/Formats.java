/*
 * Two shared formatters, CURRENCY and INT, turn numbers into text using French symbols, a fixed
 * pattern and a suffix. A null value gives an empty string.
 */
package com.telvozo.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats d'affichage : montants en euros à la française ("12,50 €") et entiers.
 */
public abstract class Formats {

    public static final Formats CURRENCY = new NumberFormats("0.00", " €");
    public static final Formats INT = new NumberFormats("0", "");

    public abstract String formatValue(Object value);

    private static class NumberFormats extends Formats {

        private final String pattern;
        private final String suffix;

        NumberFormats(String pattern, String suffix) {
            this.pattern = pattern;
            this.suffix = suffix;
        }

        @Override
        public String formatValue(Object value) {
            if (value == null) {
                return "";
            }
            // Builds a new DecimalFormat on each call. With "0.00", 12.5 becomes "12,50" before
            // the suffix is added, and INT rounds 3.7 to "4".
            return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.FRANCE)).format(value) + suffix;
        }
    }
}
