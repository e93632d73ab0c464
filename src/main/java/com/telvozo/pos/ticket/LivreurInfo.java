/*
 * Keyed value object for a delivery driver, built from a two-column row. getKey exposes the
 * integer id. toString returns only the name, so two drivers with the same name print alike and
 * can be told apart only by their key.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

/**
 * A delivery driver (table LIVREURS).
 */
public class LivreurInfo implements IKeyed {

    private int id;
    private String name;

    public LivreurInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public Object getKey() {
        // Autoboxed to Integer, so a key compares equal only to an Integer, never to a String id.
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Reads ID, NAME. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new LivreurInfo(
                        dr.getInt(1),
                        dr.getString(2));
            }
        };
    }
}
