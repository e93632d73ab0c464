/*
 * Defines the contract every payment kind implements: name, amounts paid, tendered and returned,
 * copying, transaction identifier and card name. It adds text helpers that format the subclass's
 * own getters as currency.
 */
package com.telvozo.pos.payment;

import com.telvozo.format.Formats;

public abstract class PaymentInfo {

    public abstract String getName();

    public abstract double getTotal();

    public abstract void setTotal(double paid);

    public abstract PaymentInfo copyPayment();

    public abstract String getTransactionID();

    public abstract double getPaid();

    public abstract void setPaid(double paid);

    public abstract double getChange();

    public abstract void setChange(double change);
    
    public abstract double getTendered();
     
    public abstract void setTendered(double tendered);

    public abstract String getCardName();

    /**
     * The formatted text follows whatever the subclass returns, so for PaymentCashDroInfo
     * printTotal and printPaid show the same figure.
     */
    public String printTotal() {
        return Formats.CURRENCY.formatValue(getTotal());
    }

    public String printPaid() {
        return Formats.CURRENCY.formatValue(getPaid());
    }
    
    public String printTendered() {
       return Formats.CURRENCY.formatValue(getTendered());
    }

}
