/*
 * Holds one carte entry with its id, name, order value and number, built from four result columns
 * through getSerializerRead. Its key is the id, and its text form is the name alone. An extra
 * index value lives only in memory and is set separately.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

public class CarteOrderInfo implements IKeyed {
    private int id;
    private String name;
    private int orderCarte;
    private int number_carte;
    /**
     * Neither the constructor nor the serializer sets this field, so it stays 0 until
     * setIndex_carte is called.
     */
    private int index_carte;

    public CarteOrderInfo(int id, String name, int orderCarte, int number_carte) {
        this.id = id;
        this.name = name;
        this.orderCarte=orderCarte;
        this.number_carte=number_carte;        
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderCarte() {
        return orderCarte;
    }

    public void setOrderCarte(int orderCarte) {
        this.orderCarte = orderCarte;
    }

    @Override
    public Object getKey() {
        // The int id is autoboxed to an Integer key.
        return id;
    }

    public int getNumber_carte() {
        return number_carte;
    }

    public void setNumber_carte(int number_carte) {
        this.number_carte = number_carte;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public void setIndex_carte(int index_carte) {
        this.index_carte = index_carte;
    }    

    @Override
    public String toString() {
        return name;
    }

    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Columns 1 to 4 map to id, name, orderCarte and number_carte, in constructor
                // order, and index_carte is left at 0.
                return new CarteOrderInfo(
                        dr.getInt(1),
                        dr.getString(2),
                        dr.getInt(3),
                        dr.getInt(4));
            }
        };
    }
}
