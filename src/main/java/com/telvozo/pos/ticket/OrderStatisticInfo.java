package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;

/**
 * A type of order ("Sur Place", "A Emporter", ...) with the number of paid orders of that type in a period.
 */
public class OrderStatisticInfo {

    private String type;
    private int quantity;

    public OrderStatisticInfo(String type, int quantity) {
        this.type = type;
        this.quantity = quantity;
    }

    public String getType() {
        return type;
    }

    public int getQuantity() {
        return quantity;
    }

    /** Reads the type of order, the number of orders. */
    public static SerializerRead getSerializerRead() {
        return dr -> new OrderStatisticInfo(dr.getString(1), dr.getInt(2));
    }
}
