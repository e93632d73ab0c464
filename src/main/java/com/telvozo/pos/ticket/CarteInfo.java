package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

/**
 * A course of the menus (a row of CARTES), e.g. "Boisson": its items are the CARTE_ITEMS rows,
 * the menus that offer it the CARTE_MENUS rows.
 */
public class CarteInfo implements IKeyed {

    private int id;
    private String name;

    public CarteInfo(int id, String name) {
        this.id = id;
        this.name = name;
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
        return "id, name";
    }

    public String getCarteAsString() {
        return id + "," + csv(name);
    }

    /** A text field of a CSV row: empty when null, quoted when it holds a comma or a quote. */
    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        return value.contains(",") || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    /** Reads ID, NAME of CARTES. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new CarteInfo(
                        dr.getInt(1),
                        dr.getString(2));
            }
        };
    }
}
