package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;

/**
 * A category of products sold in a period, with the quantity sold.
 */
public class CategoryStatisticInfo {

    private String category;
    private double quantity;

    public CategoryStatisticInfo(String category, double quantity) {
        this.category = category;
        this.quantity = quantity;
    }

    public String getCategory() {
        return category;
    }

    public double getQuantity() {
        return quantity;
    }

    /** Reads the name of the category, the quantity sold. */
    public static SerializerRead getSerializerRead() {
        return dr -> new CategoryStatisticInfo(dr.getString(1), dr.getDouble(2));
    }
}
