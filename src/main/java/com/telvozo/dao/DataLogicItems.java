package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ProductInfoExt;

/**
 * The catalogue items as the caisse edits them: a product or a category keeps its name, colour and position,
 * and the others of its list shift to make room at the new position.
 */
public class DataLogicItems {

    protected Session s;

    public void init(Session s) {
        this.s = s;
    }

    /** Saves the product's name, colour and position (ORDER_ITEM); it was at oldPosition in its category. */
    public void updateProductCaisse(ProductInfoExt product, int oldPosition) throws BasicException {
        shift("PRODUCTS", "ORDER_ITEM", "CATEGORY = " + product.getCategoryid(), product.getID(), oldPosition,
                product.getOrder_item());
        s.exec("UPDATE PRODUCTS SET NAME = ?, COLOR = ?, ORDER_ITEM = ? WHERE ID = ?",
                product.getName(), product.getColor(), product.getOrder_item(), product.getID());
    }

    /** Saves the category's name, colour and position (ORDER_CATEGORY); it was at oldPosition. */
    public void updateCategoryCaisse(CategoryInfo category, int oldPosition) throws BasicException {
        shift("CATEGORIES", "ORDER_CATEGORY", "1 = 1", category.getID(), oldPosition, category.getOrdercategory());
        s.exec("UPDATE CATEGORIES SET NAME = ?, COLOR = ?, ORDER_CATEGORY = ? WHERE ID = ?",
                category.getName(), category.getColor(), category.getOrdercategory(), category.getID());
    }

    /** Moves the other rows between the old and the new position one place towards the old one. */
    private void shift(String table, String column, String list, int id, int oldPosition, int newPosition)
            throws BasicException {
        if (newPosition < oldPosition) {
            s.exec("UPDATE " + table + " SET " + column + " = " + column + " + 1 WHERE " + list + " AND ID <> ? AND "
                    + column + " >= ? AND " + column + " < ?", id, newPosition, oldPosition);
        } else if (newPosition > oldPosition) {
            s.exec("UPDATE " + table + " SET " + column + " = " + column + " - 1 WHERE " + list + " AND ID <> ? AND "
                    + column + " > ? AND " + column + " <= ?", id, oldPosition, newPosition);
        }
    }
}
