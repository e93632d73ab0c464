package com.telvozo.pos.payment;

/**
 * Cash: the money handed over (tendered) and the change given back.
 */
public class PaymentInfoCash_original extends PaymentInfoTicket_1 {

    public PaymentInfoCash_original(double paid, double tendered) {
        super(paid, "Espece", tendered);
    }

    @Override
    public PaymentInfo copyPayment() {
        return new PaymentInfoCash_original(getPaid(), getTendered());
    }
}
