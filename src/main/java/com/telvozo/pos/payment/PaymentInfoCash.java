package com.telvozo.pos.payment;

/**
 * Cash: the money handed over (tendered) and the change given back.
 */
public class PaymentInfoCash extends PaymentInfoNamed {

    public PaymentInfoCash(double paid, double tendered) {
        super(paid, "Espece", tendered);
    }

    /**
     * The copy keeps this class, so it stays a cash payment with the same amounts.
     */
    @Override
    public PaymentInfo copyPayment() {
        return new PaymentInfoCash(getPaid(), getTendered());
    }
}
