/*
 * Immutable record of one removed ingredient, built only by the reader that getSerializerRead
 * returns, from six result columns. It carries the three ids (course, product, ingredient)
 * together with their display names, so a caller gets both the keys and the labels from one row.
 * It has no setters.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * An ingredient taken out of a ticket line (table TICKETLINES_INGREDIENTS): the ingredient "supplement" of the
 * product idProduct in the course idCarte.
 */
public class ItemOrderInfo {

    private int idCarte;
    private int idProduct;
    /**
     * The id of the removed ingredient, paired with nameSupplement. Unlike OptionItemOrder, this
     * record carries no count and no price.
     */
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;

    public ItemOrderInfo(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct,
            String nameCarte) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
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

    /** Reads ID_CARTE, ID_PRODUCT, SUPPLEMENT, NAME_SUPPLEMENT, NAME_PRODUCT, NAME_CARTE. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Column order matters. The ids come from columns 1-3 and the names from 4-6, so a
                // query that lists NAME_PRODUCT before NAME_SUPPLEMENT would swap the labels
                // without error, because both are strings.
                return new ItemOrderInfo(
                        dr.getInt(1),
                        dr.getInt(2),
                        dr.getInt(3),
                        dr.getString(4),
                        dr.getString(5),
                        dr.getString(6));
            }
        };
    }
}
