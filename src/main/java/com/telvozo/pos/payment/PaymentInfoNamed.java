package com.telvozo.pos.payment;

/**
 * A payment of a named kind ("CB", "cheque"). paid is what it settles of the order (at most what remained to
 * pay), tendered what was handed over; the change is the difference.
 */
public class PaymentInfoNamed extends PaymentInfo {

    private final String name;
    private double paid;
    private double tendered;

    public PaymentInfoNamed(double paid, String name, double tendered) {
        this.paid = paid;
        this.name = name;
        this.tendered = tendered;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The total and the paid amount are the same value.
     */
    @Override
    public double getTotal() {
        return paid;
    }

    @Override
    public void setTotal(double total) {
        paid = total;
    }

    @Override
    public PaymentInfo copyPayment() {
        return new PaymentInfoNamed(paid, name, tendered);
    }

    /**
     * These payment kinds have no transaction identifier.
     */
    @Override
    public String getTransactionID() {
        return "no ID";
    }

    @Override
    public double getPaid() {
        return paid;
    }

    @Override
    public void setPaid(double paid) {
        this.paid = paid;
    }

    /**
     * Rounded to cents to drop floating-point error: tendered 20, paid 13.45 gives 6.55. It is
     * negative when less than paid was handed over.
     */
    @Override
    public double getChange() {
        return Math.round((tendered - paid) * 100.0) / 100.0;
    }

    /**
     * Only tendered moves; paid stays, so getChange then returns this change.
     */
    @Override
    public void setChange(double change) {
        tendered = paid + change;
    }

    @Override
    public double getTendered() {
        return tendered;
    }

    @Override
    public void setTendered(double tendered) {
        this.tendered = tendered;
    }

    @Override
    public String getCardName() {
        return name;
    }
}
