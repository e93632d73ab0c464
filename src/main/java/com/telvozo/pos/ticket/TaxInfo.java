/*
 * Holds one VAT rate read from TAXES, keyed by its id through getKey and shown by its name through
 * toString. The reader passes columns 1 to 3 to the constructor in order.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

/**
 * A VAT rate (table TAXES). The rate is a fraction: 0.1 for 10 %.
 */
public class TaxInfo implements IKeyed {

    private int id;
    private String name;
    /**
     * As a fraction, a price p with tax is p / (1 + rate) without tax: 11.00 at 0.1 gives 10.00.
     */
    private double rate;

    public TaxInfo(int id, String name, double rate) {
        this.id = id;
        this.name = name;
        this.rate = rate;
    }

    public int getId() {
        return id;
    }

    public double getRate() {
        return rate;
    }

    @Override
    public Object getKey() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Reads ID, NAME, RATE. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new TaxInfo(
                        dr.getInt(1),
                        dr.getString(2),
                        dr.getDouble(3));
            }
        };
    }
}
