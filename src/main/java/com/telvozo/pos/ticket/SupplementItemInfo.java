package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

/**
 * An item of a supplement or ingredient group (a row of SUPPLEMENT_ITEMS): id_supplement is the
 * SUPPLEMENTS row it belongs to, price what it adds to the line when chosen as a supplement.
 */
public class SupplementItemInfo implements IKeyed {

    private int id;
    private int id_supplement;
    private String name;
    private double price;

    public SupplementItemInfo(int id, int id_supplement, String name, double price) {
        this.id = id;
        this.id_supplement = id_supplement;
        this.name = name;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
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
        return "id, id_supplement, name, price";
    }

    public String getSupplementItemsAsString() {
        return id + "," + id_supplement + "," + csv(name) + "," + price;
    }

    /** A text field of a CSV row: empty when null, quoted when it holds a comma or a quote. */
    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        return value.contains(",") || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    /** Reads ID, ID_SUPPLEMENT, NAME, PRICE of SUPPLEMENT_ITEMS. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new SupplementItemInfo(
                        dr.getInt(1),
                        dr.getInt(2),
                        dr.getString(3),
                        dr.getDouble(4));
            }
        };
    }
}
