package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.SerializerRead;

/**
 * A meal voucher (titre-restaurant) taken in payment (table TICKETS_RESTO), kept so that it is taken only once.
 *
 * Its barcode holds 24 digits: 1-9 the voucher's number, 10-11 the issuer, 12-16 the face value in cents,
 * 17-18 the year of validity (two digits), 19-24 control digits. The voucher is known by its whole code.
 */
public class TicketResto {

    private final String number;
    private final double amount;
    private final int validityYear;

    public TicketResto(String number, double amount, int validityYear) {
        this.number = number;
        this.amount = amount;
        this.validityYear = validityYear;
    }

    /** The voucher read from the digits of its barcode. */
    public static TicketResto parse(String digits) throws BasicException {
        if (digits == null || !digits.matches("\\d{24}")) {
            throw new BasicException("Code de ticket restaurant invalide : " + digits);
        }
        return new TicketResto(digits, Integer.parseInt(digits.substring(11, 16)) / 100.0,
                2000 + Integer.parseInt(digits.substring(16, 18)));
    }

    /** The voucher's code (the digits of its barcode). */
    public String getNumber() {
        return number;
    }

    /** The face value. */
    public double getAmount() {
        return amount;
    }

    /** The last year the voucher can be used. */
    public int getValidityYear() {
        return validityYear;
    }

    /** Reads NUMBER, AMOUNT, VALIDITY_YEAR. */
    public static SerializerRead getSerializerRead() {
        return dr -> new TicketResto(dr.getString(1), dr.getDouble(2), dr.getInt(3));
    }
}
