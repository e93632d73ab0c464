package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

/**
 * A category of the catalogue (a row of CATEGORIES): its colour is an "r,g,b" string or null,
 * ordercategory its position among the categories of the caisse.
 */
public class CategoryInfo implements IKeyed {

    private int id;
    private String name;
    private String color;
    private int ordercategory;

    public CategoryInfo() {
    }

    public CategoryInfo(int id, String name, String color, int ordercategory) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.ordercategory = ordercategory;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /** The position of the category in the caisse (0 first). */
    public int getOrdercategory() {
        return ordercategory;
    }

    public void setOrdercategory(int ordercategory) {
        this.ordercategory = ordercategory;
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
        return "id, name, color, ordercategory";
    }

    public String getCategorieAsString() {
        return id + "," + csv(name) + "," + csv(color) + "," + ordercategory;
    }

    /** A text field of a CSV row: empty when null, quoted when it holds a comma (the "r,g,b" colour) or a quote. */
    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        return value.contains(",") || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    /** Reads ID, NAME, COLOR, ORDER_CATEGORY of CATEGORIES. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new CategoryInfo(
                        dr.getInt(1),
                        dr.getString(2),
                        dr.getString(3),
                        dr.getInt(4));
            }
        };
    }
}
