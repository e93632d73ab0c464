package com.telvozo.pos.payment;

/**
 * Meal voucher ("Ticket Resto"): a voucher worth more than what remained leaves a change, given as a credit note.
 */
public class PaymentInfoTicket extends PaymentInfoNamed {

    public PaymentInfoTicket(double paid, double tendered) {
        super(paid, "Ticket Resto", tendered);
    }

    /**
     * Overridden so a copy keeps the voucher class rather than becoming a plain PaymentInfoNamed.
     */
    @Override
    public PaymentInfo copyPayment() {
        return new PaymentInfoTicket(getPaid(), getTendered());
    }
}
