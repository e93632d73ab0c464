package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;

/**
 * A product sold in a period: the quantity sold and its mean unit price (line discounts taken off), so that
 * getQtt() * getPrice() is its turnover.
 */
public class ProduitStatistic {

    private String name;
    private double qtt;
    private double price;

    public ProduitStatistic(String name, double qtt, double price) {
        this.name = name;
        this.qtt = qtt;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public double getQtt() {
        return qtt;
    }

    public double getPrice() {
        return price;
    }

    /** Reads the name, the quantity sold, the turnover. */
    public static SerializerRead getSerializerRead() {
        return dr -> {
            double qtt = dr.getDouble(2);
            return new ProduitStatistic(dr.getString(1), qtt, qtt == 0 ? 0 : dr.getDouble(3) / qtt);
        };
    }
}
