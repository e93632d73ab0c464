package com.telvozo.beans;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A supplement group offered with a product (a row of PRODUCTS_SUPPLEMENTS): number items of the
 * group can be chosen, number_free of them are free.
 */
public class ProductSupplementsRelation {

    private int id_product;
    private int id_supplement;
    private int number;
    private int number_free;

    public ProductSupplementsRelation(int id_product, int id_supplement, int number, int number_free) {
        this.id_product = id_product;
        this.id_supplement = id_supplement;
        this.number = number;
        this.number_free = number_free;
    }

    public String getEntetOfCSV() {
        return "id_product, id_supplement, number, number_free";
    }

    public String getpIRAsString() {
        return id_product + "," + id_supplement + "," + number + "," + number_free;
    }

    /** Reads ID_PRODUCT, ID_SUPPLEMENT, NUMBER, NUMBER_FREE of PRODUCTS_SUPPLEMENTS. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new ProductSupplementsRelation(
                        dr.getInt(1),
                        dr.getInt(2),
                        dr.getInt(3),
                        dr.getInt(4));
            }
        };
    }
}
