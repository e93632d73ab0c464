package com.telvozo.beans;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * An ingredient of a product (a row of PRODUCTS_INGREDIENTS): id_ingredient is a SUPPLEMENT_ITEMS row,
 * which the customer can have taken out of the product.
 */
public class ProdustIngredientRelation {

    private int id_product;
    private int id_ingredient;

    public ProdustIngredientRelation(int id_product, int id_ingredient) {
        this.id_product = id_product;
        this.id_ingredient = id_ingredient;
    }

    public String getEntetOfCSV() {
        return "id_product, id_ingredient";
    }

    public String getpIRAsString() {
        return id_product + "," + id_ingredient;
    }

    /** Reads ID_PRODUCT, ID_INGREDIENT of PRODUCTS_INGREDIENTS. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new ProdustIngredientRelation(
                        dr.getInt(1),
                        dr.getInt(2));
            }
        };
    }
}
