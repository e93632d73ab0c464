/*
 * Holds a payment taken through the Cashdro cash device, tracking the amount paid, the amount fed
 * in and the amount returned. getTotal and getPaid read the same field, so setTotal and setPaid
 * overwrite each other. Tendered maps to the amount fed in, and change maps to the amount
 * returned.
 */
package com.telvozo.pos.payment;

public class PaymentCashDroInfo extends PaymentInfo{
    
    private double total;
    private double totalIn;//  -------les montants entrées  au_CASHDROP.
    private double totalOut;//---les montants Sortis  au_CASHDROP retours.
   
    

    /**
     * The amount returned is not a parameter and starts at zero; set it afterwards with setChange.
     */
    public PaymentCashDroInfo(double total,double totalIn) {
        this.total=total;
        this.totalIn=totalIn;
     
    }
    
        @Override
    public String getName() {
         return "Cashdro";
    }

    @Override
    public double getTotal() {
       return total;
    }

    @Override
    public void setTotal(double total) {
        this.total=total;
    }

    @Override
    public PaymentInfo copyPayment() {
        PaymentCashDroInfo copy = new PaymentCashDroInfo(total, totalIn);
        // totalOut is copied separately because the constructor does not take it; without this
        // line the copy would report zero change.
        copy.totalOut = totalOut;
        return copy;
    }

    @Override
    public  String getTransactionID() {
        // No transaction identifier is kept, so every instance returns this same fixed text.
        return "no ID";
    }

    @Override
    public double getPaid() {
        return total;
    }

    @Override
    public void setPaid(double paid) {
        total=paid;
    }

    @Override
    public double getChange() {
       return totalOut;
    }

    @Override
    public void setChange(double change) {
       totalOut=change;
    }

    @Override
    public double getTendered() {
        return totalIn;
    }

    @Override
    public void setTendered(double tendered){
      totalIn=tendered;
    }

    @Override
    public String getCardName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
