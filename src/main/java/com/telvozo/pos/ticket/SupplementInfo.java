package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

/**
 * A group of supplements or of ingredients (a row of SUPPLEMENTS): its items are the
 * SUPPLEMENT_ITEMS rows that name it. ingredient is true for a group of ingredients (items that
 * a product is made of and that can be taken out), false for supplements (items that can be added).
 */
public class SupplementInfo implements IKeyed {

    private int id;
    private String name;
    private boolean ingredient;

    public SupplementInfo(int id, String name, boolean ingredient) {
        this.id = id;
        this.name = name;
        this.ingredient = ingredient;
    }

    @Override
    public Object getKey() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getEntetOfCSV() {
        return "id, name, ingredient";
    }

    public String getSupplementAsString() {
        return id + "," + csv(name) + "," + ingredient;
    }

    /** A text field of a CSV row: empty when null, quoted when it holds a comma or a quote. */
    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        return value.contains(",") || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    /** Reads ID, NAME, INGREDIENT of SUPPLEMENTS. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new SupplementInfo(
                        dr.getInt(1),
                        dr.getString(2),
                        dr.getInt(3) == 1);
            }
        };
    }
}
