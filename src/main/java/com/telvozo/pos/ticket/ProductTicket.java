/*
 * Holds one product picked inside a menu line, built either directly or by the reader that
 * getSerializerRead returns, which passes columns 1 to 6 to the constructor in order. The fields
 * are set only in the constructor and have no setters, so a built instance keeps its values.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A product chosen in a menu line (table TICKETLINES_PRODUCTS): the product idProduct of the course idCarte,
 * numberProduct times; printerID is its kitchen printer, -1 for none.
 */
public class ProductTicket {

    private int idCarte;
    private int idProduct;
    private int numberProduct;
    private String nameProduct;
    private String nameCarte;
    private int printerID;

    public ProductTicket(int idCarte, int idProduct, int numberProduct, String nameProduct, String nameCarte,
            int printerID) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.numberProduct = numberProduct;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.printerID = printerID;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public int getNumberProduct() {
        return numberProduct;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public String getNameCarte() {
        return nameCarte;
    }

    public int getPrinterID() {
        return printerID;
    }

    /** Reads ID_CARTE, ID_PRODUCT, NUMBER_PRODUCT, NAME_PRODUCT, NAME_CARTE, PRINTER_ID. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // PRINTER_ID is read as an Integer so that a NULL column can be told apart: NULL
                // becomes -1, meaning no kitchen printer, while 3 stays 3.
                Integer printer = dr.getInt(6);
                // Columns 1 to 3 are unboxed into int parameters, so they must not be NULL or the
                // read throws NullPointerException.
                return new ProductTicket(
                        dr.getInt(1),
                        dr.getInt(2),
                        dr.getInt(3),
                        dr.getString(4),
                        dr.getString(5),
                        printer == null ? -1 : printer);
            }
        };
    }
}
