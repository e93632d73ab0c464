/*
 * Carries one row of PLACES (id, number, availability). getKey exposes the id so keyed lists can
 * find the table, and toString gives the label shown for it.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

/**
 * A table of the restaurant (table PLACES). A table is taken while a pending order sits on it.
 */
public class TableInfo implements IKeyed {

    private int id;
    private int number;
    private boolean available;

    public TableInfo(int id, int number, boolean available) {
        this.id = id;
        this.number = number;
        this.available = available;
    }

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public Object getKey() {
        return id;
    }

    @Override
    public String toString() {
        // The label uses the table number, not the database id: number 12 prints "Table 12".
        return "Table " + number;
    }

    /** Reads ID, NUMERO, AVAILABLE. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // AVAILABLE is stored as an integer, and only 1 counts as available, so 0 or any
                // other value gives false.
                return new TableInfo(
                        dr.getInt(1),
                        dr.getInt(2),
                        dr.getInt(3) == 1);
            }
        };
    }
}
