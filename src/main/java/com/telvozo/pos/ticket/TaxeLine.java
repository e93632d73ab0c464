package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * The sales of a VAT rate at the closing: the id of the rate (TAXES), its rate (a fraction), and the amounts
 * without tax (ht), of tax (tax) and with tax (total).
 */
public class TaxeLine {

    private Integer id;
    private double rate;
    private double ht;
    private double tax;
    private double total;

    public TaxeLine(Integer id, double rate, double ht, double tax, double total) {
        this.id = id;
        this.rate = rate;
        this.ht = ht;
        this.tax = tax;
        this.total = total;
    }

    public Integer getId() {
        return id;
    }

    public double getRate() {
        return rate;
    }

    public double getHt() {
        return ht;
    }

    public void setHt(double ht) {
        this.ht = ht;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /** Reads the tax id, its rate, and the sums HT, tax and TTC. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new TaxeLine(
                        dr.getInt(1),
                        dr.getDouble(2),
                        dr.getDouble(3),
                        dr.getDouble(4),
                        dr.getDouble(5));
            }
        };
    }
}
