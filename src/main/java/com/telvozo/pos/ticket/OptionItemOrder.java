/*
 * Immutable record of one chosen option on a ticket line, built only through getSerializerRead
 * from twelve result columns given in constructor order. Besides the ids and names it shares with
 * ItemOrderInfo, it carries the option's count, price, bold flag, course index, free count and
 * separate flag. The integer columns IS_BOLD and IS_SEPARATE become booleans by comparison with 1.
 * No setters exist, so a changed option means reading a new row.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A supplement chosen for a ticket line (table TICKETLINES_OPTIONS): the option "supplement" of the product
 * idProduct in the course idCarte, taken numberOption times. Its price is already in the line's unit price.
 */
public class OptionItemOrder {

    private int idCarte;
    private int idProduct;
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;
    /**
     * A value of 2 means the option was taken twice; no method here multiplies it by price.
     */
    private int numberOption;
    /**
     * True only for an IS_BOLD value of exactly 1; 0, 2 or any other number give false.
     */
    private boolean isBold;
    /**
     * No arithmetic uses this value in the class. Because the line's unit price already contains
     * it, adding it to a total again would count it twice.
     */
    private double price;
    private int index_carte;
    /**
     * Stored exactly as read; nothing here subtracts it from numberOption or from price.
     */
    private int number_free;
    /**
     * Follows the same rule as isBold: only a stored 1 gives true.
     */
    private boolean separate;

    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct,
            String nameCarte, int numberOption, boolean isBold, double price, int index_carte, int number_free,
            boolean separate) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.isBold = isBold;
        this.price = price;
        this.index_carte = index_carte;
        this.number_free = number_free;
        this.separate = separate;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public int getSupplement() {
        return supplement;
    }

    public String getNameSupplement() {
        return nameSupplement;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public String getNameCarte() {
        return nameCarte;
    }

    public int getNumberOption() {
        return numberOption;
    }

    public boolean getIsBold() {
        return isBold;
    }

    public double getPrice() {
        return price;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public int getNumber_free() {
        return number_free;
    }

    public boolean isSeparate() {
        return separate;
    }

    /**
     * Reads ID_CARTE, ID_PRODUCT, SUPPLEMENT, NAME_SUPPLEMENT, NAME_PRODUCT, NAME_CARTE, NUMBER_OPTION, IS_BOLD,
     * PRICE, INDEX_CARTE, NUMBER_FREE, IS_SEPARATE.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The arguments follow the constructor's order, so column 7 feeds numberOption and
                // column 10 feeds index_carte. Inserting a column in the query shifts every later
                // field, and because many of them share a type, no error is raised.
                return new OptionItemOrder(
                        dr.getInt(1),
                        dr.getInt(2),
                        dr.getInt(3),
                        dr.getString(4),
                        dr.getString(5),
                        dr.getString(6),
                        dr.getInt(7),
                        dr.getInt(8) == 1,
                        dr.getDouble(9),
                        dr.getInt(10),
                        dr.getInt(11),
                        dr.getInt(12) == 1);
            }
        };
    }
}
