/*
 * Each constant wraps a java.text Format. formatValue returns "" for null and otherwise hands the
 * value to FormatsBasic, which formats under a lock because DecimalFormat and SimpleDateFormat are
 * not thread-safe.
 */
package com.telvozo.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The formats the screens and tickets show their values with (French style: "€12,50", "1,5", "25/12/2026").
 */
public abstract class Formats {

    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.FRANCE);

    /**
     * The French symbols give a comma: 12.5 becomes "€12,50".
     */
    public static final Formats CURRENCY = new FormatsBasic(new DecimalFormat("\u20ac0.00", SYMBOLS));
    public static final Formats INT = new FormatsBasic(new DecimalFormat("0", SYMBOLS));
    /**
     * "0.##" drops trailing zeros: 1.50 gives "1,5" and 2.0 gives "2".
     */
    public static final Formats DOUBLE = new FormatsBasic(new DecimalFormat("0.##", SYMBOLS));
    public static final Formats DATE = new FormatsBasic(new SimpleDateFormat("dd/MM/yyyy"));

    protected abstract String formatValueInt(Object value);

    public String formatValue(Object value) {
        return value == null ? "" : formatValueInt(value);
    }

    private static final class FormatsBasic extends Formats {

        private final Format format;

        private FormatsBasic(Format format) {
            this.format = format;
        }

        @Override
        protected synchronized String formatValueInt(Object value) {
            return format.format(value);
        }
    }
}
