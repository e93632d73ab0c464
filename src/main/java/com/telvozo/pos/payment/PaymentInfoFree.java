/*
 * A credit note payment: named "Avoir", it keeps what it settles and what was handed over, and
 * copies as the same kind.
 */
package com.telvozo.pos.payment;

/**
 * Credit note ("avoir") taken in payment.
 */
public class PaymentInfoFree extends PaymentInfoNamed {

    public PaymentInfoFree(double paid, double tendered) {
        super(paid, "Avoir", tendered);
    }

    @Override
    public PaymentInfo copyPayment() {
        return new PaymentInfoFree(getPaid(), getTendered());
    }
}
