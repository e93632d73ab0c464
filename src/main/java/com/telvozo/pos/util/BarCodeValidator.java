package com.telvozo.pos.util;

/**
 * Checks a scanned or typed barcode: an EAN-8, UPC-A (12 digits), EAN-13 or GTIN-14 whose last digit is the
 * check digit of the others.
 */
public class BarCodeValidator {

    private BarCodeValidator() {
    }

    public static boolean isValidBarcode(String code) {
        if (code == null || !code.matches("\\d{8}|\\d{12,14}")) {
            return false;
        }
        // from the right, leaving the check digit out, the digits weigh 3, 1, 3, 1...
        int sum = 0;
        for (int i = code.length() - 2, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (code.charAt(i) - '0') * weight;
        }
        return (10 - sum % 10) % 10 == code.charAt(code.length() - 1) - '0';
    }
}
