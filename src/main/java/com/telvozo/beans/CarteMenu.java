package com.telvozo.beans;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A course of a menu (a row of CARTE_MENUS): the menu product id_menu offers the course id_carte
 * in position order_carte, and number_carte items of it are chosen.
 */
public class CarteMenu {

    private int id_menu;
    private int id_carte;
    private int order_carte;
    private int number_carte;

    public CarteMenu(int id_menu, int id_carte, int order_carte, int number_carte) {
        this.id_menu = id_menu;
        this.id_carte = id_carte;
        this.order_carte = order_carte;
        this.number_carte = number_carte;
    }

    public String getEntetOfCSV() {
        return "id_menu, id_carte, order_carte, number_carte";
    }

    public String getCartesMenusAsString() {
        return id_menu + "," + id_carte + "," + order_carte + "," + number_carte;
    }

    /** Reads ID_MENU, ID_CARTE, ORDER_CARTE, NUMBER_CARTE of CARTE_MENUS. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new CarteMenu(
                        dr.getInt(1),
                        dr.getInt(2),
                        dr.getInt(3),
                        dr.getInt(4));
            }
        };
    }
}
