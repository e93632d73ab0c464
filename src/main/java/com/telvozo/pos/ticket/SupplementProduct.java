package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A supplement group offered with a product (PRODUCTS_SUPPLEMENTS joined with SUPPLEMENTS):
 * number is how many items of the group can be chosen, number_free how many of them are free.
 */
public class SupplementProduct {

    private int id_product;
    private int id_supplement;
    private String name;
    private int number;
    private int number_free;

    public SupplementProduct(int id_product, int id_supplement, String name, int number, int number_free) {
        this.id_product = id_product;
        this.id_supplement = id_supplement;
        this.name = name;
        this.number = number;
        this.number_free = number_free;
    }

    public int getId_supplement() {
        return id_supplement;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getNumber_free() {
        return number_free;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Reads ID_PRODUCT, ID_SUPPLEMENT, SUPPLEMENTS.NAME, NUMBER, NUMBER_FREE. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new SupplementProduct(
                        dr.getInt(1),
                        dr.getInt(2),
                        dr.getString(3),
                        dr.getInt(4),
                        dr.getInt(5));
            }
        };
    }
}
